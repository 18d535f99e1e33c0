/*
 * Exercises the log upload against an HttpServer bound to the loopback address on a free port.
 * Each test sets the answer handler, calls upload, then checks both the request the server
 * captured and the TransportResponse fields. The shared context handler records headers and body
 * before delegating to answer, so the captured request is there whatever the reply is. The cases
 * cover gzip JSON posting, wait-time and cookie parsing, redirects, other status codes, an
 * unreachable server and a body that cannot be encoded.
 */
package app.transport;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import backend.BatchedRequest;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import encoding.EncoderConfig;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import json.JsonEncoder;
import json.JsonEncoderSettings;
import messaging.StateHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The log upload against a local server on 127.0.0.1: the exchange itself, then its branches. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private static final List<Object> LOGS = List.of(Map.of("source", "app"));
    private HttpServer server;
    private int port;
    private HttpHandler answer;
    /**
     * These are volatile because the handler writes them on the server's thread and the test reads
     * them on its own; received stays null when no request arrived.
     */
    private volatile Headers received;
    private volatile byte[] body;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system choose a free port, which is read back after start; a backlog of
        // 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestHeaders();
            // The body is read in full before answer runs, so answer handlers need not consume it,
            // and close ends the exchange whatever answer did.
            body = exchange.getRequestBody().readAllBytes();
            answer.handle(exchange);
            exchange.close();
        });
        server.start();
        port = server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private TransportResponse upload(List<Object> logs, String cookie, String apiKey) throws IOException {
        // Only BatchedRequest has an encoder, so any other object among the logs cannot be
        // encoded; the last test relies on this.
        JsonEncoderSettings settings = new JsonEncoderSettings(
                Map.<Class<?>, JsonEncoder>of(BatchedRequest.class, BatchedRequest.ENCODER), Map.of(), null, false);
        URL url = new URL("http://127.0.0.1:" + port + "/log");
        // The test expects handler kind 1 to run postLogRequest through the backend, with the
        // state holder carrying the URL, the batch, the cookie value and the API key.
        return new NativeBridgeHandler(1, new TransportBackend(10000, new EncoderConfig(settings)))
                .postLogRequest(new StateHolder(null, url, new BatchedRequest(logs), cookie, apiKey));
    }

    @Test
    public void uploadPostsGzipJsonAndReadsWaitAndCookie() throws Exception {
        answer = exchange -> {
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.getResponseHeaders().add("Set-Cookie", "NID=ab=c; Path=/; HttpOnly");
            // A length of 0 sends a chunked body of unknown length, so closing the gzip stream is
            // what ends the response.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
                out.write("{\"nextRequestWaitMillis\": 1500}".getBytes(UTF_8));
            }
        };
        TransportResponse response = upload(LOGS, "old", "key");
        assertEquals("{\"logRequest\":[{\"source\":\"app\"}]}",
                new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(), UTF_8));
        assertEquals("gzip", received.getFirst("Content-Encoding"));
        assertEquals("application/json", received.getFirst("Content-Type"));
        // The stored cookie value "old" is expected to go out prefixed as "NID=old".
        assertEquals("NID=old", received.getFirst("Cookie"));
        assertEquals("key", received.getFirst("X-Goog-Api-Key"));
        assertEquals(200, response.statusCode);
        assertEquals(1500, response.waitMillis);
        // From "NID=ab=c; Path=/; HttpOnly" the expected cookie is "ab=c": the text after "NID="
        // up to the first semicolon, keeping any later "=".
        assertEquals("ab=c", response.cookie);
    }

    @Test
    public void plainReplyWithoutCookieOrKeyGiven() throws Exception {
        answer = exchange -> {
            // Only the NID part of a multi-cookie header is expected back, so "lang=mg; NID=xyz"
            // gives "xyz".
            exchange.getResponseHeaders().add("Set-Cookie", "lang=mg; NID=xyz");
            // The wait time is given as the string "42" and is still expected as 42; the unrelated
            // array and nested object must be skipped.
            byte[] reply = "{\"other\": [1, {\"a\": 2}], \"nextRequestWaitMillis\": \"42\"}".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        };
        TransportResponse response = upload(LOGS, null, null);
        assertNull(received.getFirst("Cookie"));
        assertNull(received.getFirst("X-Goog-Api-Key"));
        assertEquals(42, response.waitMillis);
        assertEquals("xyz", response.cookie);
    }

    @Test
    public void redirectGivesItsLocation() throws Exception {
        answer = exchange -> {
            exchange.getResponseHeaders().add("Location", "http://127.0.0.1:1/next");
            // A length of -1 sends no body, so only the status and the Location header reach the
            // client.
            exchange.sendResponseHeaders(302, -1);
        };
        TransportResponse response = upload(LOGS, null, null);
        assertEquals(302, response.statusCode);
        assertEquals(new URL("http://127.0.0.1:1/next"), response.location);
    }

    @Test
    public void otherCodeGivesTheCodeAlone() throws Exception {
        answer = exchange -> exchange.sendResponseHeaders(503, -1);
        TransportResponse response = upload(LOGS, null, null);
        assertEquals(503, response.statusCode);
        assertNull(response.location);
        assertNull(response.cookie);
    }

    @Test
    public void unreachableServerGives500() throws Exception {
        // Binding and then closing a socket leaves a port with no listener, so the connection is
        // refused; the test expects that failure to be reported as 500.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        assertEquals(500, upload(LOGS, null, null).statusCode);
    }

    @Test
    public void bodyWithoutEncoderGives400AndSendsNothing() throws Exception {
        TransportResponse response = upload(List.of(new Object()), null, null);
        assertEquals(400, response.statusCode);
        // A null received shows that no request reached the server, because encoding failed before
        // sending.
        assertNull(received);
    }
}
