// Stand-in for the app's back-end PUBLIC ACCOUNTS API (tgpublicaccounts_api_base = /publicaccounts), as
// crc.publicaccountskit's controller calls it: accounts (pending until activated), auth tokens, account settings, SMS
// verification, mobile carriers (its /version: ReplacementServer). Kept in memory; sub-resources of an account (trips) are mounted by other APIs.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class AccountsApi {
    static final Object LOCK = new Object();
    private static final Map<Integer, Account> ACCOUNTS = new HashMap<>();
    private static final Map<String, Object[]> TOKENS = new HashMap<>(); // token id -> {Account, expiry ms}
    private static final Map<String, Http.Handler> SUBS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int[] THRESHOLDS = {1, 3, 5, 10};
    private static final Object[][] CARRIERS = {{1, "AT&T", "@txt.att.net"}, {2, "Verizon", "@vtext.com"}, {3, "T-Mobile", "@tmomail.net"},
        {4, "Sprint", "@messaging.sprintpcs.com"}, {5, "U.S. Cellular", "@email.uscc.net"}};
    private static int lastId = 100;

    private AccountsApi() { }

    /** One account as the server keeps it; trips (TripsApi) hang on it and go with it. */
    static final class Account {
        final int id; final long created = Http.now();
        String email, password, first, last, status = "PENDING", activation = UUID.randomUUID().toString();
        boolean sms, statewide; int threshold = 10, carrier = -999, pendingCarrier; String phone = "", pendingPhone, code;
        long lastLogin;
        final List<ObjectNode> trips = new ArrayList<>();
        Account(int id) { this.id = id; }

        ObjectNode alerts() {
            return Http.obj("smsAlertEnabled", sms, "phoneNumber", phone, "statewideEmergencyAlertsEnabled", statewide, "mobileCarrierId", carrier, "priorityThreshold", threshold);
        }

        ObjectNode json() {
            return Http.obj("id", id, "userId", email, "accountStatus", status, "firstName", first, "lastName", last, "email", email,
                "creationDate", created, "lastLogin", lastLogin, "alertSettings", alerts());
        }
    }

    static void register(HttpServer server) {
        Http.context(server, "/publicaccounts", (x, path) -> { synchronized (LOCK) { handle(x, path, Http.query(x)); } });
    }

    /** Lets another API answer accounts/{id}/{name}/... once the caller's token is checked (TripsApi mounts "trips"). */
    static void mount(String name, Http.Handler handler) { synchronized (LOCK) { SUBS.put(name, handler); } }

    private static void handle(HttpExchange x, List<String> path, Map<String, String> q) throws Exception {
        if (Http.is(x, path, "GET", "mobileCarriers")) {
            List<ObjectNode> out = new ArrayList<>();
            for (Object[] c : CARRIERS) out.add(Http.obj("id", c[0], "name", c[1], "smsEmailTemplate", "{number}" + c[2], "messageLengthLimit", 160));
            Http.ok(x, out);
        } else if (Http.is(x, path, "POST", "authTokens")) {
            // {userId, password, lifespan{time, units}} -> {id, accountId, createdMillis, lifespan}
            JsonNode b = Http.body(x);
            Account a = byEmail(b.path("userId").asText());
            // 403, not 401: for a POST with a body (fixed-length streaming) the JDK's HttpURLConnection drops a 401's error body,
            // and the app's NetworkingHelper then fails on the null error stream; the app reads no status here
            if (a == null || !a.password.equals(b.path("password").asText())) throw Http.fail(403, "Unable to log in", "The email address or password is not correct.");
            a.lastLogin = Http.now();
            Http.ok(x, token(a, b.path("lifespan")));
        } else if (Http.is(x, path, "POST", "accounts", "createAccountAndLogin")) {
            // {userId, firstName, lastName, email, password} -> {userAccount, authToken}
            JsonNode b = Http.body(x);
            String email = b.path("email").asText(b.path("userId").asText()).trim();
            checkEmail(email, null);
            checkPassword(b.path("password").asText());
            Account a = new Account(++lastId);
            a.email = email; a.password = b.path("password").asText();
            name(a, b);
            ACCOUNTS.put(a.id, a);
            a.lastLogin = Http.now();
            Http.json(x, 201, Http.obj("userAccount", a.json(), "authToken", token(a, b.path("lifespan"))));
        } else if (Http.is(x, path, "POST", "accounts", "password", "requestReset")) {
            Account a = byEmail(q.getOrDefault("userId", ""));
            if (a == null) throw Http.fail(404, "No account uses that email address", q.get("userId"));
            // a real server would mail a reset link here
            Http.send(x, 204, "application/json", new byte[0]);
        } else if (path.size() >= 2 && "accounts".equals(path.get(0))) {
            account(x, path, q);
        } else throw Http.notFound(x);
    }

    /** accounts/{id}[/...]: calls with a token, plus the ones the app makes with the password or activation token instead. */
    private static void account(HttpExchange x, List<String> path, Map<String, String> q) throws Exception {
        Account a;
        try { a = ACCOUNTS.get(Integer.parseInt(path.get(1))); } catch (NumberFormatException e) { a = null; }
        if (a == null) throw Http.fail(404, "No such account", path.get(1));
        if ("DELETE".equals(x.getRequestMethod()) && Http.is(x, path, "DELETE", "accounts", "*")) {
            if (!a.password.equals(q.get("password"))) throw Http.fail(401, "Unable to delete the account", "The password is not correct.");
            ACCOUNTS.remove(a.id);
            final Account gone = a;
            TOKENS.values().removeIf(t -> t[0] == gone);
            Http.send(x, 204, "application/json", new byte[0]);
        } else if (Http.is(x, path, "POST", "accounts", "*", "activate")) {
            if (!a.activation.equals(q.get("activationToken"))) throw Http.fail(400, "Unable to activate the account", "The activation link is not valid.");
            a.status = "ACTIVE";
            Http.ok(x, true);
        } else if (Http.is(x, path, "POST", "accounts", "*", "settings", "password", "change")) {
            if (!a.password.equals(q.get("oldPassword"))) throw Http.fail(401, "Unable to change the password", "The current password is not correct.");
            checkPassword(q.getOrDefault("newPassword", ""));
            a.password = q.get("newPassword");
            Http.ok(x, a.json());
        } else {
            auth(q, a);
            if (Http.is(x, path, "GET", "accounts", "*")) Http.ok(x, a.json());
            else if (Http.is(x, path, "PUT", "accounts", "*", "settings", "basic")) {
                name(a, Http.body(x));
                Http.ok(x, a.json());
            } else if (Http.is(x, path, "POST", "accounts", "*", "settings", "email", "change")) {
                String email = Http.body(x).path("email").asText().trim();
                checkEmail(email, a);
                a.email = email;
                Http.ok(x, a.json());
            } else if (Http.is(x, path, "PUT", "accounts", "*", "settings", "alertd")) { // "alertd" as the app writes it
                JsonNode b = Http.body(x);
                int t = b.path("priorityThreshold").asInt(a.threshold);
                boolean known = false;
                for (int v : THRESHOLDS) known |= v == t;
                if (!known) throw Http.fail(400, "Unknown alert level", String.valueOf(t));
                a.threshold = t;
                a.sms = b.path("smsAlertEnabled").asBoolean(a.sms);
                a.statewide = b.path("statewideEmergencyAlertsEnabled").asBoolean(a.statewide);
                Http.ok(x, a.alerts());
            } else if (Http.is(x, path, "POST", "accounts", "*", "settings", "sms", "change")) {
                // {phoneNumber, mobileCarrierId}: keeps them pending and makes the code a text message would carry
                JsonNode b = Http.body(x);
                String phone = b.path("phoneNumber").asText();
                int carrier = b.path("mobileCarrierId").asInt(-999);
                if (!phone.matches("[0-9]{10}")) throw Http.fail(400, "Invalid mobile number", "Enter the 10 digits of the number.");
                boolean known = false;
                for (Object[] c : CARRIERS) known |= (int) c[0] == carrier;
                if (!known) throw Http.fail(400, "Choose a mobile carrier", String.valueOf(carrier));
                a.pendingPhone = phone; a.pendingCarrier = carrier;
                a.code = String.format("%06d", RANDOM.nextInt(1_000_000));
                Http.ok(x, Http.obj("phoneNumber", phone, "mobileCarrierId", carrier));
            } else if (Http.is(x, path, "POST", "accounts", "*", "settings", "sms", "verify")) {
                if (a.code == null) throw Http.fail(400, "No verification code was sent", "Request a code first.");
                if (!a.code.equals(q.get("verificationCode"))) throw Http.fail(400, "Verification failed", "The code is not correct.");
                a.phone = a.pendingPhone; a.carrier = a.pendingCarrier; a.code = null; a.pendingPhone = null;
                Http.ok(x, a.alerts());
            } else if (path.size() >= 3 && SUBS.containsKey(path.get(2))) SUBS.get(path.get(2)).handle(x, path);
            else throw Http.notFound(x);
        }
    }

    /** The caller's authTokenId must be a live token of this account. */
    private static void auth(Map<String, String> q, Account a) {
        Object[] t = TOKENS.get(q.get("authTokenId"));
        if (t != null && (long) t[1] < Http.now()) TOKENS.remove(q.get("authTokenId"));
        if (t == null || (long) t[1] < Http.now()) throw Http.fail(401, "Not logged in", "Your session has ended. Please log in again.");
        if (t[0] != a) throw Http.fail(403, "Not allowed", "This account belongs to another user.");
    }

    private static ObjectNode token(Account a, JsonNode lifespan) {
        long time = lifespan.path("time").asLong(365);
        TimeUnit unit;
        try { unit = TimeUnit.valueOf(lifespan.path("units").asText("DAYS")); } catch (IllegalArgumentException e) { throw Http.fail(400, "Bad lifespan units", lifespan.path("units").asText()); }
        String id = UUID.randomUUID().toString();
        long now = Http.now();
        TOKENS.put(id, new Object[]{a, now + unit.toMillis(time)});
        return Http.obj("id", id, "accountId", a.id, "createdMillis", now, "lifespan", Http.obj("time", time, "units", unit.name()));
    }

    private static Account byEmail(String email) {
        for (Account a : ACCOUNTS.values()) if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private static void name(Account a, JsonNode b) {
        String first = b.path("firstName").asText().trim(), last = b.path("lastName").asText().trim();
        if (first.isEmpty() || last.isEmpty()) throw Http.fail(400, "Enter a first and a last name");
        a.first = first; a.last = last;
    }

    private static void checkEmail(String email, Account self) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw Http.fail(400, "Invalid email address", email);
        Account other = byEmail(email);
        if (other != null && other != self) throw Http.fail(409, "An account already uses that email address", email);
    }

    private static void checkPassword(String password) {
        if (password.length() < 4) throw Http.fail(400, "Password too short", "Use at least 4 characters.");
    }

    // ---- for tests: what the server would have sent by mail or text message ----

    /** The activation token of the account with this email (the link carries it with the account id), or null. */
    public static String activationToken(String email) { synchronized (LOCK) { Account a = byEmail(email); return a == null ? null : a.activation; } }

    /** The SMS verification code last made for this account, or null when none is outstanding. */
    public static String smsCode(String email) { synchronized (LOCK) { Account a = byEmail(email); return a == null ? null : a.code; } }

    /** The account with this email as the server answers it (null when there is none). */
    public static ObjectNode account(String email) { synchronized (LOCK) { Account a = byEmail(email); return a == null ? null : a.json(); } }

    static Account accountById(int id) { return ACCOUNTS.get(id); }
}
