/*
 * Covers logging in from two entry points against accounts made fresh on the replacement server.
 * The first test follows the Your511 button through the trips screen to the login screen. A wrong
 * password there brings up the refusal dialog and leaves the user logged out, and then the right
 * password finishes the screen. The second test uses settings' Log in entry and the
 * forgot-password dialog, once with an unknown address and once with a real one.
 * AccountsSupport.start clears the shared accounts controller first, so no login carries over from
 * an earlier test.
 */
package crc.carsapp.modules.publicAccounts;

import static crc.carsapp.modules.publicAccounts.AccountsSupport.controller;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.dialog;
import static crc.carsapp.TestHost.open;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.openSettings;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.tap;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.userTrips.UserTripsActivity;
import crc.publicaccountskit.models.PublicAccount;

/** J18 log in: from the Your511 button (not logged in) to the login screen; a wrong password is refused, the right one logs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule public TestHost host = new TestHost();

    @Test
    public void your511ButtonLeadsToLoginWhichRefusesAWrongPasswordAndLogsIn() {
        // The account exists on the server before the app starts, and each call to newAccount
        // gives a different email, so accounts from other tests never collide.
        String email = AccountsSupport.newAccount("Ann", "Lee", "secret1");
        RootActivity root = AccountsSupport.start(host);
        root.findViewById(R.id.your511_button).performClick();
        TestHost.settle();
        // Each hop is opened by hand from the intent its screen recorded: root to trips, and
        // trips, with no one logged in, to login.
        UserTripsActivity trips = open(UserTripsActivity.class, shadowOf(root).getNextStartedActivityForResult().intent);
        PublicAccountsLoginActivity login = open(PublicAccountsLoginActivity.class, shadowOf(trips).getNextStartedActivityForResult().intent);

        login.findViewById(R.id.login_flow_button).performClick();
        type(login, R.id.public_account_account_name_text_view, email);
        // The label of this one button follows the password field: while it is empty the button
        // reads "Forgot password?", and once there is text it reads "Log in".
        Button go = (Button) login.findViewById(R.id.public_account_login_or_forgot_button);
        assertEquals("Forgot password?", go.getText().toString());
        type(login, R.id.public_account_account_password_text_view, "wrong1");
        assertEquals("Log in", go.getText().toString());
        go.performClick();
        // dialog() waits until the refusal message is shown, and pressing the positive button
        // dismisses it while the login screen stays open.
        AccountsSupport.press(dialog(login.getString(R.string.public_accounts_unable_to_login_message)), DialogInterface.BUTTON_POSITIVE);
        assertFalse(login.isFinishing());
        assertFalse(controller().isLoggedIn(controller().getPublicAccount()));

        type(login, R.id.public_account_account_password_text_view, "secret1");
        go.performClick();
        // Login answers asynchronously, so await polls until the login screen finishes before the
        // controller is asked about the account.
        TestHost.await("login", login::isFinishing);
        PublicAccount account = controller().getPublicAccount();
        assertTrue(controller().isLoggedIn(account));
        assertEquals("Ann Lee", account.getFullName());
        assertEquals(email, account.getEmail());
    }

    /** Forgot password: an empty password turns the button into "Forgot"; the request is sent and told, the screen stays; an unknown email shows the server's error. */
    @Test
    public void forgotPasswordSendsTheRequestAndSaysSo() {
        String email = AccountsSupport.newAccount("Bo", "Day", "secret1");
        RootActivity root = AccountsSupport.start(host);
        PublicAccountsLoginActivity login = open(PublicAccountsLoginActivity.class, tap(openSettings(root), "Log in"));
        login.findViewById(R.id.login_flow_button).performClick();

        // The password field stays empty, so each click of the button opens the forgot-password
        // entry dialog: first for an address with no account, then for the real one.
        for (String who : new String[]{"nobody@example.org", email}) {
            login.findViewById(R.id.public_account_login_or_forgot_button).performClick();
            TestHost.settle();
            AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Send link", entry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            ((EditText) entry.findViewById(R.id.data_entry_dialog_fragment_edit_text)).setText(who);
            AccountsSupport.press(entry, DialogInterface.BUTTON_POSITIVE);
            // A reference comparison works here because the array holds the email variable itself;
            // for the unknown address, the error text is the server's own message.
            AccountsSupport.ok(who == email ? login.getString(R.string.publicaccounts_forgot_password_message) : "No account uses that email address");
        }
        assertFalse(login.isFinishing());
        assertFalse(controller().isLoggedIn(controller().getPublicAccount()));
    }
}
