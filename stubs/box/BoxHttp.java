package box;

// Stand-in for the practice box's local HTTP server (the box is a device and can't be had): a small
// server on localhost, on the JDK's built-in server, that answers what the app calls on it,
// GET /api/license, with a licence code and device id of its own (the backend stand-in still
// refuses every code). The box address that the user types points at this machine.

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public final class BoxHttp {

    private final HttpServer server;
    public final String code;
    public final String deviceId;

    /** Starts the box on a free localhost port. */
    public BoxHttp() throws Exception {
        Random r = new Random();
        String letters = "ABCDEFGHJKMNPQRSTUVWXYZ0123456789"; // no I, L or O: the app reads those as 1, 1 and 0
        StringBuilder c = new StringBuilder("LB");
        for (int g = 0; g < 3; g++) {
            c.append('-');
            for (int i = 0; i < 4; i++) c.append(letters.charAt(r.nextInt(letters.length())));
        }
        code = c.toString();
        deviceId = "BOX" + Long.toHexString(r.nextLong() & 0xFFFFFFFFL).toUpperCase();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/license", ex -> {
            byte[] body;
            try {
                body = new JSONObject().put("code", code).put("has_code", true).put("device_id", deviceId)
                        .put("activated", false).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        });
        server.start();
    }

    /** The address to type into the app, host:port. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
