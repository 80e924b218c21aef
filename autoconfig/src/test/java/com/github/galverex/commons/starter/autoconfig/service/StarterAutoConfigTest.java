/*
 * Boots the test application on a random port and checks what the starter wires into it: a DBCP
 * data source over an in-memory H2 database, MyBatis with enum type handlers and ordered
 * interceptors, a Dozer mapper, validation errors answered as 400 bodies, scheduled jobs, servlet
 * file upload and download, a Nexus client that reuses the context's OkHttpClient, and logging of
 * uncaught async exceptions. All tests run against one Spring context. The private helpers build
 * rows, build named in-memory upload files, and poll a condition for up to five seconds.
 */
package com.github.galverex.commons.starter.autoconfig.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.galverex.commons.lang.component.nexus.NexusClientFactory;
import com.github.galverex.commons.starter.autoconfig.service.StarterTestApplication.AsyncWorker;
import com.github.galverex.commons.starter.autoconfig.service.StarterTestApplication.Color;
import com.github.galverex.commons.starter.autoconfig.service.StarterTestApplication.CountingJob;
import com.github.galverex.commons.starter.autoconfig.service.StarterTestApplication.FirstInterceptor;
import com.github.galverex.commons.starter.autoconfig.service.StarterTestApplication.PassInterceptor;
import com.github.galverex.commons.starter.autoconfig.service.StarterTestApplication.Row;
import com.github.galverex.commons.starter.autoconfig.service.StarterTestApplication.SecondInterceptor;
import com.github.galverex.commons.starter.autoconfig.service.StarterTestApplication.Size;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.sql.DataSource;

