// Stand-in for the app's back-end USER TRIPS calls (crc.usertripskit's UserTripsController and UserTripCollection, under
// tgpublicaccounts_api_base + /accounts/{id}/trips): an account's trips with their legs and start/end waypoints as sent,
// and one alert schedule per trip (embedded when asked with embed=alertSchedule). Kept in memory on the AccountsApi account.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class TripsApi {
    private static final List<String> DAYS = List.of("MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY");
    private static final List<String> MODES = List.of("DRIVING", "TRANSIT", "BICYCLING", "WALKING");
    private static int lastId = 500;

    private TripsApi() { }

    static void register(HttpServer server) { AccountsApi.mount("trips", TripsApi::handle); }

    /** path = [accounts, {id}, trips, ...]; AccountsApi has checked the token of account {id}. */
    private static void handle(HttpExchange x, List<String> path) throws Exception {
        AccountsApi.Account a = AccountsApi.accountById(Integer.parseInt(path.get(1)));
        List<String> embed = Http.csv(Http.query(x).get("embed"));
        boolean withSchedule = embed != null && embed.contains("alertSchedule");
        if (on(x, path, "GET", "trips")) {
            a.trips.sort(Comparator.comparingInt(t -> t.path("userOrdinal").asInt()));
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode t : a.trips) out.add(view(t, withSchedule));
            Http.ok(x, out);
        } else if (on(x, path, "POST", "trips")) {
            ObjectNode t = trip(Http.body(x));
            t.put("id", ++lastId);
            a.trips.add(t);
            Http.json(x, 201, view(t, withSchedule));
        } else if (path.size() < 4) throw Http.notFound(x);
        else {
            ObjectNode t = null;
            for (ObjectNode each : a.trips) if (each.get("id").asText().equals(path.get(3))) t = each;
            if (t == null) throw Http.fail(404, "No such trip", path.get(3));
            JsonNode schedule = t.path("embedded").path("alertSchedule");
            if (on(x, path, "PUT", "trips", "*")) {
                ObjectNode n = trip(Http.body(x));
                n.put("id", t.get("id").asInt());
                if (!schedule.isMissingNode()) n.set("embedded", t.get("embedded"));
                a.trips.set(a.trips.indexOf(t), n);
                Http.ok(x, view(n, withSchedule));
            } else if (on(x, path, "DELETE", "trips", "*")) {
                a.trips.remove(t);
                Http.send(x, 204, "application/json", new byte[0]);
            } else if (on(x, path, "POST", "trips", "*", "alertSchedules")) {
                if (!schedule.isMissingNode()) throw Http.fail(409, "This trip already has an alert schedule", schedule.path("id").asText());
                t.set("embedded", Http.obj("alertSchedule", schedule(Http.body(x), ++lastId)));
                Http.json(x, 201, t.get("embedded").get("alertSchedule"));
            } else if (path.size() == 6 && !schedule.path("id").asText().equals(path.get(5))) {
                throw Http.fail(404, "No such alert schedule", path.get(5));
            } else if (on(x, path, "PUT", "trips", "*", "alertSchedules", "*")) {
                t.set("embedded", Http.obj("alertSchedule", schedule(Http.body(x), schedule.get("id").asInt())));
                Http.ok(x, t.get("embedded").get("alertSchedule"));
            } else if (on(x, path, "DELETE", "trips", "*", "alertSchedules", "*")) {
                t.remove("embedded");
                Http.send(x, 204, "application/json", new byte[0]);
            } else throw Http.notFound(x);
        }
    }

    /** This method and accounts/{id}/ followed by these segments. */
    private static boolean on(HttpExchange x, List<String> path, String method, String... segs) {
        String[] full = new String[segs.length + 2];
        full[0] = "accounts"; full[1] = "*";
        System.arraycopy(segs, 0, full, 2, segs.length);
        return method.equals(x.getRequestMethod()) && Http.is(x, path, method, full);
    }

    /** A trip as sent, checked: a name, a known travel mode, legs each with start and end waypoints. */
    private static ObjectNode trip(JsonNode b) {
        if (!b.isObject() || b.path("name").asText().isBlank()) throw Http.fail(400, "Enter a name for the trip");
        if (!MODES.contains(b.path("travelMode").asText())) throw Http.fail(400, "Unknown travel mode", b.path("travelMode").asText());
        if (!b.path("legs").isArray() || b.path("legs").isEmpty()) throw Http.fail(400, "A trip needs a route", "No legs were sent.");
        for (JsonNode leg : b.get("legs"))
            for (String end : new String[]{"startWayPoint", "endWayPoint"})
                if (!leg.path(end).path("lat").isNumber() || !leg.path(end).path("lon").isNumber()) throw Http.fail(400, "A leg lacks its " + end);
        ObjectNode t = b.deepCopy();
        t.remove("embedded");
        return t;
    }

    /** An alert schedule as sent, checked (known days, 0 <= start < end <= 24 h in ms after midnight), with its id. */
    private static ObjectNode schedule(JsonNode b, int id) {
        for (JsonNode d : b.path("daysOfWeek")) if (!DAYS.contains(d.asText())) throw Http.fail(400, "Unknown day", d.asText());
        long start = b.path("alertingTimeInterval").path("startMillis").asLong(-1), end = b.path("alertingTimeInterval").path("endMillis").asLong(-1);
        if (start < 0 || end <= start || end > 86_400_000L) throw Http.fail(400, "The alerts must end after they start, within one day");
        ObjectNode s = b.deepCopy();
        s.put("id", id);
        s.put("lastUpdated", Http.now());
        return s;
    }

    private static ObjectNode view(ObjectNode t, boolean withSchedule) {
        ObjectNode v = t.deepCopy();
        if (!withSchedule) v.remove("embedded");
        return v;
    }

    /** For tests: the trips the server keeps for the account with this email, schedules embedded (empty when none). */
    public static List<ObjectNode> trips(String email) {
        synchronized (AccountsApi.LOCK) {
            List<ObjectNode> out = new ArrayList<>();
            ObjectNode acc = AccountsApi.account(email);
            if (acc != null) for (ObjectNode t : AccountsApi.accountById(acc.get("id").asInt()).trips) out.add(view(t, true));
            return out;
        }
    }
}
