// Stand-in for the app's back-end EVENT FEEDBACK API (eventfeedback_api_base = /eventfeedback): the feedback tree and summary
// formats of stubs/data/feedback.json, feedback submissions (JSON text, or audio as its own request) kept per event, and the
// summary counting them.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FeedbackApi {
    private static JsonNode data;
    private static final Map<String, List<ObjectNode>> SUBMISSIONS = new LinkedHashMap<>();

    private FeedbackApi() { }

    static void register(HttpServer server) {
        Http.context(server, "/eventfeedback", (x, path) -> {
            if (Http.is(x, path, "GET", "config", "feedbackSummaryFormats")) {
                Http.ok(x, Http.obj("formats", data().get("summaryFormats")));
            } else if (Http.is(x, path, "GET", "eventReports", "*", "feedbackTree")) {
                String id = event(path.get(1));
                Http.ok(x, Http.obj("id", "tree-" + id, "situationId", id, "nodes", data().get("tree")));
            } else if (Http.is(x, path, "GET", "eventReports", "*", "feedbackSummary")) {
                Http.ok(x, summary(event(path.get(1))));
            } else if (Http.is(x, path, "POST", "eventReports", "*", "feedback")) {
                String id = event(path.get(1)), type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
                ObjectNode stored;
                if (type.startsWith("audio/")) {
                    // audio: ?responseId=<node id>, the recording as the body
                    String node = Http.query(x).get("responseId");
                    byte[] audio = Http.bytes(x);
                    if (node == null || prompt(data().get("tree"), node) == null) throw Http.fail(400, "Unknown feedback item", String.valueOf(node));
                    if (audio.length == 0) throw Http.fail(400, "Empty recording");
                    stored = Http.obj("feedbackNodeId", node, "audioBytes", audio.length, "audioType", type);
                } else {
                    // JSON: {feedbackNodeId, userText, new}
                    JsonNode b = Http.body(x);
                    String node = b.path("feedbackNodeId").asText("");
                    JsonNode tree = find(data().get("tree"), node);
                    if (tree == null) throw Http.fail(400, "Unknown feedback item", node);
                    String text = b.path("userText").asText("").isEmpty() ? null : b.get("userText").asText();
                    if (text != null && !tree.path("allowUserText").asBoolean()) throw Http.fail(400, "This feedback item takes no text", node);
                    stored = Http.obj("feedbackNodeId", node, "userText", text);
                }
                stored.put("id", Http.newId("fb")).put("situationId", id).put("received", Http.now());
                synchronized (SUBMISSIONS) { SUBMISSIONS.computeIfAbsent(id, k -> new ArrayList<>()).add(stored); }
                Http.json(x, 201, stored);
            } else throw Http.notFound(x);
        });
    }

    private static synchronized JsonNode data() {
        if (data == null) data = Http.data("feedback.json");
        return data;
    }

    /** The event's id when the events API knows it, else a 404. */
    private static String event(String id) {
        for (JsonNode e : EventsApi.events()) if (e.get("id").asText().equals(id)) return id;
        throw Http.fail(404, "No such event", id);
    }

    private static JsonNode find(JsonNode nodes, String id) {
        for (JsonNode n : nodes) {
            if (n.get("id").asText().equals(id)) return n;
            JsonNode c = find(n.path("childNodes"), id);
            if (c != null) return c;
        }
        return null;
    }

    private static String prompt(JsonNode nodes, String id) { JsonNode n = find(nodes, id); return n == null ? null : n.get("prompt").asText(); }

    /** The submissions stored for an event (copies). */
    public static List<ObjectNode> submissions(String eventId) {
        List<ObjectNode> out = new ArrayList<>();
        synchronized (SUBMISSIONS) { for (ObjectNode s : SUBMISSIONS.getOrDefault(eventId, List.of())) out.add(s.deepCopy()); }
        return out;
    }

    /** {situationId, totalCount, responseSummaries: [{responseId, prompt, totalCount}]} counted from the stored submissions. */
    static ObjectNode summary(String eventId) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        List<ObjectNode> subs = submissions(eventId);
        for (ObjectNode s : subs) counts.merge(s.get("feedbackNodeId").asText(), 1, Integer::sum);
        ArrayNode parts = Http.JSON.createArrayNode();
        counts.forEach((node, n) -> parts.add(Http.obj("responseId", node, "prompt", prompt(data().get("tree"), node), "totalCount", n)));
        return Http.obj("situationId", eventId, "totalCount", subs.size(), "responseSummaries", parts);
    }
}
