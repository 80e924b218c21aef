/*
 * Starts the example application with the demo job's cron set to fire every second. It checks that
 * the starter supplied a DBCP data source, then waits up to five seconds for a printed time line.
 */
package com.github.galverex.commons.example;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@SpringBootTest(properties = "schedule.demoScheduledJob.cron=* * * * * ?")
@ExtendWith(OutputCaptureExtension.class)
class ExampleApplicationTest {

    /**
     * Multiline mode lets ^ and $ match a whole output line of the form yyyy-MM-dd HH:mm:ss with
     * nothing else on it.
     */
    private static final Pattern TIME_LINE = Pattern.compile("(?m)^\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d$");

    @Autowired
    private DataSource dataSource;

    @Test
    void startsAndPrintsTimeOnEachTick(CapturedOutput output) throws InterruptedException {
        assertInstanceOf(BasicDataSource.class, dataSource);
        long deadline = System.currentTimeMillis() + 5000;
        // Polls every 100 ms. find scans all output captured so far, so an earlier tick also
        // counts.
        while (!TIME_LINE.matcher(output.getOut()).find()) {
            assertTrue(System.currentTimeMillis() < deadline, "no time printed in 5 s");
            Thread.sleep(100);
        }
    }
}
