/*
 * Tests NexusClient against an OkHttp MockWebServer, recording each request to check its method,
 * path, Authorization header and multipart fields. The client helper queues a 201 answer for the
 * upload before building a client for Nexus 2.x or 3.x. downloadsBack then queues one body and one
 * 404 to check a successful and a failed download. A temporary directory holds the artifact and
 * the downloaded copy, and parts splits a recorded multipart body into named values.
 */
package com.github.galverex.commons.lang.component.nexus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.galverex.commons.lang.exception.MicroserviceException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NexusClientTest {

    /**
     * The Authorization header every request must carry for the user name and password that the
     * client helper sets.
     */
    private static final String AUTH = "Basic YWRtaW46czNjcmV0"; // admin:s3cret

    @TempDir
    Path dir;

    /**
     * A new server for each test, so queued responses and recorded requests never carry over
     * between tests.
     */
    private MockWebServer server;

    @BeforeEach
    void start() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @AfterEach
    void stop() throws Exception {
        server.shutdown();
    }

    @Test
    void nexus2UploadsFieldsAndDownloadsFile() throws Exception {
        NexusClient client = client("2.x");
        // The returned path is relative to the server root. The group's dots become slashes,
        // followed by artifact, version and the file name tool-1.0.jar.
        String url = client.uploadFile("releases", "com.acme.tools", "tool", "1.0", null, "jar", artifact());
        assertEquals("nexus/content/repositories/releases/com/acme/tools/tool/1.0/tool-1.0.jar", url);

        RecordedRequest put = server.takeRequest();
        assertEquals("PUT /nexus/service/local/artifact/maven/content HTTP/1.1", put.getRequestLine());
        assertEquals(AUTH, put.getHeader("Authorization"));
        Map<String, String> parts = parts(put);
        // Takes the file part out so the remaining fields can be compared as one string. Its
        // content is handed to downloadsBack.
        String uploaded = parts.remove("file");
        // The LinkedHashMap keeps the order in which the fields were sent. hasPom is false, and p
        // and e are both jar.
        assertEquals("{r=releases, hasPom=false, g=com.acme.tools, a=tool, v=1.0, p=jar, e=jar}", parts.toString());

        // Prefixed with / because the request line carries an absolute path.
        downloadsBack(client, "com.acme.tools", null, "/" + url, uploaded);
    }

    @Test
    void nexus3UploadsToArtifactPathAndDownloadsFile() throws Exception {
        NexusClient client = client("3.x");
        // The classifier sources is added to the file name, giving tool-1.0-sources.jar under
        // repository/releases/com/acme/tool/1.0.
        String url = client.uploadFile("releases", "com.acme", "tool", "1.0", "sources", "jar", artifact());
        assertEquals("repository/releases/com/acme/tool/1.0/tool-1.0-sources.jar", url);

        RecordedRequest put = server.takeRequest();
        assertEquals("PUT /" + url + " HTTP/1.1", put.getRequestLine());
        assertEquals(AUTH, put.getHeader("Authorization"));
        Map<String, String> parts = parts(put);
        // For 3.x the artifact path is in the URL, so the body has only the file part.
        assertEquals("[file]", parts.keySet().toString());

        downloadsBack(client, "com.acme", "sources", "/" + url, parts.get("file"));
    }

    @Test
    void uploadRejectedByServerThrows() throws Exception {
        // A 401 answer to the upload must surface as a MicroserviceException.
        server.enqueue(new MockResponse().setResponseCode(401));
        NexusClient client = NexusClientFactory.builder().host(server.getHostName()).port(server.getPort())
                .userName("admin").password("wrong").nexusVersion("3.x").okHttpClient(new OkHttpClient()).build();
        File artifact = artifact();
        assertThrows(MicroserviceException.class,
                () -> client.uploadFile("releases", "com.acme", "tool", "1.0", null, "jar", artifact));
    }

    @Test
    void builderRejectsUnknownNexusVersion() {
        // Only 2.x and 3.x are accepted; 4.x is rejected in build, before any request.
        assertThrows(MicroserviceException.class, () -> NexusClientFactory.builder().host("localhost")
                .nexusVersion("4.x").okHttpClient(new OkHttpClient()).build());
    }

    private NexusClient client(String nexusVersion) {
        // Queued before the client is built, so the first request, the upload, gets 201.
        server.enqueue(new MockResponse().setResponseCode(201));
        return NexusClientFactory.builder().host(server.getHostName()).port(server.getPort()).userName("admin")
                .password("s3cret").nexusVersion(nexusVersion).okHttpClient(new OkHttpClient()).build();
    }

    private File artifact() throws Exception {
        // Writes the fixed content to tool.jar in the temporary directory and returns that file.
        return Files.write(dir.resolve("tool.jar"), "artifact bytes".getBytes(StandardCharsets.UTF_8)).toFile();
    }

    /** Serves the uploaded bytes back once, then answers 404 for the same artifact. */
    private void downloadsBack(NexusClient client, String group, String classifier, String path, String uploaded)
            throws Exception {
        // Serves back the uploaded part's text. The comparison with artifact bytes below therefore
        // also shows that the upload sent the file unchanged.
        server.enqueue(new MockResponse().setBody(uploaded));
        server.enqueue(new MockResponse().setResponseCode(404));
        File out = dir.resolve("out.jar").toFile();

        // downloadFile returns true after writing the body to out.
        assertTrue(client.downloadFile("releases", group, "tool", "1.0", classifier, "jar", out));
        assertArrayEquals("artifact bytes".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(out.toPath()));
        RecordedRequest get = server.takeRequest();
        assertEquals("GET " + path + " HTTP/1.1", get.getRequestLine());
        assertEquals(AUTH, get.getHeader("Authorization"));

        // The queued 404 makes downloadFile return false instead of throwing.
        assertFalse(client.downloadFile("releases", group, "tool", "1.0", classifier, "jar", out));
        // the failed download leaves the earlier file as it was
        assertArrayEquals("artifact bytes".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(out.toPath()));
    }

    /** Multipart parts of a recorded request, by name in the order sent. */
    private static Map<String, String> parts(RecordedRequest request) {
        // The boundary is whatever follows boundary= in the Content-Type header.
        String boundary = request.getHeader("Content-Type").replaceFirst(".*boundary=", "");
        Map<String, String> parts = new LinkedHashMap<>();
        // Splits on --boundary. The preamble and the closing piece have no name= and are skipped.
        for (String part : request.getBody().readUtf8().split("--" + Pattern.quote(boundary))) {
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(part);
            if (name.find()) {
                // The value starts after the blank line that ends the part headers. It drops the
                // last two characters, the CRLF before the next delimiter.
                parts.put(name.group(1), part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2));
            }
        }
        return parts;
    }
}
