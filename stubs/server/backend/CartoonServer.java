/*
 * Stand-in for the photo-to-cartoon back end, which can't be had: a small HTTP server on the JDK
 * alone. The cartoon renderer is not rebuilt: a task's result is the uploaded picture itself,
 * ready once the making delay has passed.
 * Run: java stubs/server/backend/CartoonServer.java <port> [making delay in ms, 5000 if left out]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CartoonServer {

    private final HttpServer server;
    private final Map<String, byte[]> results = new ConcurrentHashMap<>();
    private final Map<String, Long> readyAt = new ConcurrentHashMap<>();

    public CartoonServer(int port, long delay) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // POST /phototocartoon/<requestCode>/<key>: keeps the uploaded file for the key.
        server.createContext("/phototocartoon/", exchange -> {
            String key = lastSegment(exchange);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            results.put(key, firstPart(exchange.getRequestBody().readAllBytes(),
                    type.substring(type.indexOf("boundary=") + 9)));
            readyAt.put(key, System.currentTimeMillis() + delay);
            reply(exchange, 200, ("{\"code\":\"" + key + "\"}").getBytes(StandardCharsets.UTF_8));
        });
        // GET /status/<key>: "waiting", then "success" with the code to download; "unknown" for a
        // key that was never uploaded.
        server.createContext("/status/", exchange -> {
            String key = lastSegment(exchange);
            Long ready = readyAt.get(key);
            String status = null == ready ? "unknown" : System.currentTimeMillis() < ready ? "waiting" : "success";
            reply(exchange, 200, ("{\"status\":\"" + status + "\",\"code\":\"" + key + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        });
        // GET /downloadfile/<code>: the result's bytes.
        server.createContext("/downloadfile/", exchange -> {
            byte[] result = results.get(lastSegment(exchange));
            reply(exchange, null == result ? 404 : 200, null == result ? new byte[0] : result);
        });
    }

    /** Starts serving on 127.0.0.1 and gives the port. */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The content of a multipart body's first part. */
    private static byte[] firstPart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        return Arrays.copyOfRange(body, start, text.indexOf("\r\n--" + boundary, start));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new CartoonServer(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : 5000).start();
        System.out.println("back end stand-in on http://127.0.0.1:" + port);
    }
}
