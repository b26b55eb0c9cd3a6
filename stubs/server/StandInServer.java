// Stand-in for the platform's API server (not the real one): a small working server on 127.0.0.1 for runs and tests.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Serves the app's form POSTs from in-memory state seeded from seed.json (fresh for each start),
 * plus GET /img/NAME.png (small generated pictures) and GET /download/licai-CODE.apk (a small zip
 * for each version published since the start, at an address of its own as a real platform has it).
 */
public final class StandInServer {
    private final HttpServer http;
    private final Api api;
    /** Each version published since the start, by the address of its APK. */
    private final Map<String, JSONObject> releases = new HashMap<>();

    private StandInServer(HttpServer http, Api api) {
        this.http = http;
        this.api = api;
        release(api.store.seed.getJSONObject("version"));
    }

    /** The address of a version's APK, which the version reply names. */
    static String apkPath(Object versionCode) {
        return "/download/licai-" + versionCode + ".apk";
    }

    private void release(JSONObject version) {
        releases.put(apkPath(version.get("versionCode")), version.clone());
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StandInServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            final StandInServer server = new StandInServer(http, new Api(loadSeed()));
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.handle(exchange);
                }
            });
            http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code "sent" to this phone, as its owner would read it; null if none was sent. */
    public String lastSmsCode(String mobile) {
        synchronized (api) {
            return api.store.lastCodes.get(mobile);
        }
    }

    /** Publishes a new app version, as the platform's release console would (sPathAndroidVersion answers it). */
    public void publishVersion(int versionCode, String versionName, boolean force, String summary) {
        synchronized (api) {
            JSONObject version = api.store.seed.getJSONObject("version");
            version.put("versionCode", versionCode);
            version.put("versionName", versionName);
            version.put("force", force);
            version.put("summary", summary);
            release(version);
        }
    }

    /** Takes every notice down, as the platform's console would (the notice list then answers none). */
    public void withdrawNotices() {
        synchronized (api) {
            api.store.seed.getJSONArray("notices").clear();
        }
    }

    /** A user buys into a product, as the platform's invest page would (the product's investors then include it). */
    public void invest(String mobile, String productId, double amount) {
        synchronized (api) {
            Store.Holding holding = new Store.Holding();
            holding.user = api.store.users.get(mobile);
            holding.product = api.store.products.get(productId);
            holding.id = "b" + productId + holding.user.id;
            holding.amount = amount;
            holding.time = System.currentTimeMillis();
            holding.user.holdings.add(holding);
            holding.product.put("finishAmount", holding.product.getDoubleValue("finishAmount") + amount);
            api.store.addRecord(holding.user, "invest", "投资-" + holding.product.getString("name"), amount, holding.time);
        }
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in API server listening on " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String root = host == null ? url() : "http://" + host;
            JSONObject release;
            synchronized (api) {
                release = releases.get(path);
            }
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", picture(path), false);
            } else if (release != null) {
                send(exchange, 200, "application/vnd.android.package-archive", apk(release), false);
            } else {
                Map<String, String> params = new HashMap<>();
                readForm(exchange.getRequestURI().getRawQuery(), params);
                readForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
                JSONObject reply;
                synchronized (api) {
                    reply = api.call(path, params, exchange.getRequestHeaders().getFirst("App-Token"), root);
                }
                if (reply == null) {
                    send(exchange, 404, "application/json; charset=utf-8", json(404, "no such path: " + path), true);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8",
                            reply.toJSONString().getBytes(StandardCharsets.UTF_8), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8", json(500, String.valueOf(e)), true);
        } finally {
            exchange.close();
        }
    }

    /** Writes the body, gzipped with Content-Encoding: gzip when a JSON reply's request accepts gzip. */
    private static void send(HttpExchange exchange, int status, String type, byte[] body, boolean json)
            throws IOException {
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (json && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(body);
            gzip.close();
            body = out.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static byte[] json(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        return o.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private static void readForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** A 48x48 picture in a colour of its own name, so different pictures look different. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A small zip named like the released version; stands in for its APK. */
    private static byte[] apk(JSONObject version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(("<manifest package=\"com.gallanix.licai\" android:versionCode=\"" + version.get("versionCode")
                + "\" android:versionName=\"" + version.get("versionName") + "\"/>\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    /** seed.json from the class path; when run by hand from the sources, from stubs/server/. */
    private static JSONObject loadSeed() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new FileInputStream("stubs/server/seed.json");
        }
        try {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
