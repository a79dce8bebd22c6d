// Stand-in for the app's back-end SIGNS API (tgsigns_api_base = /signs): the message signs of stubs/data/signs.json with what
// each displays now (pages cut to the sign's lines and characters; none unless it is displaying a message).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

public final class SignsApi {
    private static JsonNode data;

    private SignsApi() { }

    static void register(HttpServer server) {
        Http.context(server, "/signs", (x, path) -> {
            if (!Http.is(x, path, "GET", "signs")) throw Http.notFound(x);
            ArrayNode out = Http.JSON.createArrayNode();
            for (JsonNode s : data().get("signs")) out.add(sign(s));
            Http.ok(x, out);
        });
    }

    private static synchronized JsonNode data() {
        if (data == null) data = Http.data("signs.json");
        return data;
    }

    /** A TGRoadSign. */
    static ObjectNode sign(JsonNode s) {
        boolean showing = "DISPLAYING_MESSAGE".equals(s.get("status").asText());
        int maxLines = s.get("maxLinesPerPage").asInt(), maxChars = s.get("maxCharactersPerLine").asInt();
        ArrayNode pages = Http.JSON.createArrayNode();
        if (showing) for (JsonNode p : s.get("pages")) {
            List<String> lines = new ArrayList<>();
            for (JsonNode l : p) if (lines.size() < maxLines) lines.add(l.asText().length() > maxChars ? l.asText().substring(0, maxChars) : l.asText());
            pages.add(Http.obj("lines", lines, "justification", s.path("justification").asText("CENTER")));
        }
        String road = s.get("road").asText();
        double lon = s.get("lon").asDouble(), lat = s.get("lat").asDouble();
        long now = Http.now();
        return Http.obj("id", s.get("id").asText(), "idForDisplay", s.get("idForDisplay").asText(), "name", s.get("name").asText(),
            "agencyId", s.get("agencyId").asText(), "agencyName", s.get("agencyName").asText(), "status", s.get("status").asText(),
            "location", Http.obj("fips", 21, "routeId", road, "latitude", lat, "longitude", lon, "linearReference", LocationsApi.milepost(road, lon, lat),
                "cityReference", s.path("city").asText(""), "locationDescription", s.path("locationDescription").asText(""),
                "signFacingDirection", s.path("facing").asText(""), "perpendicularRadiansForDirectionOfTravel", s.path("facingRadians").asDouble()),
            "properties", Http.obj("sizeKnown", true, "maxSignPhases", Math.max(1, s.get("pages").size()), "phaseDwellTime", 3, "phaseBlankTime", 0,
                "maxLinesPerPage", maxLines, "maxCharactersPerLine", maxChars, "signType", s.path("type").asText(""), "signTechnology", s.path("technology").asText("")),
            "display", Http.obj("pages", pages, "author", showing ? s.path("author").asText(null) : null, "endTime", showing ? now + 2 * 3600000L : 0, "priority", showing ? 3 : 0),
            "relatedSituationKey", showing ? s.path("relatedSituationKey").asText("") : "", "lastUpdated", now - 5 * 60000L);
    }
}
