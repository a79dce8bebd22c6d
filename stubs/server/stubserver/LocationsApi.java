// Stand-in for the app's back-end LOCATIONS API (tglocations_api_base = /locations): road shapes from stubs/data/roads.json,
// plus the road look-ups the other APIs share (mileposts along a road, route statistics per road).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToIntFunction;

public final class LocationsApi {
    private static List<JsonNode> roads;

    private LocationsApi() { }

    static void register(HttpServer server) {
        // GET /locations/shapes/routes/{fips}:{designator} -> {id, bounds, geometry: LineString | MultiLineString}
        Http.context(server, "/locations", (x, path) -> {
            if (!Http.is(x, path, "GET", "shapes", "routes", "*")) throw Http.notFound(x);
            String key = path.get(2);
            int colon = key.indexOf(':');
            JsonNode road = colon < 0 ? null : road(key.substring(0, colon), key.substring(colon + 1));
            if (road == null) throw Http.fail(404, "No such route", key);
            JsonNode parts = road.get("parts");
            ObjectNode geometry = parts.size() == 1 ? Http.obj("type", "LineString", "coordinates", parts.get(0)) : Http.obj("type", "MultiLineString", "coordinates", parts);
            Http.ok(x, Http.obj("id", key, "bounds", Http.bounds(geometry), "geometry", geometry));
        });
    }

    public static synchronized List<JsonNode> roads() {
        if (roads == null) { roads = new ArrayList<>(); Http.data("roads.json").get("roads").forEach(roads::add); }
        return roads;
    }

    /** The road with this FIPS code and designator (case-insensitive), or null. */
    public static JsonNode road(String fips, String designator) {
        for (JsonNode r : roads()) if (r.get("fips").asText().equals(fips) && r.get("designator").asText().equalsIgnoreCase(designator)) return r;
        return null;
    }

    /** Milepost of the point of a road nearest to (lon, lat): firstMile plus miles along the road; 0 for an unknown road. */
    public static double milepost(String designator, double lon, double lat) {
        for (JsonNode r : roads()) if (r.get("designator").asText().equalsIgnoreCase(designator)) {
            double best = Double.MAX_VALUE, mile = 0;
            for (JsonNode part : r.get("parts")) {
                double along = 0;
                for (int i = 0; i + 1 < part.size(); i++) {
                    double[] a = {part.get(i).get(0).asDouble(), part.get(i).get(1).asDouble()}, b = {part.get(i + 1).get(0).asDouble(), part.get(i + 1).get(1).asDouble()};
                    double[] n = Http.nearest(new double[]{lon, lat}, a, b);
                    double d = Math.hypot(n[0] - lon, n[1] - lat);
                    if (d < best) { best = d; mile = along + Http.metres(a[1], a[0], n[1], n[0]) / 1609.344; }
                    along += Http.metres(a[1], a[0], b[1], b[0]) / 1609.344;
                }
            }
            return Math.round((r.get("firstMile").asDouble() + mile) * 100) / 100.0;
        }
        return 0;
    }

    private static String norm(String s) { return s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", ""); }

    /** True when the search text (null: any) is part of the road's designator or one of its names, ignoring case, spaces and dashes. */
    public static boolean matches(JsonNode road, String searchText) {
        if (searchText == null || norm(searchText).isEmpty()) return true;
        String t = norm(searchText);
        if (norm(road.get("designator").asText()).contains(t)) return true;
        for (JsonNode n : road.path("names")) if (norm(n.asText()).contains(t)) return true;
        return false;
    }

    /**
     * Route statistics as the app reads them: one entry per road with routeClassification <= maxRoadClassification that matches
     * searchText, {routeKey{routeDesignator, fips}, routeClassification, routeNameOverride, totalCount = count(road)}.
     */
    public static List<ObjectNode> routeStatistics(Map<String, String> q, ToIntFunction<JsonNode> count) {
        long maxClass = Http.number(q, "maxRoadClassification", 99);
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode r : roads())
            if (r.get("routeClassification").asInt() <= maxClass && matches(r, q.get("searchText")))
                out.add(Http.obj("routeKey", Http.obj("routeDesignator", r.get("designator").asText(), "fips", r.get("fips").asInt()),
                    "routeClassification", r.get("routeClassification").asInt(), "routeNameOverride", 0, "totalCount", count.applyAsInt(r)));
        return out;
    }
}
