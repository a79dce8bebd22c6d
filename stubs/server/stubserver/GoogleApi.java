// Stand-in for the Google web APIs the app calls (string google_apis_base = /google takes the place of
// https://maps.googleapis.com; the rest of each path stays): Places autocomplete and details over the gazetteer
// stubs/data/places.json, and Directions worked out here: one leg per pair of consecutive points, great-circle distance,
// duration from a speed per travel mode, Google-encoded polylines along the great circle, bounds; transit legs from TransitPlanner.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers Places autocomplete, Place details and Directions from the gazetteer file instead of
 * Google's data. Unlike Google, driving, bicycling and walking directions follow the great circle
 * between consecutive points rather than roads, each leg holds a single step, and durations come
 * from one fixed speed per mode with no traffic. No request here checks an API key, whereas Google
 * answers keyless calls with REQUEST_DENIED.
 */
public final class GoogleApi {
    private static final double R = 6371008.8; // mean earth radius, as Http.metres
    /** Mean speeds in m/s (straight-line distance, so a little under road speeds). Transit legs come from TransitPlanner. */
    private static final Map<String, Double> SPEEDS = Map.of("driving", 40 * 0.44704, "bicycling", 10 * 0.44704, "walking", 3 * 0.44704);
    private static final String[] COMPASS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
    private static List<JsonNode> places;

    private GoogleApi() { }

    static void register(HttpServer server) {
        Http.context(server, "/google", (x, path) -> {
            Map<String, String> q = Http.query(x);
            if (Http.is(x, path, "GET", "maps", "api", "place", "autocomplete", "json")) Http.ok(x, autocomplete(q));
            else if (Http.is(x, path, "GET", "maps", "api", "place", "details", "json")) Http.ok(x, details(q));
            else if (Http.is(x, path, "GET", "maps", "api", "directions", "json")) Http.ok(x, directions(q));
            else throw Http.notFound(x);
        });
    }

    static synchronized List<JsonNode> places() {
        if (places == null) { places = new ArrayList<>(); Http.data("places.json").get("places").forEach(places::add); }
        return places;
    }

    /** input: every word must start a word of a place's description; nearest the location first; at most 5, as Google. */
    private static ObjectNode autocomplete(Map<String, String> q) {
        List<String> words = words(q.get("input"));
        if (words.isEmpty()) return Http.obj("status", "INVALID_REQUEST", "predictions", List.of(), "error_message", "input is required");
        List<JsonNode> hits = new ArrayList<>();
        for (JsonNode p : places()) if (matches(p, words)) hits.add(p);
        double[] at = latLng(q.get("location"));
        // A given location puts every hit strictly in order of distance, whereas Google only
        // biases its predictions toward that location.
        if (at != null) hits.sort(Comparator.comparingDouble(p -> Http.metres(at[0], at[1], p.get("lat").asDouble(), p.get("lng").asDouble())));
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode p : hits.subList(0, Math.min(5, hits.size())))
            out.add(Http.obj("description", p.get("description"), "place_id", p.get("placeId"), "reference", p.get("placeId")));
        return Http.obj("status", out.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", out);
    }