import okhttp3.OkHttpClient;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.dozer.Mapper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * RANDOM_PORT starts a real server, so TestRestTemplate sends real HTTP requests.
 * OutputCaptureExtension supplies the CapturedOutput parameter that the async test reads.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class StarterAutoConfigTest {

    @Autowired
    private DataSource dataSource;
    @Autowired
    private SqlSessionTemplate sqlSessionTemplate;
    @Autowired
    private SqlSessionFactory sqlSessionFactory;
    @Autowired
    private Mapper mapper;
    @Autowired
    private TestRestTemplate rest;
    /**
     * Two CountingJob beans exist, so Spring falls back to the field name to choose between them;
     * renaming this field or idleJob changes which bean is injected.
     */
    @Autowired
    private CountingJob countedJob;
    @Autowired
    private CountingJob idleJob;
    @Autowired
    private OkHttpClient okHttpClient;
    @Autowired
    private AsyncWorker asyncWorker;

    @Test
    void mybatisOverDataSourceStoresEnumsByValue() {
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive between statements, so the table
        // created below still exists for the insert and selects.
        assertEquals("jdbc:h2:mem:starter;DB_CLOSE_DELAY=-1", assertInstanceOf(BasicDataSource.class, dataSource).getUrl());

        // Creates the table before the insert. The statement ids name mapped statements in the
        // MyBatis mapping that the context loads.
        sqlSessionTemplate.update("rows.create");
        sqlSessionTemplate.insert("rows.insert", row(7, Color.BLUE, Size.LARGE));
        Row read = sqlSessionTemplate.selectOne("rows.select", 7);
        assertEquals(Color.BLUE, read.getColor());
        assertEquals(Size.LARGE, read.getSize());
        // Copies the row into a HashMap so that the string form below follows HashMap ordering,
        // whatever map type the select returns.
        Map<String, Object> columns = new HashMap<>(sqlSessionTemplate.selectOne("rows.columns", 7));
        // The raw columns hold each enum's getValue rather than its name: BLUE is stored as 5 and
        // LARGE as L.
        assertEquals("{COLOR=5, SIZE=L}", columns.toString());

        List<Interceptor> interceptors = sqlSessionFactory.getConfiguration().getInterceptors();
        // The beans are declared in the order Second, Pass, First, so this order can only come
        // from sorting: @InterceptorOrder 1, then 2, then the interceptor without the annotation.
        assertEquals(3, interceptors.size());
        assertInstanceOf(FirstInterceptor.class, interceptors.get(0));
        assertInstanceOf(SecondInterceptor.class, interceptors.get(1));
        // Uses exact class equality because FirstInterceptor and SecondInterceptor also extend
        // PassInterceptor, so an instanceof check would pass for them too.
        assertEquals(PassInterceptor.class, interceptors.get(2).getClass());
    }

    @Test
    void dozerMapperCopiesBean() {
        // Dozer copies matching properties into a new Row, so the copy reads 3, row-3, RED, SMALL.
        Row copy = mapper.map(row(3, Color.RED, Size.SMALL), Row.class);
        assertEquals("3 row-3 RED SMALL", copy.getId() + " " + copy.getName() + " " + copy.getColor() + " " + copy.getSize());
    }

    @Test
    void invalidArgumentsAnswer400() {
        // row(0, null, null) gives an id below @Min(1) and a blank name, which is two violations
        // and explains the total of 2.
        ResponseEntity<String> body = rest.postForEntity("/rows", row(0, null, null), String.class);
        assertEquals(HttpStatus.BAD_REQUEST, body.getStatusCode());
        assertTrue(body.getBody().contains("\"field\":\"id\"") && body.getBody().contains("\"total\":2"), body.getBody());

        // A query parameter of 0 breaks the @Min(1) on the method parameter. That is a single
        // violation, and the body must name the field, the rejected value and total 1.
        ResponseEntity<String> param = rest.getForEntity("/rows?id=0", String.class);
        assertEquals(HttpStatus.BAD_REQUEST, param.getStatusCode());
        assertTrue(param.getBody().matches(".*\"field\":\"id\",\"value\":0.*\"total\":1.*"), param.getBody());
    }

    @Test
    void runsOnlyEnabledScheduledJobs() {
        // Waits until the enabled job has run at least once, then expects the other bean of the
        // same class to still be at zero.
        await(() -> countedJob.runs.get() > 0);
        assertEquals(0, idleJob.runs.get());
    }

    @Test
    void servletUtilPullsSavesAndPushesFiles() {
        // Two file parts, so the controller names the download after a count of 2.
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("a", file("a.txt", "aaa"));
        form.add("b", file("b.txt", "bbb"));
        ResponseEntity<String> response = rest.postForEntity("/files", form, String.class);
        assertEquals(HttpStatus.OK, response.getStatusCode());
        // the name's UTF-8 bytes (read as UTF-8 by okhttp, the test client), with no session id
        assertEquals("attachment; filename=\"2-文件.txt\"", response.getHeaders().getFirst("Content-Disposition"));
        // The body is the content of part b, which the controller saved to disk and pushed back.
        assertEquals("bbb", response.getBody());
    }

    @Test
    void nexusClientTakesOkHttpClientFromContext() {
        // Built without an OkHttpClient, the client must use the context's bean, the same instance
        // rather than a new one.
        assertSame(okHttpClient, NexusClientFactory.builder().host("localhost").port(8081).nexusVersion("3.x")
                .build().okHttpClient());
    }

    @Test
    void logsUncaughtAsyncException(CapturedOutput output) {
        // fail returns at once and throws on the async executor thread. The handler logs from that
        // thread, so the test polls the output instead of checking it straight away.
        asyncWorker.fail("job-7");
        await(() -> output.getOut().contains("Start to handle uncaught async exception, method is [public void "
                + AsyncWorker.class.getName() + ".fail(java.lang.String)], params are [job-7]."));
        assertTrue(output.getOut().contains("java.lang.IllegalStateException: async failure"), output.getOut());
    }

    private static Row row(int id, Color color, Size size) {
        Row row = new Row();
        row.setId(id);
        row.setName(color == null ? "" : "row-" + id);
        row.setColor(color);
        row.setSize(size);
        return row;
    }

    /**
     * The getFilename override makes Spring's form converter send each resource as a file part
     * with that name.
     */
    private static ByteArrayResource file(String name, String content) {
        return new ByteArrayResource(content.getBytes()) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    /**
     * Checks the condition every 50 ms and fails the test with an assertion once 5000 ms have
     * passed. An interrupt during sleep is rethrown unchecked.
     */
    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "condition not met in 5 s");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
