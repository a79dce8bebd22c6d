// Stand-in for the app's back-end RWIS API (tgrwis_api_base = /rwis): road weather station reports and the display-field
// configuration, from stubs/data/rwis.json. Readings are wrapped as NTCIP / enumeration / date values; alerts are computed from them.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

public final class RwisApi {
    private static JsonNode data;

    private RwisApi() { }

    static void register(HttpServer server) {
        Http.context(server, "/rwis", (x, path) -> {
            if (Http.is(x, path, "GET", "config", "fieldsDisplay")) {
                ArrayNode out = Http.JSON.createArrayNode();
                for (JsonNode f : data().get("fields")) out.add(((ObjectNode) f.deepCopy()).without("ntcipType"));
                Http.ok(x, out);
            } else if (Http.is(x, path, "GET", "stationReports")) {
                ArrayNode out = Http.JSON.createArrayNode();
                for (JsonNode s : data().get("stations")) out.add(report(s));
                Http.ok(x, out);
            } else throw Http.notFound(x);
        });
    }

    private static synchronized JsonNode data() {
        if (data == null) data = Http.data("rwis.json");
        return data;
    }

    /** A StationReport: {id, name, stationIdentifier, location, lastUpdated, dataUpdated, topFields, alerts, data{FIELD: [EssValue]}}. */
    static ObjectNode report(JsonNode s) {
        long updated = Http.now() - s.path("updatedMinutesAgo").asLong() * 60000;
        JsonNode r = s.get("readings");
        ObjectNode values = Http.JSON.createObjectNode();
        for (JsonNode f : data().get("fields")) {
            String name = f.get("name").asText();
            if (!r.has(name)) continue;
            JsonNode v = r.get(name);
            if (f.has("ntcipType")) {
                boolean valid = !v.isNull();
                values.set(name, Http.arr(Http.obj("valueType", "NTCIP", "validValue", valid,
                    "ntcipValue", Http.obj("valueType", f.get("ntcipType").asText(), "rawValue", valid ? v.asText() : null, "validValue", valid))));
            } else if (v.isNull()) {
                continue;
            } else if ("DATE".equals(f.path("format").asText())) {
                values.set(name, Http.arr(Http.obj("valueType", "DATE", "date", String.valueOf(Http.now() - v.asLong() * 60000))));
            } else {
                values.set(name, Http.arr(Http.obj("valueType", "ENUM", "enum", v.asText())));
            }
        }
        return Http.obj("id", s.get("id").asInt(), "name", s.get("name").asText(), "stationIdentifier", s.get("stationIdentifier").asText(),
            "location", CamerasApi.location(s), "lastUpdated", updated, "dataUpdated", updated, "topFields", s.get("topFields"),
            "alerts", alerts(r), "data", values);
    }

    /** Ice (surface at or below 0 C and not dry), low visibility (under 400 m), high wind (13.4 m/s, 30 mph, or more). */
    static ArrayNode alerts(JsonNode r) {
        ArrayNode out = Http.JSON.createArrayNode();
        JsonNode surface = r.path("TEMP_SURFACE_TEMPERATURE"), status = r.path("SURFACE_STATUS"), visibility = r.path("VISIBILITY"), wind = r.path("WIND_AVG_SPEED");
        if (surface.isNumber() && surface.asInt() <= 0 && status.isTextual() && !"DRY".equals(status.asText()))
            out.add(alert("Possible icy pavement", "TEMP_SURFACE_TEMPERATURE", "SURFACE_STATUS"));
        if (visibility.isNumber() && visibility.asInt() < 4000) out.add(alert("Low visibility", "VISIBILITY"));
        if (wind.isNumber() && wind.asInt() >= 134) out.add(alert("High wind", "WIND_AVG_SPEED"));
        return out;
    }

    private static ObjectNode alert(String title, String... fields) {
        return Http.obj("title", title, "fieldsThatTriggerAlert", fields, "showingAlertCircle", true, "showingRoadSegments", false);
    }
}
