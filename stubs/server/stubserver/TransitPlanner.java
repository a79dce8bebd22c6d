// Stand-in for the transit planning of the Google Directions web API (mode=transit), which plans over the agencies' published
// timetables: a timetable-free planner over the bus lines of stubs/data/transit.json. A leg is served by the line whose stops lie
// nearest its start and end (each walk within maxWalk, the two shorter than the leg): a walk to the boarding stop, the ride, a
// walk from the alighting stop. A bus passes each stop every headway, offset by its ride from the line's first stop at the
// line's average speed; times start from the request's departure_time (or now), written in the data's time zone.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class TransitPlanner {
    private static final double WALK = 3 * 0.44704; // m/s, as GoogleApi's walking
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("h:mma", Locale.US);
    private static JsonNode data;

    private TransitPlanner() { }

    private static synchronized JsonNode data() {
        if (data == null) data = Http.data("transit.json");
        return data;
    }

    /** The leg from a to b leaving at or after `after` (epoch seconds), as the app's GoogleTripLeg reads it, its path added to
     *  `path`; null when no line has stops within a walk of both ends that together are shorter than the leg. */
    static ObjectNode leg(double[] a, double[] b, long after, List<double[]> path) {
        JsonNode line = null;
        int from = 0, to = 0;
        double walked = Http.metres(a[0], a[1], b[0], b[1]), limit = data().get("maxWalk").asDouble();
        for (JsonNode each : data().get("lines")) {
            int i = nearest(each, a), j = nearest(each, b);
            double w1 = Http.metres(a[0], a[1], lat(each, i), lng(each, i)), w2 = Http.metres(b[0], b[1], lat(each, j), lng(each, j));
            if (i != j && w1 <= limit && w2 <= limit && w1 + w2 < walked) { line = each; from = i; to = j; walked = w1 + w2; }
        }
        if (line == null) return null;
        int step = from < to ? 1 : -1, first = from < to ? 0 : line.get("stops").size() - 1;
        double[] board = {lat(line, from), lng(line, from)}, alight = {lat(line, to), lng(line, to)};
        List<double[]> ride = new ArrayList<>();
        for (int k = from; k != to + step; k += step) ride.add(new double[]{lat(line, k), lng(line, k)});
        double walk1 = Http.metres(a[0], a[1], board[0], board[1]), walk2 = Http.metres(alight[0], alight[1], b[0], b[1]), rode = along(ride);
        double speed = line.get("speed").asDouble();
        long headway = line.get("headway").asLong(), offset = minutes(along(line, first, from, step) / speed);
        long boards = offset + headway * Math.floorDiv(after + Math.round(walk1 / WALK) - offset + headway - 1, headway);
        long alights = boards + minutes(rode / speed), leaves = boards - Math.round(walk1 / WALK), arrives = alights + Math.round(walk2 / WALK);
        JsonNode agency = data().get("agency"), vehicle = line.get("vehicle");
        String headsign = line.get("headsigns").get(step > 0 ? 0 : 1).asText();
        ObjectNode details = Http.obj("departure_stop", stop(line, from), "arrival_stop", stop(line, to), "departure_time", time(boards),
            "arrival_time", time(alights), "headsign", headsign, "headway", headway, "num_stops", Math.abs(to - from),
            "line", Http.obj("name", line.get("name"), "short_name", line.get("shortName"), "color", line.get("color"), "text_color", line.get("textColor"),
                "agencies", List.of(Http.obj("name", agency.get("name"), "url", agency.get("url"), "phone", agency.get("phone"))),
                "vehicle", Http.obj("name", vehicle.get("name"), "type", vehicle.get("type"))));
        ObjectNode transit = step("TRANSIT", vehicle.get("name").asText() + " towards " + headsign, rode, alights - boards, ride);
        transit.set("transit_details", details);
        List<double[]> toStop = GoogleApi.greatCircle(a, board, walk1), fromStop = GoogleApi.greatCircle(alight, b, walk2);
        List<ObjectNode> steps = List.of(step("WALKING", "Walk to " + stop(line, from).get("name").asText(), walk1, boards - leaves, toStop),
            transit, step("WALKING", "Walk to " + GoogleApi.address(b), walk2, arrives - alights, fromStop));
        path.addAll(toStop);
        path.addAll(ride.subList(1, ride.size()));
        path.addAll(fromStop.subList(1, fromStop.size()));
        return Http.obj("steps", steps, "distance", GoogleApi.distance(walk1 + rode + walk2), "duration", GoogleApi.duration(arrives - leaves),
            "departure_time", time(leaves), "arrival_time", time(arrives), "start_location", GoogleApi.loc(a[0], a[1]),
            "end_location", GoogleApi.loc(b[0], b[1]), "start_address", GoogleApi.address(a), "end_address", GoogleApi.address(b));
    }

    private static ObjectNode step(String mode, String html, double metres, long seconds, List<double[]> points) {
        double[] start = points.get(0), end = points.get(points.size() - 1);
        return Http.obj("travel_mode", mode, "html_instructions", html, "distance", GoogleApi.distance(metres), "duration", GoogleApi.duration(seconds),
            "start_location", GoogleApi.loc(start[0], start[1]), "end_location", GoogleApi.loc(end[0], end[1]), "polyline", Http.obj("points", GoogleApi.encode(points)));
    }

    /** {value: epoch seconds, text: "7:05am", time_zone} in the data's zone. */
    private static ObjectNode time(long seconds) {
        String zone = data().get("timeZone").asText();
        return Http.obj("value", seconds, "text", CLOCK.format(Instant.ofEpochSecond(seconds).atZone(ZoneId.of(zone))).toLowerCase(Locale.US), "time_zone", zone);
    }

    private static ObjectNode stop(JsonNode line, int i) {
        return Http.obj("name", line.get("stops").get(i).get("name"), "location", GoogleApi.loc(lat(line, i), lng(line, i)));
    }

    private static int nearest(JsonNode line, double[] p) {
        int best = 0;
        for (int i = 1; i < line.get("stops").size(); i++)
            if (Http.metres(p[0], p[1], lat(line, i), lng(line, i)) < Http.metres(p[0], p[1], lat(line, best), lng(line, best))) best = i;
        return best;
    }

    /** Metres along the line's stops from stop i to stop j, going by step. */
    private static double along(JsonNode line, int i, int j, int step) {
        double m = 0;
        for (int k = i; k != j; k += step) m += Http.metres(lat(line, k), lng(line, k), lat(line, k + step), lng(line, k + step));
        return m;
    }

    private static double along(List<double[]> points) {
        double m = 0;
        for (int k = 1; k < points.size(); k++) m += Http.metres(points.get(k - 1)[0], points.get(k - 1)[1], points.get(k)[0], points.get(k)[1]);
        return m;
    }

    /** Seconds rounded to whole minutes. */
    private static long minutes(double seconds) { return Math.round(seconds / 60) * 60; }

    private static double lat(JsonNode line, int i) { return line.get("stops").get(i).get("lat").asDouble(); }

    private static double lng(JsonNode line, int i) { return line.get("stops").get(i).get("lng").asDouble(); }
}
