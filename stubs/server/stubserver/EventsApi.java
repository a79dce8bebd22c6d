// Stand-in for the app's back-end EVENTS API (tgevents_api_base = /events): event counts, map features (updateMap with
// add/update/remove against the client's known keys), event reports by bounds, by id and along a line, route statistics.
// Works on the events of stubs/data/events.json, kept in memory (tests may change them with put/remove).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventsApi {
    private static List<ObjectNode> events;
    private static JsonNode agencies;

    private EventsApi() { }

    static void register(HttpServer server) {
        Http.context(server, "/events", (x, path) -> {
            Map<String, String> q = Http.query(x);
            if (Http.is(x, path, "GET", "eventCount")) {
                // -> bare integer: events of the classifications asked that have begun (begin <= now + maxBeginDateOffset ms)
                Http.ok(x, select(Http.csv(q.get("eventClassifications")), Http.number(q, "maxBeginDateOffset", 0), null).size());
            } else if (Http.is(x, path, "POST", "eventMapFeatures", "updateMap")) {
                Http.ok(x, updateMap(Http.body(x)));
            } else if (Http.is(x, path, "GET", "eventMapFeatures", "*")) {
                Http.ok(x, feature(find(path.get(1), Http.csv(q.get("eventClassifications")))));
            } else if (Http.is(x, path, "GET", "eventReports")) {
                // bounds=[minLon,minLat,maxLon,maxLat] (longitude first), eventClassifications=a,b, maxBeginDateOffset
                JsonNode box = null;
                if (q.get("bounds") != null) {
                    JsonNode b = Http.JSON.readTree(q.get("bounds"));
                    if (b == null || b.size() != 4) throw Http.fail(400, "Bad bounds", "bounds must be [minLon,minLat,maxLon,maxLat]");
                    box = Http.obj("minLon", b.get(0).asDouble(), "minLat", b.get(1).asDouble(), "maxLon", b.get(2).asDouble(), "maxLat", b.get(3).asDouble());
                }
                ArrayNode out = Http.JSON.createArrayNode();
                for (ObjectNode e : select(Http.csv(q.get("eventClassifications")), Http.number(q, "maxBeginDateOffset", 0), box)) out.add(report(e));
                Http.ok(x, out);
            } else if (Http.is(x, path, "POST", "eventReports", "geometryFilter")) {
                Http.ok(x, alongGeometry(Http.body(x)));
            } else if (Http.is(x, path, "GET", "eventReports", "*")) {
                Http.ok(x, report(find(path.get(1), null)));
            } else if (Http.is(x, path, "GET", "routeStatistics")) {
                // per road: count of begun events on it of the classifications asked (all when none are asked)
                List<ObjectNode> live = select(Http.csv(q.get("eventClassifications")), Http.number(q, "maxBeginDateOffset", 0), null);
                Http.ok(x, LocationsApi.routeStatistics(q, road -> (int) live.stream().filter(e -> e.get("road").asText().equalsIgnoreCase(road.get("designator").asText())).count()));
            } else throw Http.notFound(x);
        });
    }

    // ---- the store ----

    private static synchronized List<ObjectNode> store() {
        if (events == null) {
            JsonNode d = Http.data("events.json");
            agencies = d.get("agencies");
            events = new ArrayList<>();
            for (JsonNode e : d.get("events")) events.add(prepare((ObjectNode) e));
        }
        return events;
    }

    /** Turns relative minutes into absolute times (ms) at load. */
    private static ObjectNode prepare(ObjectNode e) {
        long now = Http.now();
        if (!e.has("beginTime")) e.put("beginTime", now - e.path("beganMinutesAgo").asLong() * 60000);
        if (!e.has("updateTime")) e.put("updateTime", now - e.path("updatedMinutesAgo").asLong() * 60000);
        if (!e.has("version")) e.put("version", 1);
        return e;
    }

    /** A copy of the stored events (data-file form). */
    public static synchronized List<ObjectNode> events() {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode e : store()) out.add(e.deepCopy());
        return out;
    }

    /** Adds an event (data-file form) or replaces the one with its id, giving it the next version. */
    public static synchronized void put(ObjectNode event) {
        ObjectNode e = prepare(event.deepCopy());
        List<ObjectNode> s = store();
        for (int i = 0; i < s.size(); i++) if (s.get(i).get("id").asText().equals(e.get("id").asText())) {
            e.put("version", Math.max(e.get("version").asInt(), s.get(i).get("version").asInt() + 1));
            e.put("updateTime", Http.now());
            s.set(i, e);
            return;
        }
        s.add(e);
    }

    public static synchronized boolean remove(String id) { return store().removeIf(e -> e.get("id").asText().equals(id)); }

    /** Events of the classifications (null: all) that have begun by now + offset ms and whose bounds meet box (null: anywhere). */
    private static synchronized List<ObjectNode> select(List<String> classifications, long offset, JsonNode box) {
        List<ObjectNode> out = new ArrayList<>();
        long limit = Http.now() + offset;
        for (ObjectNode e : store())
            if ((classifications == null || classifications.contains(e.get("classification").asText())) && e.get("beginTime").asLong() <= limit
                && (box == null || Http.intersects(Http.bounds(e.get("geometry")), box))) out.add(e);
        return out;
    }

    private static synchronized ObjectNode find(String id, List<String> classifications) {
        for (ObjectNode e : store())
            if (e.get("id").asText().equals(id) && (classifications == null || classifications.contains(e.get("classification").asText()))) return e;
        throw Http.fail(404, "No such event", id);
    }

    private static String key(JsonNode e) { return e.get("id").asText() + "@" + e.get("version").asInt(); }

    /**
     * Body {eventClassifications[], bounds{minLat,minLon,maxLat,maxLon}, zoom, maxBeginDateOffset, knownKeys[]} ->
     * {add: features in view the client lacks, update: features whose key changed, remove: ids of known keys no longer in view}.
     */
    private static ObjectNode updateMap(JsonNode body) {
        List<String> classifications = null;
        if (body.has("eventClassifications")) { classifications = new ArrayList<>(); for (JsonNode c : body.get("eventClassifications")) classifications.add(c.asText()); }
        if (!body.path("bounds").isObject()) throw Http.fail(400, "Missing bounds", "bounds must be {minLat,minLon,maxLat,maxLon}");
        int zoom = body.path("zoom").asInt(-1);
        Map<String, String> known = new HashMap<>();
        for (JsonNode k : body.path("knownKeys")) { String s = k.asText(); int at = s.lastIndexOf('@'); known.put(at < 0 ? s : s.substring(0, at), s); }
        ArrayNode add = Http.JSON.createArrayNode(), update = Http.JSON.createArrayNode(), remove = Http.JSON.createArrayNode();
        List<String> inView = new ArrayList<>();
        for (ObjectNode e : select(classifications, body.path("maxBeginDateOffset").asLong(0), body.get("bounds"))) {
            if (zoom >= 0 && (zoom < e.path("minZoom").asInt(0) || zoom > e.path("maxZoom").asInt(21))) continue;
            String id = e.get("id").asText();
            inView.add(id);
            if (!known.containsKey(id)) add.add(feature(e));
            else if (!known.get(id).equals(key(e))) update.add(feature(e));
        }
        for (String id : known.keySet()) if (!inView.contains(id)) remove.add(id);
        return Http.obj("add", add, "update", update, "remove", remove);
    }

    /** Body {geometry (LineString/MultiLineString), minPriority, maxPriority, geometryPadding (degrees), maxBeginDateOffset} -> reports near it. */
    private static ArrayNode alongGeometry(JsonNode body) {
        JsonNode line = body.get("geometry");
        if (line == null || Http.positions(line).isEmpty()) throw Http.fail(400, "Missing geometry", "geometry must be a GeoJSON line with coordinates");
        double padding = body.path("geometryPadding").asDouble(0.001);
        int min = body.path("minPriority").asInt(0), max = body.path("maxPriority").asInt(Integer.MAX_VALUE);
        ArrayNode out = Http.JSON.createArrayNode();
        for (ObjectNode e : select(null, body.path("maxBeginDateOffset").asLong(0), null)) {
            int p = e.get("priority").asInt();
            if (p >= min && p <= max && Http.degreesBetween(e.get("geometry"), line) <= padding) out.add(report(e));
        }
        return out;
    }

    private static ObjectNode point(JsonNode e, double[] p) {
        return Http.obj("lat", p[1], "lon", p[0], "linearReference", LocationsApi.milepost(e.get("road").asText(), p[0], p[1]));
    }

    /** A TGEventReport. */
    static ObjectNode report(JsonNode e) {
        List<double[]> pos = Http.positions(e.get("geometry"));
        String icon = e.path("icon").asText(null);
        return Http.obj("id", e.get("id").asText(),
            "situationUpdateKey", Http.obj("situationId", e.get("id").asText(), "updateNumber", e.get("version").asInt()),
            "eventDescription", Http.obj("descriptionHeader", e.get("header").asText(), "descriptionBrief", e.get("brief").asText(),
                "descriptionFull", e.get("full").asText(), "tooltip", e.get("brief").asText(), "tellMeText", e.get("tellMe").asText()),
            "agencyAttribution", agencies.get(e.path("agency").asText()),
            "editorIdentifier", e.path("editor").asText(""),
            "icon", icon == null ? null : Http.obj("image", icon, "width", 24, "height", 24),
            "headlinePhrase", Http.obj("category", e.path("category").asInt(), "code", e.path("code").asInt()),
            "priority", e.get("priority").asInt(),
            "bounds", Http.bounds(e.get("geometry")),
            "location", Http.obj("locationName", e.path("locationName").asText(""), "fipsCode", 21, "linkOwnership", "STATE",
                "routeDesignator", e.get("road").asText(), "primaryPoint", point(e, pos.get(0)),
                "secondaryPoint", pos.size() > 1 ? point(e, pos.get(pos.size() - 1)) : null, "linkDirection", e.path("direction").asText("NOT_DIRECTIONAL")),
            "updateTime", Http.time(e.get("updateTime").asLong()), "beginTime", Http.time(e.get("beginTime").asLong()));
    }

    /** A TGEventMapFeature (its id is the event report's id). */
    static ObjectNode feature(JsonNode e) {
        String icon = e.path("icon").asText(null);
        ObjectNode representation = Http.obj("color", e.path("color").asText("#d32f2f"), "lineWidth", 4.0, "lineOpacity", 0.8,
            "fillColor", e.path("color").asText("#d32f2f"), "fillOpacity", 0.3,
            "iconProperties", icon == null ? null : Http.obj("image", icon, "width", 24, "height", 24),
            "zindexOffset", 10 - e.get("priority").asInt(), "extentAlwaysVisible", e.path("extentAlwaysVisible").asBoolean(),
            "hideIcon", icon == null, "displayConditions", Http.obj("zoomLevelRange", Http.obj("min", e.path("minZoom").asInt(0), "max", e.path("maxZoom").asInt(21))));
        return Http.obj("id", e.get("id").asText(), "key", key(e), "bounds", Http.bounds(e.get("geometry")), "geometry", e.get("geometry"),
            "representation", representation, "tooltip", e.get("brief").asText(), "priority", e.get("priority").asInt(),
            "startTime", Http.time(e.get("beginTime").asLong()), "detours", e.get("detours"));
    }
}
