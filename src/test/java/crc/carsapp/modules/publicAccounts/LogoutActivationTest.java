/*
 * Tests two account flows against the server the tests talk to. One logs in, logs out from the
 * settings list and checks that the stored token and the account rows are gone. The other opens an
 * account-activation link and checks the account's status on the server. Each activation test
 * clears the shared accounts controller before launching, so the launched screen does not start
 * from the controller left over from account creation.
 */
package crc.carsapp.modules.publicAccounts;

import static crc.carsapp.modules.publicAccounts.AccountsSupport.controller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.modules.settings.SettingsActivity;
import crc.carsapp.util.AppModuleConfigurator;

/** J22 log out (settings) clears the login; the activation link opens the map screen, activates the account and says so. */
@RunWith(RobolectricTestRunner.class)
public class LogoutActivationTest {
    /**
     * The rule supplies the screen host; the activation tests launch through it and then read
     * host.activity.
     */
    @Rule public TestHost host = new TestHost();

    @Test
    public void logOutClearsTheLogin() {
        // The account is created with password "secret1", and the login on the next line must use
        // that same password.
        String email = AccountsSupport.newAccount("Kim", "Lu", "secret1");
        SettingsActivity settings = AccountsSupport.logIn(AccountsSupport.start(host), email, "secret1");
        // Pending work is settled before the list is read, so the rows read below reflect the
        // logged-in state.
        TestHost.settle();
        // Row 0 is skipped and rows 1 to 3 are taken; once logged in, those three rows stand where
        // "Log in" would be.
        assertEquals(List.of("My info", "Text alerts", "Log out"), AccountsSupport.shown(settings).subList(1, 4));

        AccountsSupport.tap(settings, "Log out");
        // The newest dialog is the confirmation opened by tapping "Log out", and its positive
        // button confirms the logout.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        AccountsSupport.press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertFalse(controller().isLoggedIn(controller().getPublicAccount()));
        // The token is removed from the default shared preferences and not just reset, so contains
        // must be false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).contains("PublicAcctsAuthToken"));
        // Row 1 goes back to "Log in" once the list is rebuilt after the logout.
        assertEquals("Log in", AccountsSupport.shown(settings).get(1));
        assertFalse(AccountsSupport.shown(settings).contains("Log out"));
        assertTrue(AccountsSupport.shown(settings).contains("Version 4.1.0 (16-04-25 11:34)")); // the rebuilt list keeps the version
    }

    private static Intent link(String accountId, String token) {
        String host = RuntimeEnvironment.getApplication().getString(R.string.account_activation_scheme);
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + host + "/?accountId=" + accountId + "&activationToken=" + token));
    }

    /**
     * Reads the server's id for the account as text, which is the form the link's query needs.
     */
    private static String accountId(String email) {
        return AccountsSupport.account(email).get("id").asText();
    }

    @Test
    public void activationLinkActivatesTheAccountAndSaysSo() {
        String email = AccountsSupport.newAccount("Lee", "Mo", "secret1");
        // A new account starts out PENDING, so the ACTIVE check at the end shows that the link
        // changed it.
        assertEquals("PENDING", AccountsSupport.account(email).get("accountStatus").asText());
        // Setting the static controller to null makes the launch build its controller from the
        // link rather than reuse the one the account setup used.
        ReflectionHelpers.setStaticField(AppModuleConfigurator.class, "SHARED_PUBLIC_ACCOUNTS_CONTROLLER", null);
        host.launch(link(accountId(email), AccountsSupport.activationToken(email)));
        AccountsSupport.ok(host.activity.getString(R.string.your511_account_activation_successful_message));
        assertEquals("ACTIVE", AccountsSupport.account(email).get("accountStatus").asText());
    }

    /** A link whose token the server does not know: its error is shown and the account stays pending. */
    @Test
    public void activationLinkWithAWrongTokenShowsTheServersError() {
        String email = AccountsSupport.newAccount("Max", "No", "secret1");
        ReflectionHelpers.setStaticField(AppModuleConfigurator.class, "SHARED_PUBLIC_ACCOUNTS_CONTROLLER", null);
        host.launch(link(accountId(email), "not-the-token"));
        AccountsSupport.ok("Unable to activate the account");
        assertEquals("PENDING", AccountsSupport.account(email).get("accountStatus").asText());
        // The button still shows after the error, so the launched screen stays up after activation
        // fails.
        assertTrue(host.activity.findViewById(R.id.your511_button).isShown());
    }
}
