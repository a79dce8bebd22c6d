// Stand-in for the app's back-end static-content service and icon host: /static/{file} serves stubs/data/static (a layer's
// JSON gets each record's milepost computed from the roads) and /icons/{name} (the app's icon_base_path) draws a small PNG for
// any icon name, coloured by what the name says it is.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

public final class StaticContentApi {
    private StaticContentApi() { }

    static void register(HttpServer server) {
        Http.context(server, "/static", (x, path) -> {
            if (!Http.is(x, path, "GET", "*") || !path.get(0).matches("[A-Za-z0-9_.-]+")) throw Http.notFound(x);
            Path file = Http.dataDir().resolve("static").resolve(path.get(0));
            if (!Files.isRegularFile(file)) throw Http.fail(404, "No such static item", path.get(0));
            if (path.get(0).endsWith(".json")) {
                JsonNode layer = Http.data("static/" + path.get(0));
                for (JsonNode r : layer.path("records")) {
                    JsonNode c = r.path("geometry").path("coordinates");
                    if (r.has("routeDesignator") && c.size() == 2)
                        ((ObjectNode) r).put("linearReference", LocationsApi.milepost(r.get("routeDesignator").asText(), c.get(0).asDouble(), c.get(1).asDouble()));
                }
                Http.ok(x, layer);
            } else {
                Http.send(x, 200, path.get(0).endsWith(".html") ? "text/html; charset=utf-8" : path.get(0).endsWith(".png") ? "image/png" : "application/octet-stream",
                    Files.readAllBytes(file));
            }
        });
        Http.context(server, "/icons", (x, path) -> {
            if (path.isEmpty() || !"GET".equals(x.getRequestMethod())) throw Http.notFound(x);
            String name = path.get(path.size() - 1).toLowerCase(Locale.US);
            int size = name.contains("agency") ? 32 : 24;
            Http.send(x, 200, "image/png", Http.png(size, size, colour(name), Color.WHITE));
        });
    }

    /** Red crash/incident, dark red closure, orange roadwork, amber warning, blue flooding/weather, green rest area/amenity; else a colour from the name. */
    static Color colour(String name) {
        String[][] kinds = {{"crash", "d32f2f"}, {"incident", "d32f2f"}, {"closure", "b71c1c"}, {"closed", "b71c1c"}, {"roadwork", "ef6c00"}, {"construction", "ef6c00"},
            {"warning", "f9a825"}, {"flood", "1565c0"}, {"weather", "1565c0"}, {"rest", "2e7d32"}, {"amenity", "2e7d32"}, {"agency", "37474f"}};
        for (String[] k : kinds) if (name.contains(k[0])) return new Color(Integer.parseInt(k[1], 16));
        return Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.7f, 0.8f);
    }
}
