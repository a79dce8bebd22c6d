package crc.carsapp.modules.publicAccounts;

import static org.junit.Assert.assertTrue;
import static crc.carsapp.TestHost.await;
import static crc.carsapp.TestHost.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.settings.SettingsActivity;
import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import stubserver.AccountsApi;
import stubserver.ReplacementServer;

/** The account jobs' way in: settings entries, the login screen, dialogs, and accounts made on the replacement server. */
final class AccountsSupport {
    private static int next;

    private AccountsSupport() { }

    /** Starts the app as a passenger with no account controller left from an earlier test (it is a process-wide singleton). */
    static RootActivity start(TestHost host) {
        ReflectionHelpers.setStaticField(AppModuleConfigurator.class, "SHARED_PUBLIC_ACCOUNTS_CONTROLLER", null);
        return host.start();
    }

    static PublicAccountsController controller() {
        return AppModuleConfigurator.getSharedInstance().getPublicAccountsController(RuntimeEnvironment.getApplication());
    }

    static SettingsActivity openSettings(RootActivity root) {
        root.findViewById(R.id.settings_btn).performClick();
        TestHost.settle();
        return open(SettingsActivity.class, shadowOf(root).getNextStartedActivityForResult().intent);
    }

    /** Titles of the settings entries shown. */
    static List<String> shown(SettingsActivity settings) {
        ListView list = list(settings);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle()));
        return out;
    }

    /** Taps the settings entry with this title; returns the activity it started, if any. */
    static Intent tap(SettingsActivity settings, String title) {
        int i = shown(settings).indexOf(title);
        if (i < 0) throw new AssertionError("no entry " + title + " in " + shown(settings));
        ListView list = list(settings);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        TestHost.settle();
        return shadowOf(settings).getNextStartedActivity();
    }

    private static ListView list(SettingsActivity settings) {
        return (ListView) settings.getFragmentManager().findFragmentById(R.id.preferences_fragment_container).getView().findViewById(android.R.id.list);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The Save (or Agree) button of the header the current screen put in the action bar. */
    static android.view.View headerButton(Activity activity, int id) {
        return activity.getActionBar().getCustomView().findViewById(id);
    }

    /** Waits for a shown dialog whose message starts with the text; returns it. */
    static AlertDialog dialog(String message) {
        await("dialog \"" + message + "\"", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith(message);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        TestHost.settle();
    }

    static void ok(String message) { press(dialog(message), DialogInterface.BUTTON_POSITIVE); }

    /** Logs in through settings' "Log in" entry and the login screen; returns the settings screen, refreshed. */
    static SettingsActivity logIn(RootActivity root, String email, String password) {
        SettingsActivity settings = openSettings(root);
        PublicAccountsLoginActivity login = open(PublicAccountsLoginActivity.class, tap(settings, "Log in"));
        login.findViewById(R.id.login_flow_button).performClick();
        type(login, R.id.public_account_account_name_text_view, email);
        type(login, R.id.public_account_account_password_text_view, password);
        login.findViewById(R.id.public_account_login_or_forgot_button).performClick();
        await("login", login::isFinishing);
        assertTrue(controller().isLoggedIn(controller().getPublicAccount()));
        return settings;
    }

    /** A new account made on the server as the sign-up call makes it (pending until activated); returns its email. */
    static String newAccount(String first, String last, String password) {
        String email = "user" + (++next) + "." + System.nanoTime() + "@example.org";
        post("/accounts/createAccountAndLogin?appContextId=android", "{\"userId\":\"" + email + "\",\"firstName\":\"" + first
                + "\",\"lastName\":\"" + last + "\",\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        return email;
    }

    // ---- what the server would have sent by mail or text message, and the account as it keeps it ----

    static String smsCode(String email) { return (String) server("smsCode", email); }

    static String activationToken(String email) { return (String) server("activationToken", email); }

    /** The account as the server keeps it, or null. */
    static JsonNode account(String email) {
        Object json = server("account", email); // a JsonNode of that loader: passed on as text
        try { return json == null ? null : new ObjectMapper().readTree(json.toString()); } catch (java.io.IOException e) { throw new RuntimeException(e); }
    }

    /**
     * Calls AccountsApi's test getter on the copy of the class that runs the server: tests with other shadows run in another
     * Robolectric sandbox (class loader), and the server started in the first one; its HTTP dispatcher thread carries that loader.
     */
    private static Object server(String getter, String email) {
        ReplacementServer.start();
        ClassLoader loader = AccountsApi.class.getClassLoader();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("HTTP-Dispatcher")) loader = t.getContextClassLoader();
        try {
            return Class.forName(AccountsApi.class.getName(), true, loader).getMethod(getter, String.class).invoke(null, email);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** POSTs JSON to the accounts API; returns the answer, or null for an error status. */
    static JsonNode post(String path, String json) {
        ReplacementServer.start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.tgpublicaccounts_api_base) + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) { out.write(json.getBytes(StandardCharsets.UTF_8)); }
            if (c.getResponseCode() >= 400) return null;
            try (InputStream in = c.getInputStream()) { return new ObjectMapper().readTree(in); }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
