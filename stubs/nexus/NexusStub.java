/*
 * A stand-in for a Nexus repository server, so that NexusClient (Nexus2Client and Nexus3Client)
 * can be tried here. It holds only what NexusClient's requests use: Basic auth, the Nexus 2 and
 * Nexus 3 multipart uploads, and downloads of what was uploaded, kept in memory while it runs.
 *
 * Start: java stubs/nexus/NexusStub.java PORT USER PASSWORD
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NexusStub {

    private static final String NEXUS2_UPLOAD = "/nexus/service/local/artifact/maven/content";
    private static final String NEXUS3_PREFIX = "/repository/";
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** Stored artifacts by their download path. */
    private static final Map<String, byte[]> STORE = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String auth = "Basic " + Base64.getEncoder()
                .encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, auth);
            } catch (RuntimeException e) {
                send(exchange, 400, e.toString());
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Nexus stand-in on http://localhost:" + port + "/ for user " + args[1]);
    }

    private static void handle(HttpExchange exchange, String auth) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "Unauthorized");
        } else if ("GET".equals(method) && STORE.containsKey(path)) {
            send(exchange, 200, STORE.get(path));
        } else if ("PUT".equals(method) && (NEXUS2_UPLOAD.equals(path) || path.startsWith(NEXUS3_PREFIX))) {
            Map<String, String> parts = parts(exchange);
            String target = NEXUS2_UPLOAD.equals(path) ? nexus2Path(parts) : path;
            if (!parts.containsKey("file")) {
                throw new IllegalArgumentException("no multipart part named file");
            }
            STORE.put(target, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
            send(exchange, 201, target);
        } else {
            send(exchange, 404, "Not Found");
        }
        System.out.println(method + " " + path + " -> " + exchange.getResponseCode());
    }

    /** Where Nexus 2 keeps an artifact uploaded with the fields r, g, a, v, c and e. */
    private static String nexus2Path(Map<String, String> fields) {
        String artifact = fields.get("a");
        String version = fields.get("v");
        String classifier = fields.getOrDefault("c", "");
        return "/nexus/content/repositories/" + fields.get("r") + "/" + fields.get("g").replace('.', '/') + "/"
                + artifact + "/" + version + "/" + artifact + "-" + version
                + (classifier.isEmpty() ? "" : "-" + classifier) + "." + fields.get("e");
    }

    /**
     * The parts of a multipart body by name. Bytes are read as ISO-8859-1, one char a byte, so a
     * file part turns back into its exact bytes.
     */
    private static Map<String, String> parts(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split("\r\n" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (headerEnd > 0 && name.find() && name.start() < headerEnd) {
                parts.put(name.group(1), part.substring(headerEnd + 4));
            }
        }
        return parts;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
