/*
 * Starts the example service and adds one bean, a DemoScheduledJob. Its timing comes from the
 * schedule.demoScheduledJob.cron property, which the test sets to every second.
 */
package com.github.galverex.commons.example;

import com.github.galverex.commons.lang.schedule.DemoScheduledJob;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * 示例服务：starter在classpath上，DemoScheduledJob按schedule.demoScheduledJob.cron打印当前时间
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public DemoScheduledJob demoScheduledJob() {
        return new DemoScheduledJob();
    }
}
