/*
 * Runs phone-number verification for a set of alert settings and reports the outcome to the
 * hosting my-alerts activity. It asks the public accounts controller to send a verification code,
 * takes the code the user types, and submits it. The settings come in as an argument, and a flag
 * set by newInstance makes the first onCreateView request a code automatically. Both controller
 * requests show a progress dialog and return through onPublicAccountActionComplete, which moves to
 * the main thread, closes that dialog and branches on the action type. Leaving calls the
 * activity's onActivityResult with the VERIFY_PHONE request code and the settings.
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

/**
 * Serves as the controller listener for its two requests and as the listener for the dialogs that
 * need a follow-up.
 */
public class PublicAccountsVerifyPhoneFragment extends CustomBackButtonFragment implements PublicAccountsController.OnPublicAccountActionListener, UserMessageDialogFragment.UserMessageDialogFragmentListener
{
    private static String LOG_TAG = "PublicAccountsVerifyPhoneFragment";

    /**
     * Read from the "alertSettings" argument in onCreate. It supplies the phone number shown in
     * messages, is sent with the code request, decides in goBack whether to warn, and is returned
     * in every result intent.
     */
    @NotNull
    private AlertSettings m_localAlertSettings;

    // Argument key used to kick off verification on load
    private static final String VERIFY_PHONE_REQUEST_VERIFICATION_CODE_KEY = "requestVerificationCode";
    /**
     * Starts as the argument value, which newInstance sets to true, and is cleared by
     * sendVerificationCode. Because the instance is retained, onCreate does not run again on a
     * configuration change, so a recreated view does not request a second code.
     */
    private boolean m_requestVerificationCode;

    // UI
    @NotNull
    private EditText m_verificationTextField;

    @NotNull
    private Button m_submitVerificationCodeButton;

    // Storage used for the text field
    @NotNull
    private String m_verificationCode = "";


    // User-facing dialog identifiers
    private static final int UNVERIFIED_PHONE_WARNING = 1;
    /**
     * Ids for the dialogs that report back: UNVERIFIED_PHONE_WARNING from goBack and
     * VERIFICATION_CODE_ACK_MESSAGE after a code is sent; error dialogs get no listener and need
     * no id.
     */
    private static final int VERIFICATION_CODE_ACK_MESSAGE = 2;

