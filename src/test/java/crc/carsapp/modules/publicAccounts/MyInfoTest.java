/*
 * Drives the my-info screen against the server for a logged-in account. It renames the account,
 * changes its email (checking the username saved in preferences) and changes its password, each
 * time checking both the screen and the server's record. It then deletes the account: first with
 * the old password, which fails, and then with the new one. A second test checks that asking for a
 * forgotten password from the change-password form leaves that form open.
 */
package crc.carsapp.modules.publicAccounts;

import static crc.carsapp.TestHost.await;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.controller;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.dialog;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.headerButton;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.ok;
import static crc.carsapp.TestHost.open;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.tap;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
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

/** J20 my info: edit the name, the email and the password, then delete the account with its password. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
    @Rule public TestHost host = new TestHost();

    /**
     * The name and email are shown as the labels of buttons, so the label text is what gets
     * compared.
     */
    private static String text(PublicAccountsMyInfoActivity info, int id) {
        return ((Button) info.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the header save, then waits for the edit-name button to reappear, which marks the
     * return from an edit form to the info screen; the label "what" names the wait when it fails.
     */
    private static void save(PublicAccountsMyInfoActivity info, String what) {
        headerButton(info, R.id.your511_save_button).performClick();
        await(what, () -> info.findViewById(R.id.public_account_edit_name_button) != null);
    }

    /**
     * The delete button opens a data-entry dialog. Settling first makes sure that dialog exists
     * before the latest one is taken, then the password is typed and confirmed. The dialog is
     * returned, although both calls here ignore it.
     */
    private static AlertDialog deleteWith(PublicAccountsMyInfoActivity info, String password) {
        info.findViewById(R.id.public_account_delete_account_button).performClick();
        TestHost.settle();
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = entry.findViewById(R.id.data_entry_dialog_fragment_edit_text);
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod); // the password is hidden
        field.setText(password);
        AccountsSupport.press(entry, DialogInterface.BUTTON_POSITIVE);
        return entry;
    }

    @Test
    public void editNameEmailAndPasswordThenDeleteTheAccount() {
        String email = AccountsSupport.newAccount("Ed", "Ng", "secret1");
        // nanoTime makes the address different on each run, so the server has no account with it
        // yet.
        String newEmail = "ed.new." + System.nanoTime() + "@example.org";
        RootActivity root = AccountsSupport.start(host);
        // Logging in leads to settings, tapping "My info" there starts the screen, and open
        // returns it as the info activity.
        PublicAccountsMyInfoActivity info = open(PublicAccountsMyInfoActivity.class, tap(AccountsSupport.logIn(root, email, "secret1"), "My info"));
        assertEquals("Ed Ng", text(info, R.id.public_account_edit_name_button));
        assertEquals(email, text(info, R.id.public_account_edit_email_button));

        info.findViewById(R.id.public_account_edit_name_button).performClick();
        TestHost.settle();
        // Only the first name is retyped, so the shown name becomes "Edna Ng" with the last name
        // kept.
        type(info, R.id.public_account_edit_first_name, "Edna");
        save(info, "name saved");
        assertEquals("Edna Ng", text(info, R.id.public_account_edit_name_button));
        assertEquals("Edna", AccountsSupport.account(email).get("firstName").asText());

        info.findViewById(R.id.public_account_edit_email_button).performClick();
        TestHost.settle();
        type(info, R.id.public_account_edit_email_address, newEmail);
        // The email edit is saved without the save helper because a confirmation message follows
        // instead of a direct return.
        headerButton(info, R.id.your511_save_button).performClick();
        ok(info.getString(R.string.publicaccounts_edit_email_confirmation_message));
        assertEquals(newEmail, text(info, R.id.public_account_edit_email_button));
        // After the change the old address no longer finds the account and the new one does.
        assertNull(AccountsSupport.account(email));
        assertNotNull(AccountsSupport.account(newEmail));
        // The stored username follows the new email, so later logins use it.
        assertEquals(newEmail, info.getSharedPreferences("PublicAcctsPrefsKey", Context.MODE_PRIVATE).getString("PublicAcctsUsername", null));

        info.findViewById(R.id.public_account_change_password_button).performClick();
        TestHost.settle();
        type(info, R.id.public_account_change_password_current_password, "secret1");
        type(info, R.id.public_account_change_password_new_password, "secret2");
        type(info, R.id.public_account_change_password_new_password_again, "secret2");
        save(info, "password changed");
        // A token request with the new password succeeding shows that the server took "secret2".
        assertNotNull(AccountsSupport.post("/authTokens", "{\"userId\":\"" + newEmail + "\",\"password\":\"secret2\"}"));

        // The old password is refused and the account must still exist afterwards.
        deleteWith(info, "secret1");
        dialog("Unable to delete the account");
        assertNotNull(AccountsSupport.account(newEmail));
        deleteWith(info, "secret2");
        // The delete with the right password finishes the screen, and the account is gone from the
        // server.
        await("account deleted", info::isFinishing);
        assertNull(AccountsSupport.account(newEmail));
        assertFalse(controller().isLoggedIn(controller().getPublicAccount()));
    }

    /** Forgot password from the change-password screen sends the request, says so and stays there (it is not a changed password). */
    @Test
    public void forgotPasswordOnTheChangePasswordScreenStaysThere() {
        String email = AccountsSupport.newAccount("Flo", "Ma", "secret1");
        RootActivity root = AccountsSupport.start(host);
        PublicAccountsMyInfoActivity info = open(PublicAccountsMyInfoActivity.class, tap(AccountsSupport.logIn(root, email, "secret1"), "My info"));
        info.findViewById(R.id.public_account_change_password_button).performClick();
        TestHost.settle();
        info.findViewById(R.id.public_account_change_password_forgot_button).performClick();
        TestHost.settle();
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        // The forgot-password dialog comes filled in with the account's email.
        assertEquals(email, ((EditText) entry.findViewById(R.id.data_entry_dialog_fragment_edit_text)).getText().toString());
        AccountsSupport.press(entry, DialogInterface.BUTTON_POSITIVE);
        ok(info.getString(R.string.publicaccounts_forgot_password_message));
        // The current-password field still exists, which shows that the screen stayed on the
        // change-password form.
        assertNotNull(info.findViewById(R.id.public_account_change_password_current_password));
    }
}
