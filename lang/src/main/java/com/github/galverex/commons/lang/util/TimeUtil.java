/*
 * Date and time helpers. One reads the server time from an HTTP response Date header; the rest
 * convert among epoch milliseconds, Date and formatted strings with SimpleDateFormat in the JVM's
 * default time zone. Formatting and parsing build a new SimpleDateFormat on each call, and the
 * pattern defaults to yyyy-MM-dd HH:mm:ss.
 */
package com.github.galverex.commons.lang.util;

import com.github.galverex.commons.lang.exception.MicroserviceException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeUtil {
    
    private static final Logger log = LoggerFactory.getLogger(TimeUtil.class);
    
    public static final String DEFAUL_PATTERN = "yyyy-MM-dd HH:mm:ss";
    
    public static final String DEFAUL_YMD_PATTERN = "yyyy-MM-dd";
    
    /**
     * Shared formatter instance for callers; the methods here create their own instead.
     */
    public static final SimpleDateFormat DEFAULT_SIMPLE_DATE_FORMAT = new SimpleDateFormat(
            DEFAUL_PATTERN);
    
    private static final String BAIDU_URL = "http://www.baidu.com";

    /** Connect and read timeout of getCurrentTimeMillisFromWeb(), so a silent server cannot hang it. */
    private static final int WEB_TIMEOUT_MILLIS = 10000;
    
    /**
     * 从网站上获取时间。
     *
     * @param webUrl
     * @return
     */
    public static long getCurrentTimeMillisFromWeb(String webUrl) {
        try {
            log.debug("Start to get  date from web {}.", webUrl);
            // A string that is not a valid URL raises MalformedURLException, which is an
            // IOException, so it is wrapped like a failed connection.
            URL url = new URL(webUrl);
            URLConnection uc = url.openConnection();
            uc.setConnectTimeout(WEB_TIMEOUT_MILLIS);
            uc.setReadTimeout(WEB_TIMEOUT_MILLIS);
            uc.connect(); // 如果URL连不上，请置换为其他URL
            // getDate returns 0 when the response has no Date header, so 0 here means unknown
            // rather than the epoch.
            long date = uc.getDate(); // 从URLConnection中读取从服务器发回的响应头域date的值（即连接web站点的时间）
            if (uc instanceof HttpURLConnection) {
                ((HttpURLConnection) uc).disconnect(); // 只读响应头，读完即关闭连接
            }
            return date;
        } catch (IOException e) {
            String error = String.format("Get date from web %s failed.", webUrl);
            // Only the message is logged here; the cause travels in the thrown exception.
            log.error(error);
            throw new MicroserviceException(error, e);
        }
    }
    
    /**
     * 从百度上获取时间。
     *
     * @return
     */
    public static long getCurrentTimeMillisFromWeb() {
        return getCurrentTimeMillisFromWeb(BAIDU_URL);
    }
    
    public static Date longToDate(long time) {
        return new Date(time);
    }
    
    /**
     * Formats in the default time zone, so time 0 with pattern HH:mm reads 00:00 under UTC and
     * 08:00 under UTC+8.
     */
    public static String longToString(long time, String pattern) {
        Date date = longToDate(time);
        return dateToString(date, pattern);
    }
    
    public static String longToString(long time) {
        return longToString(time, DEFAUL_PATTERN);
    }
    
    public static String dateToString(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }
    
    public static String dateToString(Date date) {
        return dateToString(date, DEFAUL_PATTERN);
    }
    
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
    
    public static String getCurrentDateStr(String pattern) {
        return dateToString(new Date(), pattern);
    }
    
    public static String getCurrentDateStr() {
        return getCurrentDateStr(DEFAUL_PATTERN);
    }
    
    /**
     * ParseException is rethrown unchecked. Text that lacks the time part, such as yyyy-MM-dd form
     * against the default pattern, fails this way.
     */
    public static Date stringToData(String dateStr, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }
    
    public static long dateToLong(Date date) {
        return date.getTime();
    }
    
    public static long stringToLong(String dateStr, String pattern) {
        // A null pattern falls back to the full default, which is how the one-argument overload
        // works.
        if (null == pattern) {
            pattern = DEFAUL_PATTERN;
        }
        Date date = stringToData(dateStr, pattern);
        return dateToLong(date);
    }
    
    public static long stringToLong(String fullDateStr) {
        return stringToLong(fullDateStr, null);
    }
}
