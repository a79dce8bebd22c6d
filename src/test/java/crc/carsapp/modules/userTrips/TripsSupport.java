package crc.carsapp.modules.userTrips;

import static crc.carsapp.TestHost.await;
import static crc.carsapp.TestHost.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.publicAccounts.PublicAccountsLoginActivity;
import crc.carsapp.util.AppModuleConfigurator;
import stubserver.ReplacementServer;

/** The trip jobs' way in: an account (and stored trips) on the replacement server, the Your511 button, the login screen. */
final class TripsSupport {
    static final String PASSWORD = "secret1";
    static final ObjectMapper JSON = new ObjectMapper();
    /** email -> {account id, token} of accounts made here, for putting trips on the server. */
    private static final Map<String, String[]> ACCOUNTS = new HashMap<>();
    private static int next;

    private TripsSupport() { }

    /** Starts the app as a passenger with no account or trips controller left from an earlier test (process-wide singletons). */
    static RootActivity start(TestHost host) {
        ReflectionHelpers.setStaticField(AppModuleConfigurator.class, "SHARED_PUBLIC_ACCOUNTS_CONTROLLER", null);
        ReflectionHelpers.setStaticField(AppModuleConfigurator.class, "SHARED_USER_TRIPS_CONTROLLER", null);
        return host.start();
    }

    /** A new account on the server, made as the sign-up call makes it; returns its email. */
    static String newAccount(String first) {
        String email = "trips" + (++next) + "." + System.nanoTime() + "@example.org";
        JsonNode made = call("POST", "/accounts/createAccountAndLogin?appContextId=android", "{\"userId\":\"" + email + "\",\"firstName\":\""
                + first + "\",\"lastName\":\"Traveller\",\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}");
        ACCOUNTS.put(email, new String[]{made.at("/authToken/accountId").asText(), made.at("/authToken/id").asText()});
        return email;
    }

    /** Stores a trip through the points (lat, lon pairs, one leg between each two) for the account; returns its id. */
    static int storeTrip(String email, String name, String mode, double[][] points) {
        ObjectNode trip = JSON.createObjectNode().put("name", name).put("travelMode", mode).put("userOrdinal", ++next);
        ArrayNode legs = trip.putArray("legs");
        for (int i = 0; i + 1 < points.length; i++) {
            ObjectNode leg = legs.addObject().put("legSequence", i);
            leg.set("startWayPoint", waypoint(points[i], "Stop " + (char) ('A' + i)));
            leg.set("endWayPoint", waypoint(points[i + 1], "Stop " + (char) ('B' + i)));
            ArrayNode line = leg.putArray("steps").addObject().put("stepSequence", 0).put("instructions", "Go on")
                    .putObject("lineString").put("type", "LineString").putArray("coordinates");
            line.addArray().add(points[i][1]).add(points[i][0]);
            line.addArray().add(points[i + 1][1]).add(points[i + 1][0]);
        }
        String[] a = ACCOUNTS.get(email);
        return call("POST", "/accounts/" + a[0] + "/trips?authTokenId=" + a[1], trip.toString()).get("id").asInt();
    }

    /** Stores an alert schedule (email, Mondays 7 to 9) on the trip. */
    static void storeSchedule(String email, int tripId) {
        String[] a = ACCOUNTS.get(email);
        call("POST", "/accounts/" + a[0] + "/trips/" + tripId + "/alertSchedules?authTokenId=" + a[1], "{\"active\":true,\"sendEmail\":true,"
                + "\"sendSms\":false,\"daysOfWeek\":[\"MONDAY\"],\"alertingTimeInterval\":{\"startMillis\":25200000,\"endMillis\":32400000}}");
    }

    private static ObjectNode waypoint(double[] p, String address) {
        return JSON.createObjectNode().put("lat", p[0]).put("lon", p[1]).put("address", address).put("major", true);
    }

    private static JsonNode call(String method, String path, String json) {
        ReplacementServer.start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.tgpublicaccounts_api_base) + path).openConnection();
            c.setRequestMethod(method);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) { out.write(json.getBytes(StandardCharsets.UTF_8)); }
            if (c.getResponseCode() >= 400) throw new AssertionError(method + " " + path + " answered " + c.getResponseCode());
            try (InputStream in = c.getInputStream()) { return JSON.readTree(in); }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps Your511 on the map screen, logs in on the login screen it leads to, and returns the trips screen showing the list. */
    static UserTripsActivity openTrips(RootActivity root, String email) {
        root.findViewById(R.id.your511_button).performClick();
        TestHost.settle();
        UserTripsActivity trips = open(UserTripsActivity.class, shadowOf(root).getNextStartedActivityForResult().intent);
        Intent toLogin = shadowOf(trips).getNextStartedActivityForResult().intent;
        PublicAccountsLoginActivity login = open(PublicAccountsLoginActivity.class, toLogin);
        login.findViewById(R.id.login_flow_button).performClick();
        ((EditText) login.findViewById(R.id.public_account_account_name_text_view)).setText(email);
        ((EditText) login.findViewById(R.id.public_account_account_password_text_view)).setText(PASSWORD);
        login.findViewById(R.id.public_account_login_or_forgot_button).performClick();
        await("login", login::isFinishing);
        shadowOf(trips).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        await("trips listed", () -> list(trips) != null && !rows(list(trips)).contains(trips.getString(R.string.your511_user_trip_loading_message)));
        return trips;
    }

    static ListView list(Activity activity) { return (ListView) activity.findViewById(R.id.your511_user_trips_list_view); }

    /** The text of each row's first TextView, as the adapter draws it. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(firstText(list.getAdapter().getView(i, null, list)));
        return out;
    }

    static String firstText(View v) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String t = firstText(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /** Taps row i of the list as a finger would. */
    static void tapRow(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        TestHost.settle();
    }

    /** The visible view showing exactly this text under the root, or null. */
    static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