    /**
     * The request flag is stored as true here, so each new instance asks for a code as soon as its
     * view is first built.
     */
    public static PublicAccountsVerifyPhoneFragment newInstance(@NotNull AlertSettings alertSettings)
    {
        PublicAccountsVerifyPhoneFragment fragment = new PublicAccountsVerifyPhoneFragment();
        fragment.setRetainInstance(true);

        Bundle bundle = new Bundle(2);
        bundle.putParcelable("alertSettings", alertSettings);
        bundle.putBoolean(VERIFY_PHONE_REQUEST_VERIFICATION_CODE_KEY, true);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_localAlertSettings = getArguments().getParcelable("alertSettings");

        m_requestVerificationCode = getArguments().getBoolean(VERIFY_PHONE_REQUEST_VERIFICATION_CODE_KEY);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        m_view = inflater.inflate(R.layout.public_accounts_verify_phone, container, false);

        // Setup the custom back button
        setupFragment(getResources().getString(R.string.publicaccounts_my_alerts_verify_phone_header));


        m_verificationTextField = (EditText)m_view.findViewById(R.id.public_account_my_alerts_verification_code_text_field);
        // Restores the code kept in m_verificationCode, which outlives the view because the
        // instance is retained; setting the text before adding the watcher means this restore
        // triggers no callback.
        m_verificationTextField.setText(m_verificationCode);
        m_verificationTextField.addTextChangedListener(new OnTextChangedTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Each edit updates the stored code and re-runs validateForm, so the submit button
                // follows the current length.
                m_verificationCode = s.toString();
                validateForm();
            }
        });


        m_submitVerificationCodeButton = (Button)m_view.findViewById(R.id.public_account_my_alerts_submit_verification_code_button);
        m_submitVerificationCodeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitVerificationCode();
            }
        });

        // Resending uses the same sendVerificationCode path as the automatic first request, so it
        // also shows the progress dialog and, on success, a new acknowledgement dialog.
        Button resendVerificationCodeButton = (Button)m_view.findViewById(R.id.public_accounts_my_alerts_resend_verification_code_button);
        resendVerificationCodeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendVerificationCode();
            }
        });

        // Set the string with the phone number used by the user
        TextView footerView = (TextView)m_view.findViewById(R.id.public_accounts_my_alerts_verify_phone_footer);
        // The footer uses the same sent-message text as the acknowledgement dialog, formatted with
        // the settings' formattedPhoneNumber.
        String message = String.format(getResources().getString(R.string.publicaccounts_my_alerts_verification_code_sent_message), m_localAlertSettings.formattedPhoneNumber());
        footerView.setText(message);


        // Validate the form (for the first time)
        validateForm();


        // ---------------------------------------------------------------------
        // Was a verification code requested when this fragment was created?
        // ---------------------------------------------------------------------
        if(m_requestVerificationCode)
        {
            // Runs only on the first view build after newInstance, because sendVerificationCode
            // clears the flag; the reply arrives in onPublicAccountActionComplete.
            sendVerificationCode();
        }


        return m_view;
    }

    //region Request/Validate verification code
    @Override
    public void onPublicAccountActionComplete(PublicAccountsController.PublicAccountsAction action, final boolean successful, @Nullable final String errorMessage)
    {
        // Captured because inside the Runnable below, this refers to the Runnable, while the
        // acknowledgement dialog needs the fragment as its listener.
        final PublicAccountsVerifyPhoneFragment fragment = this;
        // The reply is posted to the main looper so that the dialogs and the activity call below
        // run on the UI thread whichever thread reported it; the progress dialog is closed for
        // every action, including ones neither branch handles.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                closeProgressDialog();

                if(action == PublicAccountsController.PublicAccountsAction.VERIFY_PHONE)
                {
                    // If the phone was verified properly
                    if(successful)
                    {
                        // Set up the intent to flow back to the my alerts screen on activity result
                        Intent data = new Intent();
                        data.putExtra("alertSettings", m_localAlertSettings);

                        PublicAccountsMyAlertsActivity activity = (PublicAccountsMyAlertsActivity) getActivity();
                        // Returns RESULT_OK with the local settings object as it stands; the cast
                        // assumes the host is PublicAccountsMyAlertsActivity.
                        activity.onActivityResult(PublicAccountsMyAlertsActivity.PublicAccountsMyAlertsActivityRequestCode.VERIFY_PHONE.getValue(), Activity.RESULT_OK, data);
                    }
                    else    // If the phone verification did not work
                    {
                        // Output an error message to the user
                        CrcLogger.LOG_ERROR(LOG_TAG, "Error verifying phone. Reason is " + errorMessage);

                        DialogMessageData config = new DialogMessageData();
                        // A null errorMessage falls back to the generic unknown-error text; the
                        // dialog has no listener, so dismissing it leaves the user on this screen
                        // to retry.
                        config.setDetailMessage(errorMessage != null ? errorMessage : getString(R.string.your511_unknown_error_message));

                        UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                        dialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
                    }
                }
                else if(action == PublicAccountsController.PublicAccountsAction.REQUEST_VERIFICATION_CODE)
                {
                    if(successful)
                    {
                        CrcLogger.LOG_INFO(LOG_TAG, "Verification code is being sent to user's phone");

                        // Send a message to the user to let them know that the verification code is being sent to them

                        DialogMessageData config = new DialogMessageData();
                        // Tagging this dialog with VERIFICATION_CODE_ACK_MESSAGE and setting a
                        // listener is what makes its dismissal reach onUserMessageDialogResult and
                        // open the keyboard.
                        config.setCallbackId(VERIFICATION_CODE_ACK_MESSAGE);
                        config.setTitle(getString(R.string.publicaccounts_my_alerts_verification_code_title));
                        config.setDetailMessage(String.format(getResources().getString(R.string.publicaccounts_my_alerts_verification_code_sent_message), m_localAlertSettings.formattedPhoneNumber()));


                        UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                        //Set the listener so we know when the user has acknowledged the message, so we can bring up the keyboard as a convenience
                        dialogFragment.setListener(fragment);
                        dialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
                    }
                    else
                    {
                        // The verification code could not be requested, so we let the user know
                        CrcLogger.LOG_ERROR(LOG_TAG, "Error requesting verification code. Reason is " + errorMessage);

                        DialogMessageData config = new DialogMessageData();
                        config.setDetailMessage(errorMessage != null ? errorMessage : getString(R.string.your511_unknown_error_message));

                        UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                        // With no listener set, the user stays on this screen after dismissing it
                        // and can use the resend button.
                        dialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
                    }
                }
            }
        });
    }

    /**
     * Enables submit only for codes of at least four characters, counting any character: "123"
     * leaves it disabled in the invalid colour, while "1234" or "12345" enables it in the valid
     * colour. No upper bound or digit check is applied.
     */
    private void validateForm()
    {
        if(m_verificationCode.length() >= 4)
        {
            m_submitVerificationCodeButton.setEnabled(true);

            // Output green text to let the user know that we accept that code
            m_verificationTextField.setTextColor(getResources().getColor(R.color.valid_value));
        }
        else
        {
            m_submitVerificationCodeButton.setEnabled(false);

            // Output red text to tell the user that invalid data has been input
            m_verificationTextField.setTextColor(getResources().getColor(R.color.invalid_value));
        }
    }

    /**
     * Verifies the code against the controller's current public account; the progress dialog stays
     * up until onPublicAccountActionComplete closes it.
     */
    private void submitVerificationCode()
    {
        dismissKeyboard();

        showProgressDialog(getString(R.string.your511_saving_dialog));

        PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
        PublicAccount account = controller.getPublicAccount();
        controller.verifyPhone(account, m_verificationCode, this);
    }

    /**
     * Clears the auto-request flag before anything else, so a later onCreateView on the retained
     * instance will not repeat the request even if this one fails.
     */
    private void sendVerificationCode()
    {
        // Clear the request verification code flag
        m_requestVerificationCode = false;

        dismissKeyboard();

        PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
        showProgressDialog(getString(R.string.your511_saving_dialog));
        PublicAccount account = controller.getPublicAccount();
        // The request carries m_localAlertSettings, so the code is requested for the number these
        // settings hold.
        controller.requestVerificationCode(account, m_localAlertSettings, this);
    }
    //endregion


    // Validate if we need to display the warning dialog
    @Override
    public void goBack()
    {
        // super.goBack runs first in both cases. Afterwards, settings not yet VERIFIED get a
        // warning with a cancel option, while verified settings go straight back.
        super.goBack();
        if(m_localAlertSettings.getVerificationStatus() != AlertSettings.PhoneVerificationStatus.VERIFIED)
        {
            DialogMessageData config = new DialogMessageData();
            config.setCallbackId(UNVERIFIED_PHONE_WARNING);
            config.setTitle(getString(R.string.publicaccounts_my_alerts_warning_title));
            config.setDetailMessage(getResources().getString(R.string.publicaccounts_my_alerts_phone_not_verified_message));
            config.setShouldHaveCancelOption(true);

            UserMessageDialogFragment dialog = UserMessageDialogFragment.newInstance(config);
            dialog.setListener(this);
            dialog.show(getFragmentManager(), "UserMessageDialogFragment");
        }
        else
        {
            // Skip the warning and just go back to the my alerts
            Intent data = new Intent();
            data.putExtra("alertSettings", m_localAlertSettings);

            PublicAccountsMyAlertsActivity activity = (PublicAccountsMyAlertsActivity) getActivity();
            // A verified phone also returns RESULT_CANCELED on this path, with the settings still
            // included.
            activity.onActivityResult(PublicAccountsMyAlertsActivity.PublicAccountsMyAlertsActivityRequestCode.VERIFY_PHONE.getValue(), Activity.RESULT_CANCELED, data);

        }
    }


    //region UserMessageDialog listener events
    @Override
    public void onUserMessageDialogResult(int callbackId, boolean cancelButtonTapped)
    {
        // If the user hit OK for the non-verified phone warning
        if(callbackId == UNVERIFIED_PHONE_WARNING)
        {
            // Cancel on the warning matches nothing and leaves the user on this screen; OK returns
            // the same RESULT_CANCELED intent as going back with a verified phone.
            if(!cancelButtonTapped)
            {
                // Send the settings back to the my alerts screen
                Intent data = new Intent();
                data.putExtra("alertSettings", m_localAlertSettings);

                PublicAccountsMyAlertsActivity activity = (PublicAccountsMyAlertsActivity) getActivity();
                activity.onActivityResult(PublicAccountsMyAlertsActivity.PublicAccountsMyAlertsActivityRequestCode.VERIFY_PHONE.getValue(), Activity.RESULT_CANCELED, data);
            }
        }
        else if(callbackId == VERIFICATION_CODE_ACK_MESSAGE)
        {
            // Opens the keyboard on the code field once the user acknowledges that a code was
            // sent; this branch does not look at which button was pressed.
            showKeyboard(m_verificationTextField);
        }

    }
    //endregion

}
