// Stand-in helper for the app's back-end replacement (all APIs): shared plumbing of the local server on the JDK's
// com.sun.net.httpserver (JSON with Jackson, query and path parsing, {message, details} error replies, ids, data files, PNGs).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class Http {
    public static final ObjectMapper JSON = new ObjectMapper();
    /** Time zone of the region the data lies in (Lexington, Kentucky). */
    public static final ZoneId ZONE = ZoneId.of("America/New_York");
    private static final AtomicLong IDS = new AtomicLong(1000);
    private static Path dataDir;

    private Http() { }

    /** A handler gets the exchange and the decoded path segments after its context path. */
    public interface Handler { void handle(HttpExchange x, List<String> path) throws Exception; }

    /** Thrown by handlers to answer with {message, details} and a status. */
    public static final class Fail extends RuntimeException {
        final int status; final String[] details;
        Fail(int status, String message, String... details) { super(message); this.status = status; this.details = details; }
    }

    public static Fail fail(int status, String message, String... details) { return new Fail(status, message, details); }

    /** Registers a handler under a context path; a Fail or any other exception becomes a JSON error reply. */
    public static void context(HttpServer server, String contextPath, Handler handler) {
        server.createContext(contextPath, x -> {
            try {
                String rest = x.getRequestURI().getRawPath().substring(contextPath.length());
                if (!rest.isEmpty() && !rest.startsWith("/") && !contextPath.endsWith("/")) throw fail(404, "No such endpoint", x.getRequestURI().getPath());
                handler.handle(x, segments(rest));
            } catch (Fail f) {
                error(x, f.status, f.getMessage(), f.details);
            } catch (Exception e) {
                error(x, 500, "Server error", String.valueOf(e));
            } finally {
                x.close();
            }
        });
    }

    /** Percent-decoded, non-empty path segments ("/a/21%3AI-75" gives [a, 21:I-75]; '+' stays '+'). */
    public static List<String> segments(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String s : rawPath.split("/")) if (!s.isEmpty()) out.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        return out;
    }

    /** True when the path is exactly these segments; fails with 405 when it is but the method differs. */
    public static boolean is(HttpExchange x, List<String> path, String method, String... segs) {
        if (path.size() != segs.length) return false;
        for (int i = 0; i < segs.length; i++) if (!"*".equals(segs[i]) && !segs[i].equals(path.get(i))) return false;
        if (!method.equalsIgnoreCase(x.getRequestMethod())) throw fail(405, "Method not allowed", x.getRequestMethod() + " " + x.getRequestURI().getPath());
        return true;
    }

    public static Fail notFound(HttpExchange x) { return fail(404, "No such endpoint", x.getRequestMethod() + " " + x.getRequestURI().getPath()); }

    /** Query parameters, decoded (a repeated name keeps its last value). */
    public static Map<String, String> query(HttpExchange x) {
        Map<String, String> out = new LinkedHashMap<>();
        String q = x.getRequestURI().getRawQuery();
        if (q != null) for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** A whole-number parameter; def when absent, a 400 when not a number. */
    public static long number(Map<String, String> q, String name, long def) {
        String v = q.get(name);
        try { return v == null || v.isBlank() ? def : Long.parseLong(v.trim()); } catch (NumberFormatException e) { throw fail(400, "Bad " + name, v); }
    }

    /** A comma-separated parameter as a list; null when absent or blank. */
    public static List<String> csv(String value) {
        if (value == null || value.isBlank()) return null;
        List<String> out = new ArrayList<>();
        for (String s : value.split(",")) if (!s.isBlank()) out.add(s.trim());
        return out;
    }

    public static byte[] bytes(HttpExchange x) throws IOException { return x.getRequestBody().readAllBytes(); }

    /** The request body as JSON; an empty body gives an empty object, bad JSON a 400. */
    public static JsonNode body(HttpExchange x) throws IOException {
        byte[] b = bytes(x);
        if (b.length == 0) return JSON.createObjectNode();
        try { return JSON.readTree(b); } catch (IOException e) { throw fail(400, "Body is not JSON", e.getMessage()); }
    }

    public static void send(HttpExchange x, int status, String contentType, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", contentType);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = x.getResponseBody()) { out.write(body); }
    }

    public static void json(HttpExchange x, int status, Object value) throws IOException {
        send(x, status, "application/json; charset=utf-8", JSON.writeValueAsBytes(value));
    }

    public static void ok(HttpExchange x, Object value) throws IOException { json(x, 200, value); }

    public static void error(HttpExchange x, int status, String message, String... details) {
        try { json(x, status, obj("message", message, "details", details == null ? new String[0] : details)); } catch (IOException ignored) { }
    }

    /** An object from key/value pairs; values go through Jackson (null values are left out). */
    public static ObjectNode obj(Object... kv) {
        ObjectNode o = JSON.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.set((String) kv[i], JSON.valueToTree(kv[i + 1]));
        return o;
    }

    public static ArrayNode arr(Object... items) { return JSON.valueToTree(Arrays.asList(items)); }

    /** A new unique id with a prefix, e.g. "fb-1001". */
    public static String newId(String prefix) { return prefix + "-" + IDS.incrementAndGet(); }

    /** Real wall-clock time in ms (not System.currentTimeMillis, which Robolectric replaces in instrumented code). */
    public static long now() { return Instant.now().toEpochMilli(); }

    /** {time, utcOffset} as the app's models read them (offset in ms of the region's zone). */
    public static ObjectNode time(long ms) {
        return obj("time", ms, "utcOffset", ZONE.getRules().getOffset(Instant.ofEpochMilli(ms)).getTotalSeconds() * 1000L);
    }

    /** stubs/data, found from the working directory upwards (or the system property stubserver.data). */
    public static synchronized Path dataDir() {
        if (dataDir == null) {
            String p = System.getProperty("stubserver.data");
            if (p != null) dataDir = Paths.get(p);
            for (Path d = Paths.get("").toAbsolutePath(); dataDir == null && d != null; d = d.getParent())
                if (Files.isDirectory(d.resolve("stubs/data"))) dataDir = d.resolve("stubs/data");
            if (dataDir == null) throw new IllegalStateException("stubs/data not found above " + Paths.get("").toAbsolutePath());
        }
        return dataDir;
    }

    /** A JSON data file under stubs/data, without its "_about" note. */
    public static JsonNode data(String file) {
        try {
            JsonNode n = JSON.readTree(dataDir().resolve(file).toFile());
            if (n instanceof ObjectNode) ((ObjectNode) n).remove("_about");
            return n;
        } catch (IOException e) { throw new IllegalStateException("Cannot read stubs/data/" + file, e); }
    }

    /** A small PNG: a filled background with a filled inner disc (both colours given). */
    public static byte[] png(int w, int h, Color background, Color disc) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(background); g.fillRect(0, 0, w, h);
        if (disc != null) { g.setColor(disc); g.fillOval(w / 4, h / 4, w / 2, h / 2); }
        g.dispose();
        return png(img);
    }

    public static byte[] png(BufferedImage img) {
        try { ByteArrayOutputStream out = new ByteArrayOutputStream(); ImageIO.write(img, "png", out); return out.toByteArray(); }
        catch (IOException e) { throw new IllegalStateException(e); }
    }

    // ---- geometry (GeoJSON [lon, lat] positions) ----

    /** Great-circle distance in metres. */
    public static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Every position of a Point, MultiPoint, LineString or MultiLineString, as [lon, lat] pairs. */
    public static List<double[]> positions(JsonNode geometry) {
        List<double[]> out = new ArrayList<>();
        collect(geometry.path("coordinates"), out);
        return out;
    }

    private static void collect(JsonNode n, List<double[]> out) {
        if (n.isArray() && n.size() >= 2 && n.get(0).isNumber()) out.add(new double[]{n.get(0).asDouble(), n.get(1).asDouble()});
        else for (JsonNode c : n) collect(c, out);
    }

    /** The lines of a geometry: one per LineString part; each point of a Point/MultiPoint is a line of one position. */
    public static List<List<double[]>> lines(JsonNode geometry) {
        List<List<double[]>> out = new ArrayList<>();
        String type = geometry.path("type").asText();
        JsonNode c = geometry.path("coordinates");
        if ("LineString".equals(type)) out.add(positions(geometry));
        else if ("MultiLineString".equals(type)) for (JsonNode part : c) { List<double[]> l = new ArrayList<>(); collect(part, l); out.add(l); }
        else for (double[] p : positions(geometry)) out.add(List.of(p));
        return out;
    }

    /** {minLat, minLon, maxLat, maxLon} around a geometry. */
    public static ObjectNode bounds(JsonNode geometry) {
        double minLat = 90, minLon = 180, maxLat = -90, maxLon = -180;
        for (double[] p : positions(geometry)) {
            minLon = Math.min(minLon, p[0]); maxLon = Math.max(maxLon, p[0]); minLat = Math.min(minLat, p[1]); maxLat = Math.max(maxLat, p[1]);
        }
        return obj("minLat", minLat, "minLon", minLon, "maxLat", maxLat, "maxLon", maxLon);
    }

    /** True when two {minLat, minLon, maxLat, maxLon} boxes overlap. */
    public static boolean intersects(JsonNode a, JsonNode b) {
        return a.path("minLat").asDouble() <= b.path("maxLat").asDouble() && b.path("minLat").asDouble() <= a.path("maxLat").asDouble()
            && a.path("minLon").asDouble() <= b.path("maxLon").asDouble() && b.path("minLon").asDouble() <= a.path("maxLon").asDouble();
    }

    /** Smallest planar distance in degrees between two geometries (vertices and segments). */
    public static double degreesBetween(JsonNode g1, JsonNode g2) {
        double best = Double.MAX_VALUE;
        for (List<double[]> a : lines(g1)) for (List<double[]> b : lines(g2))
            for (int i = 0; i < Math.max(1, a.size() - 1); i++) for (int j = 0; j < Math.max(1, b.size() - 1); j++)
                best = Math.min(best, segmentDistance(a.get(i), a.get(Math.min(i + 1, a.size() - 1)), b.get(j), b.get(Math.min(j + 1, b.size() - 1))));
        return best;
    }

    private static double segmentDistance(double[] a, double[] b, double[] c, double[] d) {
        if (crosses(a, b, c, d)) return 0;
        return Math.min(Math.min(pointToSegment(a, c, d), pointToSegment(b, c, d)), Math.min(pointToSegment(c, a, b), pointToSegment(d, a, b)));
    }

    private static boolean crosses(double[] a, double[] b, double[] c, double[] d) {
        double d1 = cross(c, d, a), d2 = cross(c, d, b), d3 = cross(a, b, c), d4 = cross(a, b, d);
        return d1 * d2 < 0 && d3 * d4 < 0;
    }

    private static double cross(double[] o, double[] p, double[] q) { return (p[0] - o[0]) * (q[1] - o[1]) - (p[1] - o[1]) * (q[0] - o[0]); }

    /** Planar distance from p to segment ab. */
    public static double pointToSegment(double[] p, double[] a, double[] b) { double[] n = nearest(p, a, b); return Math.hypot(p[0] - n[0], p[1] - n[1]); }

    /** The point of segment ab nearest to p. */
    public static double[] nearest(double[] p, double[] a, double[] b) {
        double dx = b[0] - a[0], dy = b[1] - a[1], len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / len));
        return new double[]{a[0] + t * dx, a[1] + t * dy};
    }
}
