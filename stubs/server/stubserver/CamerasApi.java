// Stand-in for the app's back-end CAMERAS API (tgcameras_api_base = /cameras): the public cameras of stubs/data/cameras.json,
// one camera by id, cameras per road (route statistics), and each view's image, drawn here as a small PNG.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public final class CamerasApi {
    private static List<JsonNode> cameras;

    private CamerasApi() { }

    static void register(HttpServer server) {
        Http.context(server, "/cameras", (x, path) -> {
            if (Http.is(x, path, "GET", "cameras")) {
                ArrayNode out = Http.JSON.createArrayNode();
                for (JsonNode c : publicCameras()) out.add(camera(c));
                Http.ok(x, out);
            } else if (Http.is(x, path, "GET", "cameras", "*")) {
                Http.ok(x, camera(find(path.get(1))));
            } else if (Http.is(x, path, "GET", "routeStatistics")) {
                Http.ok(x, LocationsApi.routeStatistics(Http.query(x), road -> (int) publicCameras().stream()
                    .filter(c -> c.get("road").asText().equalsIgnoreCase(road.get("designator").asText())).count()));
            } else if (Http.is(x, path, "GET", "images", "*", "*")) {
                JsonNode c = find(path.get(1));
                int view;
                try { view = Integer.parseInt(path.get(2).replace(".png", "")); } catch (NumberFormatException e) { view = -1; }
                if (view < 0 || view >= c.get("views").size()) throw Http.fail(404, "No such camera view", path.get(2));
                Http.send(x, 200, "image/png", image(c.get("id").asInt(), view));
            } else throw Http.notFound(x);
        });
    }

    public static synchronized List<JsonNode> cameras() {
        if (cameras == null) { cameras = new ArrayList<>(); Http.data("cameras.json").get("cameras").forEach(cameras::add); }
        return cameras;
    }

    static List<JsonNode> publicCameras() {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode c : cameras()) if (c.path("public").asBoolean(true)) out.add(c);
        return out;
    }

    private static JsonNode find(String id) {
        for (JsonNode c : publicCameras()) if (c.get("id").asText().equals(id)) return c;
        throw Http.fail(404, "No such camera", id);
    }

    /** A TGCamera: views carry image URLs on this server and a timestamp a few minutes old (fresh images). */
    static ObjectNode camera(JsonNode c) {
        int id = c.get("id").asInt();
        long taken = Http.now() - (id % 5 + 1) * 60000L;
        ArrayNode views = Http.JSON.createArrayNode();
        for (int i = 0; i < c.get("views").size(); i++) {
            JsonNode v = c.get("views").get(i);
            String url = ReplacementServer.BASE_URL + "/cameras/images/" + id + "/" + i + ".png";
            views.add(Http.obj("name", v.get("name").asText(), "type", v.get("type").asText(), "url", url,
                "videoPreviewUrl", "STILL_IMAGE".equals(v.get("type").asText()) ? null : url, "imageTimestamp", taken));
        }
        return Http.obj("id", id, "public", c.path("public").asBoolean(true), "name", c.get("name").asText(), "lastUpdated", taken,
            "location", location(c), "views", views);
    }

    /** {fips, routeId, localRoad, latitude, longitude, linearReference, cityReference} as cameras and RWIS stations carry it. */
    static ObjectNode location(JsonNode c) {
        String road = c.get("road").asText();
        double lon = c.get("lon").asDouble(), lat = c.get("lat").asDouble();
        return Http.obj("fips", 21, "routeId", road, "localRoad", false, "latitude", lat, "longitude", lon,
            "linearReference", LocationsApi.milepost(road, lon, lat), "cityReference", c.path("city").asText(""));
    }

    /** A 320x240 road scene: sky tinted per camera, road drawn from the view's side, one white mark per view number. */
    static byte[] image(int id, int view) {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((id * 0.13f) % 1f, 0.35f, 0.95f)); g.fillRect(0, 0, 320, 100);
        g.setColor(new Color(90, 140, 70)); g.fillRect(0, 100, 320, 140);
        int vx = 110 + view * 60;
        g.setColor(new Color(70, 70, 75)); g.fillPolygon(new int[]{vx - 8, vx + 8, 300, 20}, new int[]{100, 100, 240, 240}, 4);
        g.setColor(Color.WHITE); g.setStroke(new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{12, 10}, 0));
        g.drawLine(vx, 100, 160, 240);
        g.setStroke(new BasicStroke(1));
        for (int i = 0; i <= view; i++) g.fillRect(8 + i * 14, 8, 10, 10);
        g.dispose();
        return Http.png(img);
    }
}
