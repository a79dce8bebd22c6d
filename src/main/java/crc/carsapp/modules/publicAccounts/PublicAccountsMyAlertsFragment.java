/*
 * Lets the user view and edit a set of alert settings (a text-alert switch, a mobile number and a
 * carrier) and start phone verification, inside a PublicAccountsMyAlertsActivity host. The
 * settings arrive through the arguments bundle in newInstance and are unpacked in onCreate into
 * m_localAlertSettings. Every handler writes into that one object and hands it to the activity.
 * Each edit to the number reruns validateForm, which compares the settings with the controller's
 * stored account to set the verification status and the state of the verify button. Toggling the
 * switch saves at once through the controller, and the result returns asynchronously in
 * onPublicAccountActionComplete.
 */
package crc.carsapp.modules.publicAccounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.AlertSettings;
import crc.publicaccountskit.models.PublicAccount;
import crc.uikit.CustomBackButtonFragment;
import crc.uikit.DialogMessageData;
import crc.uikit.OnTextChangedTextWatcher;
import crc.uikit.UserMessageDialogFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PublicAccountsMyAlertsFragment extends CustomBackButtonFragment implements PublicAccountsController.OnPublicAccountActionListener, UserMessageDialogFragment.UserMessageDialogFragmentListener {

    private static String LOG_TAG = "PublicAccountMyAlertsFragment";
    @NotNull
    private EditText m_mobileNumberTextField;
    @NotNull
    private Button m_verifyNowButton;
    /**
     * Callback ids passed to each UserMessageDialogFragment, so onUserMessageDialogResult can tell
     * which dialog answered.
     */
    private static int VERIFY_PHONE_DIALOG = 0;
    private static int UNSAVED_CHANGES_DIALOG = 1;
    @NotNull
    private TextView m_verifyFooter;
    @NotNull
    AlertSettings m_localAlertSettings;

    public static PublicAccountsMyAlertsFragment newInstance(@NotNull AlertSettings alertSettings){
        PublicAccountsMyAlertsFragment fragment = new PublicAccountsMyAlertsFragment();
        // A retained instance keeps this fragment, and so m_localAlertSettings with its unsaved
        // edits, across configuration changes instead of rebuilding it from the arguments.
        fragment.setRetainInstance(true);
        Bundle args = new Bundle(1);
        // The key "alertSettings" must match the one read in onCreate; the same key is also used
        // for the result extras.
        args.putParcelable("alertSettings", alertSettings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instances must be built with newInstance; without that argument this is null and
        // onCreateView fails on its first settings call.
        m_localAlertSettings = (AlertSettings) getArguments().getParcelable("alertSettings");
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        this.m_view = inflater.inflate(R.layout.public_accounts_my_alerts_page, container, false);
        super.setupFragment(getResources().getString(R.string.publicaccounts_my_alerts_header));

        Button changeAlertSettingsButton = (Button) this.m_view.findViewById(R.id.public_accounts_my_alerts_change_alert_settings_button);
        changeAlertSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAlertSettings();
            }
        });

        TextView mobileNumberHeaderTextField = (TextView) this.m_view.findViewById(R.id.public_account_add_text_alerts_section);
        // An unverified number shows the "add text alerts" heading; a verified one shows the plain
        // mobile number heading.
        if(m_localAlertSettings.getVerificationStatus() != AlertSettings.PhoneVerificationStatus.VERIFIED){
            mobileNumberHeaderTextField.setText(getResources().getString(R.string.publicaccounts_my_alerts_add_text_alerts_section));
        }
        else{
            mobileNumberHeaderTextField.setText(getResources().getString(R.string.publicaccounts_my_alerts_mobile_number_section));
        }


        Switch enableTextAlertsSwitch = (Switch) this.m_view.findViewById(R.id.public_accounts_my_alerts_enable_text_alerts_switch);
        enableTextAlertsSwitch.setChecked(m_localAlertSettings.getSendSMSTextAlerts());
        // The click flips the stored value rather than reading the switch, then saves straight
        // away through saveSendTextAlerts, with no separate save step.
        enableTextAlertsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean setting = m_localAlertSettings.getSendSMSTextAlerts();
                CrcLogger.LOG_INFO(LOG_TAG, "Send Text Alerts setting toggled");
                m_localAlertSettings.setSendSMSTextAlerts(!setting);
                saveSendTextAlerts();
            }
        });

        m_mobileNumberTextField = (EditText) this.m_view.findViewById(R.id.public_account_my_alerts_settings_mobile_number);

        // Assumes getPhoneNumber never returns null, since length is called on it directly.
        if(m_localAlertSettings.getPhoneNumber().length()>0) {
            m_mobileNumberTextField.setText(m_localAlertSettings.getPhoneNumber());
            mobileNumberHeaderTextField.setFocusableInTouchMode(true);
        }
        else {
            mobileNumberHeaderTextField.requestFocus();
        }

        // Each keystroke copies the whole field into the settings and revalidates, so the verify
        // button and text colour follow the typed text.
        m_mobileNumberTextField.addTextChangedListener(new OnTextChangedTextWatcher(){

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                m_localAlertSettings.setPhoneNumber(charSequence.toString());
                validateForm();
            }
        });

        Button mobileCarrierButton = (Button) this.m_view.findViewById(R.id.public_account_my_alerts_settings_mobile_carrier_button);
        int id = m_localAlertSettings.getMobileCarrierId();
        // The controller maps the carrier id to a display name; a null result, meaning no match,
        // falls back to the "no carrier" string before being formatted into the button label.
        String selectedCarrierName = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity()).getMobileCarrierWithId(id);
        if(selectedCarrierName == null){
            selectedCarrierName = getString(R.string.publicaccounts_my_alerts_settings_no_carrier);
        }
        String selectedCarrier = String.format(getString(R.string.publicaccounts_my_alerts_settings_mobile_carrier), selectedCarrierName);
        mobileCarrierButton.setText(selectedCarrier);
        mobileCarrierButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMobileCarrier();
            }
        });

        TextView emailAlertsTextView = (TextView) this.m_view.findViewById(R.id.public_account_my_alerts_email_alerts_footer);
        PublicAccount publicAccount = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity()).getPublicAccount();
        // The footer names the email address of the account held by the controller.
        String emailAlertsText = String.format(getResources().getString(R.string.publicaccounts_my_alerts_email_alerts_footer_message), publicAccount.getEmail());
        emailAlertsTextView.setText(emailAlertsText);

        m_verifyNowButton = (Button) this.m_view.findViewById(R.id.public_account_my_alerts_settings_verify_now_button);
        m_verifyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPhone();
            }
        });
        // These two hides match the initial state, but validateForm below recomputes both views
        // anyway.
        if(m_localAlertSettings.getVerificationStatus() == AlertSettings.PhoneVerificationStatus.VERIFIED){
            m_verifyNowButton.setVisibility(View.GONE);
        }

        m_verifyFooter = (TextView) this.m_view.findViewById(R.id.public_account_my_alerts_settings_footer);
        if(m_localAlertSettings.getVerificationStatus() == AlertSettings.PhoneVerificationStatus.VERIFIED){
            m_verifyFooter.setVisibility(View.GONE);
        }

        // Runs only after all three fields it touches (number field, verify button, footer) have
        // been assigned above, otherwise it would fail on null views.
        validateForm();
        return this.m_view;
    }

    //Responsible for validating the phone number and carrier settings, and displaying the 'verify now' button and footer text appropriately
    private void validateForm(){
        // The controller's stored account is the baseline; m_localAlertSettings holds the pending
        // edits compared against it.
        PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
        PublicAccount originalPublicAccount = controller.getPublicAccount();

        //If the phone number or mobile carrier settings have changed since our original account
        if(!m_localAlertSettings.getPhoneNumber().equals(originalPublicAccount.getAlertSettings().getPhoneNumber())
                || m_localAlertSettings.getMobileCarrierId() != originalPublicAccount.getAlertSettings().getMobileCarrierId()){
            //The changed data has not been verified yet, so a verification code is needed
            m_localAlertSettings.setPhoneVerificationStatus(AlertSettings.PhoneVerificationStatus.VERIFICATION_CODE_NEEDED);
            m_verifyNowButton.setVisibility(View.VISIBLE);
            m_verifyFooter.setVisibility(View.VISIBLE);
        }
        else if(m_localAlertSettings.getPhoneNumber().equals(originalPublicAccount.getAlertSettings().getPhoneNumber())
                && m_localAlertSettings.getMobileCarrierId() == originalPublicAccount.getAlertSettings().getMobileCarrierId()){
            //The phone number and carrier are the same as our original account, so we can overwrite the verification status
            m_localAlertSettings.setPhoneVerificationStatus(originalPublicAccount.getAlertSettings().getVerificationStatus());
            if(m_localAlertSettings.getVerificationStatus() == AlertSettings.PhoneVerificationStatus.VERIFIED){
                m_verifyNowButton.setVisibility(View.GONE);
                m_verifyFooter.setVisibility(View.GONE);
            }
            else{
                //The 'verify now' button should be displayed since we have changed our data to match the original data, but we still haven't verified that data
                m_verifyNowButton.setVisibility(View.VISIBLE);
                m_verifyFooter.setVisibility(View.VISIBLE);
            }
        }
        // The button is re-enabled first so the two checks below can only switch it off; each
        // check runs on its own.
        m_verifyNowButton.setEnabled(true);

        // matches() needs the whole string to be exactly ten ASCII digits, so "(555) 123-4567" or
        // a "+1" prefix shows in the invalid colour and disables verification.
        final String mobilePattern = "[0-9]{10}";
        if(!m_localAlertSettings.getPhoneNumber().matches(mobilePattern)){
            m_mobileNumberTextField.setTextColor(getResources().getColor(R.color.invalid_value));
            m_verifyNowButton.setEnabled(false);
        }
        else{
            m_mobileNumberTextField.setTextColor(getResources().getColor(R.color.valid_value));
        }

        // A carrier id of -999 also disables verification, whatever the number.
        if(m_localAlertSettings.getMobileCarrierId() == -999){
            m_verifyNowButton.setEnabled(false);
        }
    }

    @Override
    public void goBack() {
        // The base class's goBack runs first; the dialog or the result below follows it.
        super.goBack();

        //If our phone has not been verified, then we should display a dialog saying any unsent changes to our alert settings will be lost
        if(m_localAlertSettings.getVerificationStatus() != AlertSettings.PhoneVerificationStatus.VERIFIED){
            DialogMessageData messageData = new DialogMessageData();
            messageData.setCallbackId(UNSAVED_CHANGES_DIALOG);
            messageData.setTitle(getResources().getString(R.string.publicaccounts_my_alerts_warning_title));
            messageData.setDetailMessage(getResources().getString(R.string.publicaccounts_my_alerts_unsaved_changes_message));
            messageData.setShouldHaveCancelOption(true);

            UserMessageDialogFragment userMessageDialogFragment = UserMessageDialogFragment.newInstance(messageData);
            userMessageDialogFragment.setListener(this);
            userMessageDialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
        }
        else{
            Intent data = new Intent();
            data.putExtra("alertSettings", this.m_localAlertSettings);
            PublicAccountsMyAlertsActivity activity = (PublicAccountsMyAlertsActivity) getActivity();
            // Result code 0 is Activity.RESULT_CANCELED, unlike the RESULT_OK sent after a
            // successful save.
            activity.onActivityResult(PublicAccountsMyAlertsActivity.PublicAccountsMyAlertsActivityRequestCode.ALERTS_OVERVIEW.getValue(), 0, data);
        }
    }

    private void changeAlertSettings(){
        dismissKeyboard();
        // The cast requires the host to be PublicAccountsMyAlertsActivity; any other host throws
        // ClassCastException here and in the other handlers.
        PublicAccountsMyAlertsActivity activity = (PublicAccountsMyAlertsActivity) getActivity();
        // The live settings object is passed, so the activity receives the current edits,
        // including an unverified number.
        activity.onPublicAccountsMyAlertsActivityAction(PublicAccountsMyAlertsActivity.PublicAccountsMyAlertsActivityRequestCode.CHANGE_ALERT_SETTINGS, this.m_localAlertSettings);
    }

    private void selectMobileCarrier(){
        dismissKeyboard();
        PublicAccountsMyAlertsActivity activity = (PublicAccountsMyAlertsActivity) getActivity();
        activity.onPublicAccountsMyAlertsActivityAction(PublicAccountsMyAlertsActivity.PublicAccountsMyAlertsActivityRequestCode.SELECT_MOBILE_CARRIER, m_localAlertSettings);
    }

    private void verifyPhone(){
        dismissKeyboard();

        DialogMessageData messageData = new DialogMessageData();
        messageData.setCallbackId(VERIFY_PHONE_DIALOG);
        messageData.setTitle(getResources().getString(R.string.publicaccounts_my_alerts_phone_verification_title));
        // The prompt shows the number through formattedPhoneNumber rather than the raw digits
        // typed in the field.
        messageData.setDetailMessage(String.format(getResources().getString(R.string.publicaccounts_my_alerts_verify_phone_message), this.m_localAlertSettings.formattedPhoneNumber()));
        messageData.setShouldHaveCancelOption(true);

        UserMessageDialogFragment userMessageDialogFragment = UserMessageDialogFragment.newInstance(messageData);
        // Setting the listener routes the OK or cancel answer back to onUserMessageDialogResult
        // under VERIFY_PHONE_DIALOG.
        userMessageDialogFragment.setListener(this);
        userMessageDialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
    }

    @Override
    public void onUserMessageDialogResult(int id, boolean isCancelButton) {
        // A cancel answer does nothing for either dialog, so cancelling the unsaved-changes dialog
        // leaves the user on this page.
        if(id == VERIFY_PHONE_DIALOG){
            if(!isCancelButton) {
                PublicAccountsMyAlertsActivity activity = (PublicAccountsMyAlertsActivity) getActivity();
                activity.onPublicAccountsMyAlertsActivityAction(PublicAccountsMyAlertsActivity.PublicAccountsMyAlertsActivityRequestCode.VERIFY_PHONE, this.m_localAlertSettings);
            }
        }
        else if(id == UNSAVED_CHANGES_DIALOG){
            if(!isCancelButton){

                // Confirming the leave sends the same ALERTS_OVERVIEW result as the verified path
                // in goBack.
                Intent data = new Intent();
                data.putExtra("alertSettings", this.m_localAlertSettings);
                PublicAccountsMyAlertsActivity activity = (PublicAccountsMyAlertsActivity) getActivity();
                activity.onActivityResult(PublicAccountsMyAlertsActivity.PublicAccountsMyAlertsActivityRequestCode.ALERTS_OVERVIEW.getValue(), 0, data);

            }
        }

    }

    private void saveSendTextAlerts(){
        // The progress dialog stays up until onPublicAccountActionComplete closes it on both
        // success and failure.
        showProgressDialog(getString(R.string.your511_saving_dialog));
        dismissKeyboard();
        CrcLogger.LOG_INFO(LOG_TAG, "Saving our alert settings!");
        PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
        PublicAccount publicAccountToUpdate = controller.getPublicAccount();

        // Sends the whole settings object, not only the switch value, so pending number and
        // carrier edits travel with it; this fragment is the listener for the result.
        controller.updateAlertSettings(this.m_localAlertSettings, publicAccountToUpdate, this);
    }

    @Override
    public void onPublicAccountActionComplete(PublicAccountsController.PublicAccountsAction action, boolean success, @NotNull String message) {
        // Only CHANGE_ALERT_SETTINGS results are handled; any other action is ignored, leaving the
        // progress dialog open.
        if(action == PublicAccountsController.PublicAccountsAction.CHANGE_ALERT_SETTINGS) {
            // The parameters are copied into finals so the anonymous Runnable can capture them.
            final boolean successful = success;
            final String errorMessage = message;
            // Posting to the main looper runs the dialog and activity calls on the UI thread,
            // whichever thread the controller calls back on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();
                    if (successful) {
                        Intent data = new Intent();
                        data.putExtra("alertSettings", PublicAccountsMyAlertsFragment.this.m_localAlertSettings);
                        PublicAccountsMyAlertsActivity activity = (PublicAccountsMyAlertsActivity) getActivity();
                        // Success reports the saved settings to the activity with RESULT_OK under
                        // the CHANGE_ALERT_SETTINGS request code.
                        activity.onActivityResult(PublicAccountsMyAlertsActivity.PublicAccountsMyAlertsActivityRequestCode.CHANGE_ALERT_SETTINGS.getValue(), Activity.RESULT_OK, data);
                    } else {
                        DialogMessageData messageData = new DialogMessageData();
                        messageData.setDetailMessage(errorMessage);
                        // No listener or callback id is set here, so dismissing this error dialog
                        // triggers nothing and the user stays on the page.
                        UserMessageDialogFragment fragment = UserMessageDialogFragment.newInstance(messageData);
                        fragment.show(getFragmentManager(), "UserMessageDialogFragment");
                    }
                }
            });
        }
    }
}
