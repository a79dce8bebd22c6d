/*
 * Drives the text-alerts screen of a logged-in account against the server. A mobile number and a
 * carrier enable Verify now. The code texted for the account is read back and submitted, and then
 * the phone number and carrier id are checked on the server. Alert level and statewide emergency
 * changes are saved, then text alerts are turned on. Further tests check that a switch set without
 * a click still enables save, and that a wrong code leaves the number unverified.
 */
package crc.carsapp.modules.publicAccounts;

import static crc.carsapp.TestHost.await;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.headerButton;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.ok;
import static crc.carsapp.TestHost.open;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.tap;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;

/** J21 text alerts: mobile number and carrier, the phone verified with the texted code, alert level and statewide alerts saved. */
@RunWith(RobolectricTestRunner.class)
public class TextAlertsTest {
    @Rule public TestHost host = new TestHost();

    /**
     * Logs in with "secret1", so every account in this file must be created with that password.
     */
    private static PublicAccountsMyAlertsActivity openAlerts(RootActivity root, String email) {
        return open(PublicAccountsMyAlertsActivity.class, tap(AccountsSupport.logIn(root, email, "secret1"), "Text alerts"));
    }

    /** Types the number and picks the carrier from the list; returns the Verify now button. */
    private static View numberAndCarrier(PublicAccountsMyAlertsActivity alerts, String number, String carrier) {
        type(alerts, R.id.public_account_my_alerts_settings_mobile_number, number);
        // Verify now stays disabled after a number alone; a carrier is also required.
        assertFalse("no carrier yet", alerts.findViewById(R.id.public_account_my_alerts_settings_verify_now_button).isEnabled());
        alerts.findViewById(R.id.public_account_my_alerts_settings_mobile_carrier_button).performClick();
        TestHost.settle();
        // The carrier is picked by clicking the first list row whose text contains the given name.
        shadowOf((ListView) alerts.findViewById(R.id.public_account_mobile_carriers_list_view)).clickFirstItemContainingText(carrier);
        TestHost.settle();
        // The carrier button's label changes to "Carrier: " followed by the chosen name.
        assertEquals("Carrier: " + carrier, ((Button) alerts.findViewById(R.id.public_account_my_alerts_settings_mobile_carrier_button)).getText().toString());
        return alerts.findViewById(R.id.public_account_my_alerts_settings_verify_now_button);
    }

    @Test
    public void verifyThePhoneThenSaveAlertLevelStatewideAndTextAlerts() {
        String email = AccountsSupport.newAccount("Gil", "Ho", "secret1");
        PublicAccountsMyAlertsActivity alerts = openAlerts(AccountsSupport.start(host), email);
        View verify = numberAndCarrier(alerts, "5025550123", "Verizon");
        assertTrue(verify.isEnabled());
        verify.performClick();
        // Two messages come in order, one before the code is sent and one after.
        ok("A verification code will be sent to");
        ok("A verification code was sent to");
        // The code is read from the server's record for the account, which is what the phone would
        // receive.
        type(alerts, R.id.public_account_my_alerts_verification_code_text_field, AccountsSupport.smsCode(email));
        alerts.findViewById(R.id.public_account_my_alerts_submit_verification_code_button).performClick();
        // Waiting for the verify button to exist again marks the settings view being rebuilt after
        // verification.
        await("phone verified", () -> alerts.findViewById(R.id.public_account_my_alerts_settings_verify_now_button) != null);
        assertEquals(View.GONE, alerts.findViewById(R.id.public_account_my_alerts_settings_verify_now_button).getVisibility());
        JsonNode settings = AccountsSupport.account(email).get("alertSettings");
        assertEquals("5025550123", settings.get("phoneNumber").asText());
        // The chosen carrier, Verizon, is stored on the server as carrier id 2.
        assertEquals(2, settings.get("mobileCarrierId").asInt());

        alerts.findViewById(R.id.public_accounts_my_alerts_change_alert_settings_button).performClick();
        TestHost.settle();
        View save = headerButton(alerts, R.id.your511_save_button);
        // Save is off until a setting changes.
        assertFalse(save.isEnabled());
        alerts.findViewById(R.id.public_accounts_urgent_reports_button).performClick();
        alerts.findViewById(R.id.public_accounts_my_alerts_statewide_emergency_switch).performClick();
        save.performClick();
        // The text-alerts switch appearing marks the return to the main alerts view after saving.
        await("alert settings saved", () -> alerts.findViewById(R.id.public_accounts_my_alerts_enable_text_alerts_switch) != null);
        alerts.findViewById(R.id.public_accounts_my_alerts_enable_text_alerts_switch).performClick();
        // The server is polled until the switch's change has reached it.
        await("text alerts on", () -> AccountsSupport.account(email).get("alertSettings").get("smsAlertEnabled").asBoolean());
        settings = AccountsSupport.account(email).get("alertSettings");
        // Choosing urgent reports is saved as priority threshold 3.
        assertEquals(3, settings.get("priorityThreshold").asInt());
        assertTrue(settings.get("statewideEmergencyAlertsEnabled").asBoolean());
    }

    /** The statewide switch slid on, which sets it without a click, is saved as a tap is. */
    @Test
    public void statewideSwitchSlidOnIsSaved() {
        String email = AccountsSupport.newAccount("Hal", "Ng", "secret1");
        PublicAccountsMyAlertsActivity alerts = openAlerts(AccountsSupport.start(host), email);
        alerts.findViewById(R.id.public_accounts_my_alerts_change_alert_settings_button).performClick();
        TestHost.settle();
        ((Switch) alerts.findViewById(R.id.public_accounts_my_alerts_statewide_emergency_switch)).setChecked(true);
        View save = headerButton(alerts, R.id.your511_save_button);
        // Save turns on even though nothing was clicked, so the change is picked up from the
        // checked state.
        assertTrue(save.isEnabled());
        save.performClick();
        await("statewide alerts saved", () -> AccountsSupport.account(email).get("alertSettings").get("statewideEmergencyAlertsEnabled").asBoolean());
    }

    /** A wrong code is refused with the server's error; the number stays unverified on the server. */
    @Test
    public void wrongVerificationCodeShowsTheServersError() {
        String email = AccountsSupport.newAccount("Ida", "Jo", "secret1");
        PublicAccountsMyAlertsActivity alerts = openAlerts(AccountsSupport.start(host), email);
        numberAndCarrier(alerts, "5025550199", "AT&T").performClick();
        ok("A verification code will be sent to");
        ok("A verification code was sent to");
        String code = AccountsSupport.smsCode(email);
        // The code is picked so that it never matches: 1111 if the real code is 0000, otherwise
        // 0000.
        type(alerts, R.id.public_account_my_alerts_verification_code_text_field, code.equals("0000") ? "1111" : "0000");
        alerts.findViewById(R.id.public_account_my_alerts_submit_verification_code_button).performClick();
        ok("Verification failed");
        // The server keeps an empty phone number, so the failed attempt stored nothing.
        assertEquals("", AccountsSupport.account(email).get("alertSettings").get("phoneNumber").asText());
        // The code field stays on screen for another try.
        assertTrue(alerts.findViewById(R.id.public_account_my_alerts_verification_code_text_field).isShown());
    }
}
