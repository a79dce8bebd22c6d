// Stand-in for the app's back-end FLOODGATES API (tgfloodgates_api_base = /floodgates): the statewide messages of
// stubs/data/floodgates.json whose time window holds now.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpServer;

public final class FloodgatesApi {
    private static JsonNode data;
    private static long loaded;

    private FloodgatesApi() { }

    static void register(HttpServer server) {
        // GET /floodgates/floodgates/statewide -> [{id, floodgatePk, floodgateTitle, floodgateMessage}]
        Http.context(server, "/floodgates", (x, path) -> {
            if (!Http.is(x, path, "GET", "floodgates", "statewide")) throw Http.notFound(x);
            ArrayNode out = Http.JSON.createArrayNode();
            long now = Http.now();
            for (JsonNode m : data().get("messages"))
                if (loaded - m.get("startsMinutesAgo").asLong() * 60000 <= now && now < loaded + m.get("endsInMinutes").asLong() * 60000)
                    out.add(Http.obj("id", m.get("id").asInt(), "floodgatePk", m.get("floodgatePk").asInt(),
                        "floodgateTitle", m.get("title").asText(), "floodgateMessage", m.get("message").asText()));
            Http.ok(x, out);
        });
    }

    private static synchronized JsonNode data() {
        if (data == null) { data = Http.data("floodgates.json"); loaded = Http.now(); }
        return data;
    }
}