    private static List<String> words(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) for (String w : s.toLowerCase(Locale.US).split("[^a-z0-9]+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    private static boolean matches(JsonNode place, List<String> words) {
        List<String> own = words(place.get("description").asText());
        return words.stream().allMatch(w -> own.stream().anyMatch(o -> o.startsWith(w)));
    }

    /** placeid (or place_id): the place's location and a viewport of its radius. */
    private static ObjectNode details(Map<String, String> q) {
        String id = q.getOrDefault("placeid", q.get("place_id"));
        if (id == null || id.isBlank()) return Http.obj("status", "INVALID_REQUEST", "error_message", "placeid is required");
        JsonNode p = place(id);
        if (p == null) return Http.obj("status", "NOT_FOUND");
        double lat = p.get("lat").asDouble(), lng = p.get("lng").asDouble(), r = p.get("radius").asDouble();
        double dLat = Math.toDegrees(r / R), dLng = Math.toDegrees(r / (R * Math.cos(Math.toRadians(lat))));
        return Http.obj("status", "OK", "result", Http.obj("place_id", id, "name", p.get("name"), "formatted_address", p.get("description"),
            "geometry", Http.obj("location", loc(lat, lng), "viewport", Http.obj("northeast", loc(lat + dLat, lng + dLng), "southwest", loc(lat - dLat, lng - dLng)))));
    }

    private static JsonNode place(String id) {
        for (JsonNode p : places()) if (p.get("placeId").asText().equals(id)) return p;
        return null;
    }

    /** origin, waypoints (split on '|'), destination: "lat,lng", "place_id:ID" or a place's name; mode driving|bicycling|walking|transit. */
    private static ObjectNode directions(Map<String, String> q) {
        String mode = q.getOrDefault("mode", "driving").toLowerCase(Locale.US);
        if (q.get("origin") == null || q.get("destination") == null) return failed("INVALID_REQUEST", "origin and destination are required");
        boolean transit = "transit".equals(mode);
        if (!transit && !SPEEDS.containsKey(mode)) return failed("INVALID_REQUEST", "unknown mode " + mode);
        String departure = q.get("departure_time");
        if (departure != null && !departure.equals("now") && !departure.matches("[0-9]+")) return failed("INVALID_REQUEST", "bad departure_time");
        List<String> stops = new ArrayList<>(List.of(q.get("origin")));
        if (q.get("waypoints") != null) for (String w : q.get("waypoints").split("\\|")) if (!w.isBlank()) stops.add(w);
        stops.add(q.get("destination"));
        // The 25 counts origin and destination among the stops, so 24 waypoints already fail here,
        // while Google accepts 25 waypoints besides the two ends.
        if (stops.size() > 25) return failed("MAX_WAYPOINTS_EXCEEDED", null);
        List<double[]> points = new ArrayList<>();
        for (String s : stops) {
            double[] p = locate(s.trim());
            if (p == null) return failed("NOT_FOUND", null);
            points.add(p);
        }
        double speed = SPEEDS.getOrDefault(mode, 0.0);
        long clock = departure == null || departure.equals("now") ? Http.now() / 1000 : Long.parseLong(departure);
        List<ObjectNode> legs = new ArrayList<>();
        List<double[]> all = new ArrayList<>();
        for (int i = 0; i + 1 < points.size(); i++) {
            double[] a = points.get(i), b = points.get(i + 1);
            if (transit) {
                List<double[]> path = new ArrayList<>();
                ObjectNode leg = TransitPlanner.leg(a, b, clock, path);
                if (leg == null) return failed("ZERO_RESULTS", null);
                clock = leg.at("/arrival_time/value").asLong();
                all.addAll(all.isEmpty() ? path : path.subList(1, path.size()));
                legs.add(leg);
                continue;
            }
            double metres = Http.metres(a[0], a[1], b[0], b[1]);
            long seconds = Math.round(metres / speed);
            List<double[]> line = greatCircle(a, b, metres);
            if (!all.isEmpty()) line.remove(0);
            all.addAll(line);
            JsonNode to = near(b);
            String toName = to == null ? coords(b) : to.get("name").asText();
            ObjectNode step = Http.obj("travel_mode", mode.toUpperCase(Locale.US),
                "html_instructions", "Head <b>" + COMPASS[(int) Math.round(bearing(a, b) / 45) % 8] + "</b> toward <b>" + toName + "</b>",
                "distance", distance(metres), "duration", duration(seconds), "start_location", loc(a[0], a[1]), "end_location", loc(b[0], b[1]),
                "polyline", Http.obj("points", encode(greatCircle(a, b, metres))));
            legs.add(Http.obj("steps", List.of(step), "distance", distance(metres), "duration", duration(seconds),
                "start_location", loc(a[0], a[1]), "end_location", loc(b[0], b[1]), "start_address", address(a), "end_address", address(b)));
        }
        double minLat = 90, minLng = 180, maxLat = -90, maxLng = -180;
        for (double[] p : all) { minLat = Math.min(minLat, p[0]); maxLat = Math.max(maxLat, p[0]); minLng = Math.min(minLng, p[1]); maxLng = Math.max(maxLng, p[1]); }
        List<Integer> order = new ArrayList<>();
        // The order is always 0 to n-1, one entry per waypoint, so waypoints are never reordered,
        // unlike Google, which can return an optimized order.
        for (int i = 0; i < stops.size() - 2; i++) order.add(i);
        ObjectNode route = Http.obj("summary", "", "legs", legs, "bounds", Http.obj("northeast", loc(maxLat, maxLng), "southwest", loc(minLat, minLng)),
            "copyrights", "Route computed by the local replacement server", "warnings", List.of(), "waypoint_order", order,
            "overview_polyline", Http.obj("points", encode(all)));
        return Http.obj("status", "OK", "routes", List.of(route));
    }

    private static ObjectNode failed(String status, String message) { return Http.obj("status", status, "routes", List.of(), "error_message", message); }

    private static double[] latLng(String s) {
        if (s == null || !s.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*")) return null;
        String[] p = s.split(",");
        double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
        return Math.abs(lat) > 90 || Math.abs(lng) > 180 ? null : new double[]{lat, lng};
    }

    private static double[] locate(String s) {
        double[] p = latLng(s);
        if (p != null) return p;
        JsonNode found = s.startsWith("place_id:") ? place(s.substring(9)) : null;
        if (found == null && !words(s).isEmpty()) for (JsonNode each : places()) if (found == null && matches(each, words(s))) found = each;
        return found == null ? null : new double[]{found.get("lat").asDouble(), found.get("lng").asDouble()};
    }

    /** The smallest gazetteer place whose radius (at least 150 m) holds this point; null when none. */
    private static JsonNode near(double[] p) {
        JsonNode best = null;
        for (JsonNode each : places()) {
            double r = Math.max(150, each.get("radius").asDouble());
            if (Http.metres(p[0], p[1], each.get("lat").asDouble(), each.get("lng").asDouble()) <= r && (best == null || r < Math.max(150, best.get("radius").asDouble()))) best = each;
        }
        return best;
    }

    static String address(double[] p) { JsonNode n = near(p); return n == null ? coords(p) : n.get("description").asText(); }

    private static String coords(double[] p) { return String.format(Locale.US, "%.5f, %.5f", p[0], p[1]); }

    static ObjectNode loc(double lat, double lng) { return Http.obj("lat", lat, "lng", lng); }

    /** {value: metres, text} in the miles and feet Google uses in the US. */
    static ObjectNode distance(double metres) {
        double miles = metres / 1609.344;
        String text = miles < 0.1 ? Math.round(metres * 3.28084) + " ft" : String.format(Locale.US, miles < 100 ? "%.1f mi" : "%.0f mi", miles);
        return Http.obj("value", Math.round(metres), "text", text);
    }

    /** {value: seconds, text} as "1 min", "25 mins", "1 hour 5 mins". */
    static ObjectNode duration(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0)), h = minutes / 60, m = minutes % 60;
        String mins = m + (m == 1 ? " min" : " mins");
        return Http.obj("value", seconds, "text", h == 0 ? mins : h + (h == 1 ? " hour" : " hours") + (m == 0 ? "" : " " + mins));
    }

