/*
 * Defines the Spring Boot application that the starter tests run against, together with the beans,
 * types and endpoints those tests exercise. It registers async exception handling through
 * AsyncConfigurer, an OkHttpClient bean, three MyBatis interceptors declared out of their intended
 * order, and two CountingJob beans of the same class. The Color and Size enums carry int and
 * string values for the MyBatis type handlers. Row carries validation constraints, and
 * TestController exposes validated endpoints plus a multipart echo built on ServletUtil.
 */
package com.github.galverex.commons.starter.autoconfig.service;

import com.github.galverex.commons.lang.exception.handler.DefaultAsyncExceptionHandler;
import com.github.galverex.commons.lang.interceptor.mybatis.annotation.InterceptorOrder;
import com.github.galverex.commons.lang.interceptor.mybatis.typehandler.IntEnum;
import com.github.galverex.commons.lang.interceptor.mybatis.typehandler.StringEnum;
import com.github.galverex.commons.lang.schedule.ScheduledJob;
import com.github.galverex.commons.lang.util.ServletUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import okhttp3.OkHttpClient;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Invocation;
import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * A small service that has the starter on its classpath, as the tests run it.
 */
@SpringBootApplication
@EnableAsync
public class StarterTestApplication implements AsyncConfigurer {

    @Override
    public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
        return new DefaultAsyncExceptionHandler();
    }

    /**
     * The only OkHttpClient bean; the Nexus client test expects this exact instance back.
     */
    @Bean
    public OkHttpClient okHttpClient() {
        return new OkHttpClient();
    }

    // declared before FirstInterceptor, so only @InterceptorOrder puts it second
    @Bean
    public SecondInterceptor secondInterceptor() {
        return new SecondInterceptor();
    }

    // without @InterceptorOrder, so it goes after both
    @Bean
    public PassInterceptor plainInterceptor() {
        return new PassInterceptor();
    }

    @Bean
    public FirstInterceptor firstInterceptor() {
        return new FirstInterceptor();
    }

    /**
     * This bean and idleJob share a class and differ only in bean name, which the test fields rely
     * on for injection.
     */
    @Bean
    public CountingJob countedJob() {
        return new CountingJob();
    }

    @Bean
    public CountingJob idleJob() {
        return new CountingJob();
    }

    /**
     * Counts calls of work. The counter is an AtomicInteger because the scheduler thread
     * increments it while the test thread reads it.
     */
    public static class CountingJob extends ScheduledJob {
        public final AtomicInteger runs = new AtomicInteger();

        @Override
        public void work() {
            runs.incrementAndGet();
        }
    }

    /**
     * plugin returns the target itself, so MyBatis installs no proxy and statements run unchanged.
     * The class exists to be registered, counted and ordered.
     */
    public static class PassInterceptor implements Interceptor {
        @Override
        public Object intercept(Invocation invocation) throws Throwable {
            return invocation.proceed();
        }

        @Override
        public Object plugin(Object target) {
            return target;
        }

        @Override
        public void setProperties(Properties properties) {
        }
    }

    /**
     * Sorts first because 1 is the lowest order value.
     */
    @InterceptorOrder(1)
    public static class FirstInterceptor extends PassInterceptor {
    }

    /**
     * Sorts after FirstInterceptor because 2 is larger than 1.
     */
    @InterceptorOrder(2)
    public static class SecondInterceptor extends PassInterceptor {
    }

    /**
     * Stored as its int value, so RED goes to the column as 2 and BLUE as 5.
     */
    public enum Color implements IntEnum<Color> {
        RED(2), BLUE(5);

        private final int value;

        Color(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    /**
     * Stored as its string value, so SMALL goes to the column as S and LARGE as L.
     */
    public enum Size implements StringEnum<Size> {
        SMALL("S"), LARGE("L");

        private final String value;

        Size(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    public static class Row {
        @Min(1) @Max(99)
        private int id;
        @NotBlank
        private String name;
        private Color color;
        private Size size;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Color getColor() { return color; }
        public void setColor(Color color) { this.color = color; }
        public Size getSize() { return size; }
        public void setSize(Size size) { this.size = size; }
    }

    @Component
    public static class AsyncWorker {
        @Async
        public void fail(String name) {
            throw new IllegalStateException("async failure");
        }
    }

    @RestController
    @Validated
    public static class TestController {

        @PostMapping("/rows")
        public Row create(@Valid @RequestBody Row row) {
            return row;
        }

        @GetMapping("/rows")
        public String find(@RequestParam @Min(1) int id) {
            return "row " + id;
        }

        /** Saves the file under key "b" and sends it back, named after the count of all files, in a new session. */
        @PostMapping("/files")
        public void echo(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // Creates a session first; the test then checks that the Content-Disposition name
            // carries no session id.
            request.getSession();
            // With both filters null, every uploaded file is returned, which is two in the test.
            // The second call asks only for the part named b.
            List<MultipartFile> all = ServletUtil.pullFileFromMultipartRequest(request, null, null);
            List<MultipartFile> b = ServletUtil.pullFileFromMultipartRequest(request, null, "b");
            // The temporary file is removed when the JVM exits.
            File saved = File.createTempFile("upload", ".txt");
            saved.deleteOnExit();
            ServletUtil.saveMultipartFile(b.get(0), saved);
            // With two uploads the download is named 2-文件.txt, the non-ASCII name the test checks
            // in the header.
            ServletUtil.pushFileToResponse(all.size() + "-文件.txt", saved, response);
        }
    }
}
