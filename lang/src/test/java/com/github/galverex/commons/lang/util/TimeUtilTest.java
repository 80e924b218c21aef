/*
 * Tests TimeUtil's conversions among epoch millis, Date and formatted strings, and its reading of
 * the current time from a web server's Date header.
 */
package com.github.galverex.commons.lang.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.github.galverex.commons.lang.exception.MicroserviceException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.Test;

class TimeUtilTest {

    @Test
    void convertsBetweenLongDateAndString() {
        // Parsed with the default year-month-day hour-minute-second pattern and formatted back to
        // the same text.
        long time = TimeUtil.stringToLong("2020-02-29 13:14:15");
        assertEquals("2020-02-29 13:14:15", TimeUtil.longToString(time));
        assertEquals("2020-02-29", TimeUtil.dateToString(TimeUtil.longToDate(time), TimeUtil.DEFAUL_YMD_PATTERN));
        // The date-only parse gives midnight, 13*3600 + 14*60 + 15 = 47655 s before the full time,
        // in the same time zone.
        assertEquals(time - (13 * 3600 + 14 * 60 + 15) * 1000L,
                TimeUtil.stringToLong("2020-02-29", TimeUtil.DEFAUL_YMD_PATTERN));
        // Text in another format fails to parse and throws a RuntimeException.
        assertThrows(RuntimeException.class, () -> TimeUtil.stringToLong("29.02.2020"));
    }

    @Test
    void readsTimeFromWebServerDateHeader() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setHeader("Date", "Tue, 15 Nov 1994 08:12:31 GMT"));
            // The header's GMT time converts to exactly 784887151000 ms, so the header is read as
            // an absolute instant whatever the local time zone.
            assertEquals(784887151000L, TimeUtil.getCurrentTimeMillisFromWeb(server.url("/").toString()));
        }
        // A URL without a scheme fails with MicroserviceException.
        assertThrows(MicroserviceException.class, () -> TimeUtil.getCurrentTimeMillisFromWeb("no-scheme"));
    }
}