    /** Initial bearing from a to b in degrees, 0..360 clockwise from north. */
    private static double bearing(double[] a, double[] b) {
        double p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]), dl = Math.toRadians(b[1] - a[1]);
        double t = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        return (t + 360) % 360;
    }

    /** Points along the great circle from a to b, about one per km (1 to 50 pieces), both ends included. */
    static List<double[]> greatCircle(double[] a, double[] b, double metres) {
        int n = (int) Math.max(1, Math.min(50, Math.ceil(metres / 1000)));
        double d = metres / R, p1 = Math.toRadians(a[0]), l1 = Math.toRadians(a[1]), p2 = Math.toRadians(b[0]), l2 = Math.toRadians(b[1]);
        List<double[]> out = new ArrayList<>();
        for (int i = 0; i <= n; i++) {
            double f = (double) i / n;
            if (d < 1e-12 || i == 0 || i == n) { out.add((i == n ? b : a).clone()); continue; }
            double A = Math.sin((1 - f) * d) / Math.sin(d), B = Math.sin(f * d) / Math.sin(d);
            double x = A * Math.cos(p1) * Math.cos(l1) + B * Math.cos(p2) * Math.cos(l2);
            double y = A * Math.cos(p1) * Math.sin(l1) + B * Math.cos(p2) * Math.sin(l2);
            double z = A * Math.sin(p1) + B * Math.sin(p2);
            out.add(new double[]{Math.toDegrees(Math.atan2(z, Math.hypot(x, y))), Math.toDegrees(Math.atan2(y, x))});
        }
        return out;
    }

    /** Google's encoded polyline (1e-5 degrees, zig-zag deltas in 5-bit chunks offset by 63). */
    static String encode(List<double[]> points) {
        StringBuilder s = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) s.append((char) ((0x20 | (v & 0x1f)) + 63));
                s.append((char) (v + 63));
            }
            lastLat = lat; lastLng = lng;
        }
        return s.toString();
    }
}
