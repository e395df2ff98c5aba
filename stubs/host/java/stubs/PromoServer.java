// Stand-in for the promo-link server VideoViewActivity posts to (form field "packagename",
// answer {"data":[{"AppName","PkgName","AppIcon"}, ...]}). A small HTTP server on loopback that
// answers with promo_links.json and serves the icon those entries point at.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Whatever "packagename" is posted to /links, the answer is the same: promo_links.json from the
 * classpath, with each "{base}" replaced by this server's own loopback address so icon links reach
 * /icon.png. The posted name is only stored for lastPackageName(). A missing resource fails the
 * request with an IOException.
 */
public final class PromoServer {

    private final HttpServer server;
    private volatile String lastPackageName;

    private PromoServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 at a free port. */
    public static PromoServer start() throws IOException {
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        PromoServer promo = new PromoServer(http);
        http.createContext("/links", promo::answerLinks);
        http.createContext("/icon.png", promo::answerIcon);
        http.start();
        return promo;
    }

    /** The URL to post the form to, e.g. http://127.0.0.1:PORT/links. */
    public String url() {
        return base() + "/links";
    }

    /** The "packagename" field of the last request, or null if none came. */
    public String lastPackageName() {
        return lastPackageName;
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answerLinks(HttpExchange ex) throws IOException {
        String form = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "packagename".equals(pair.substring(0, eq))) {
                lastPackageName = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        String json = new String(resource("promo_links.json"), StandardCharsets.UTF_8)
                .replace("{base}", base());
        send(ex, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void answerIcon(HttpExchange ex) throws IOException {
        readAll(ex.getRequestBody());
        send(ex, "image/png", resource("promo_icon.png"));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = PromoServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("Missing resource " + name);
            }
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
