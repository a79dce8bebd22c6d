/*
 * Runs the sign-up path from settings' "Log in" on a local screen. An account name enables Next,
 * and the create-account form is checked field by field as the save button turns on and off.
 * Saving loads the terms-of-use page, and agreeing creates a PENDING account on the server and
 * logs in. A second test uses an email that is already registered, so the server refuses it and
 * the form keeps what was typed.
 */
package crc.carsapp.modules.publicAccounts;

import static crc.carsapp.modules.publicAccounts.AccountsSupport.controller;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.dialog;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.headerButton;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.ok;
import static crc.carsapp.TestHost.open;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.openSettings;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.tap;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.settings.SettingsActivity;

/** J19 sign up: the new-account form checks its fields, the terms of use are shown, agreeing creates the account and logs in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * The rule supplies the screen host that AccountsSupport.start uses.
     */
    @Rule public TestHost host = new TestHost();

    /** From settings' "Log in" to the filled-in new-account form. */
    private static PublicAccountsLoginActivity fillForm(RootActivity root, String email) {
        PublicAccountsLoginActivity login = open(PublicAccountsLoginActivity.class, tap(openSettings(root), "Log in"));
        View next = login.findViewById(R.id.new_public_account_next_button);
        // Next stays disabled until an account name has been typed.
        assertFalse(next.isEnabled());
        type(login, R.id.public_account_account_name_text_view, email);
        next.performClick();
        TestHost.settle();
        // The email typed on the first form is carried over into the create-account form.
        assertEquals(email, ((android.widget.EditText) login.findViewById(R.id.public_account_create_account_email)).getText().toString());
        type(login, R.id.public_account_create_account_first_name, "Cy");
        type(login, R.id.public_account_create_account_last_name, "Fox");
        // "pw1" is three characters on purpose: the main test checks that save stays off with it,
        // and the other test replaces it.
        type(login, R.id.public_account_create_account_password, "pw1");
        type(login, R.id.public_account_create_account_confirm_password, "pw1");
        return login;
    }

    /**
     * On the terms page the header save button acts as Agree, and its confirmation detail is
     * checked before the account request goes out.
     */
    private static void agree(PublicAccountsLoginActivity login) {
        headerButton(login, R.id.your511_save_button).performClick();
        TestHost.settle();
        ok(login.getString(R.string.publicaccounts_terms_of_use_agree_confirmation_detail));
    }

    @Test
    public void formChecksThenTermsOfUseThenAgreeCreatesTheAccountAndLogsIn() throws Exception {
        RootActivity root = AccountsSupport.start(host);
        String email = "cy.fox." + System.nanoTime() + "@example.org";
        PublicAccountsLoginActivity login = fillForm(root, email);
        View save = headerButton(login, R.id.your511_save_button);
        // Validation order as traced: a password of 3 characters keeps save off, "pw12" with a
        // different confirmation keeps it off, and matching values turn it on.
        assertFalse("3 characters are too short", save.isEnabled());
        type(login, R.id.public_account_create_account_password, "pw12");
        assertFalse("the two passwords differ", save.isEnabled());
        type(login, R.id.public_account_create_account_confirm_password, "pw12");
        assertTrue(save.isEnabled());
        // A value without a domain fails the email check even though both passwords match.
        type(login, R.id.public_account_create_account_email, "cy.fox");
        assertFalse("not an email address", save.isEnabled());
        type(login, R.id.public_account_create_account_email, email);
        save.performClick();
        TestHost.settle();

        WebView terms = (WebView) login.findViewById(R.id.terms_of_use_webview);
        // The shadow records the URL the web view was last asked to load.
        String url = shadowOf(terms).getLastLoadedUrl();
        assertEquals(login.getString(R.string.your511_termsofuseurl), url);
        assertNotNull(login.getAssets().open(url.substring("file:///android_asset/".length())));
        // The same header button is relabelled "Agree" once the terms page shows.
        assertEquals("Agree", ((android.widget.Button) headerButton(login, R.id.your511_save_button)).getText().toString());

        agree(login);
        ok("An activation link has been sent to " + email);
        assertTrue(login.isFinishing());
        assertTrue(controller().isLoggedIn(controller().getPublicAccount()));
        // The full name joins the first and last names typed, with a space between them.
        assertEquals("Cy Fox", controller().getPublicAccount().getFullName());
        JsonNode account = AccountsSupport.account(email);
        assertEquals("Cy", account.get("firstName").asText());
        // The status stays PENDING because the activation link has not been followed.
        assertEquals("PENDING", account.get("accountStatus").asText());

        // Logged in, settings lead to my info, whose privacy policy shows its page.
        SettingsActivity settings = openSettings(root);
        PublicAccountsMyInfoActivity info = open(PublicAccountsMyInfoActivity.class, tap(settings, "My info"));
        info.findViewById(R.id.public_account_privacy_policy_button).performClick();
        TestHost.settle();
        String privacy = shadowOf((WebView) info.findViewById(R.id.privacy_policy_webview)).getLastLoadedUrl();
        assertEquals(info.getString(R.string.your511_privacypolicyurl), privacy);
        assertNotNull(info.getAssets().open(privacy.substring("file:///android_asset/".length())));
    }

    /** An email already in use: the server's error is shown and the form comes back with what was typed. */
    @Test
    public void emailInUseShowsTheServersErrorAndReturnsToTheForm() {
        // newAccount registers this email first, so creating it again must be refused by the
        // server.
        String email = AccountsSupport.newAccount("Di", "Gu", "secret1");
        RootActivity root = AccountsSupport.start(host);
        PublicAccountsLoginActivity login = fillForm(root, email);
        // A 4-character password with a matching confirmation lets the form pass, so only the
        // server can refuse the account.
        type(login, R.id.public_account_create_account_password, "pw12");
        type(login, R.id.public_account_create_account_confirm_password, "pw12");
        headerButton(login, R.id.your511_save_button).performClick();
        TestHost.settle();
        agree(login);
        dialog("An account already uses that email address");
        assertFalse(login.isFinishing());
        // The last name typed earlier is still in the field, which shows the form came back with
        // what was typed.
        assertEquals("Fox", ((android.widget.EditText) login.findViewById(R.id.public_account_create_account_last_name)).getText().toString());
        assertFalse(controller().isLoggedIn(controller().getPublicAccount()));
    }
}
