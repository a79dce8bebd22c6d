package crc.carsapp.modules.publicAccounts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.PublicAccount;
import crc.uikit.DataEntryDialogData;
import crc.uikit.DialogMessageData;
import crc.uikit.DataEntryDialogFragment;
import crc.uikit.OnTextChangedTextWatcher;
import crc.uikit.UserMessageDialogFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
    Screen used to allow a user to change their password.
 */
public class PublicAccountsChangePasswordFragment
    extends PublicAccountsSaveableFragment
    implements DataEntryDialogFragment.DataEntryDialogFragmentListener {

    // Used to identify this class for logging purposes
    private static String LOG_TAG = "PublicAccountChangePasswordFragment";

    // Form data needed to change the user's password.
    @Nullable
    private String m_currentPassword;
    @Nullable
    private String m_newPassword;
    @Nullable
    private String m_newPasswordAgain;

    @NotNull
    private PublicAccount m_publicAccount;
    @NotNull
    private Button m_forgotPasswordButton;
    @NotNull
    private EditText m_currentPasswordTextField;
    @NotNull
    private EditText m_newPasswordTextField;
    @NotNull
    private EditText m_newPasswordAgainTextField;

    /**
     * Retaining the instance keeps the typed form fields across configuration changes. The account
     * travels in the arguments under "publicAccount", the same key onCreate reads.
     */
    public static PublicAccountsChangePasswordFragment newInstance(@NotNull PublicAccount publicAccount) {
        PublicAccountsChangePasswordFragment fragment = new PublicAccountsChangePasswordFragment();
        fragment.setRetainInstance(true);

        Bundle bundle = new Bundle(1);
        bundle.putParcelable("publicAccount", publicAccount);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Requires creation through newInstance, since no other path sets these arguments.
        m_publicAccount = bundle.getParcelable("publicAccount");
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        m_view = inflater.inflate(R.layout.public_accounts_change_password, container, false);
        setupFragment(getResources().getString(R.string.publicaccounts_change_password_header), true);

        m_currentPasswordTextField = (EditText) m_view.findViewById(R.id.public_account_change_password_current_password);
        // Set after inflation, so this overrides any typeface given in the layout.
        m_currentPasswordTextField.setTypeface(Typeface.DEFAULT);
        showKeyboard(m_currentPasswordTextField);

        // Each watcher stores the text and then revalidates, so the save button and field colours
        // follow every keystroke.
        m_currentPasswordTextField.addTextChangedListener(new OnTextChangedTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                m_currentPassword = charSequence.toString();

                validateForm();
            }
        });

        m_forgotPasswordButton = (Button) m_view.findViewById(R.id.public_account_change_password_forgot_button);
        m_forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPassword();
            }
        });

        m_newPasswordTextField = (EditText) m_view.findViewById(R.id.public_account_change_password_new_password);
        m_newPasswordTextField.setTypeface(Typeface.DEFAULT);
        m_newPasswordTextField.addTextChangedListener(new OnTextChangedTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                m_newPassword = charSequence.toString();

                validateForm();
            }
        });

        m_newPasswordAgainTextField = (EditText) m_view.findViewById(R.id.public_account_change_password_new_password_again);
        m_newPasswordAgainTextField.setTypeface(Typeface.DEFAULT);
        m_newPasswordAgainTextField.addTextChangedListener(new OnTextChangedTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                m_newPasswordAgain = charSequence.toString();

                validateForm();
            }
        });

        // The save button will be enabled once the user has entered valid form information.
        disableSaveButton();

        return m_view;
    }

    /*
        Overriden to save the public account user information.
    */
    @Override
    protected void save() {
        super.save();

        CrcLogger.LOG_INFO(LOG_TAG, "Saving our new public account password!");
        PublicAccountsController publicAccountsController = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
        // Passes this fragment as the listener, so the result arrives in
        // onPublicAccountActionComplete.
        publicAccountsController.changePublicAccountPassword(m_currentPassword, m_newPassword, m_publicAccount, this);
    }

    /*
        Overridden to pass the updated public account object so that it can be passed back to the user info page.
    */
    @Override
    public void onPublicAccountActionComplete(PublicAccountsController.PublicAccountsAction publicAccountsControllerAction, final boolean request_successful, @Nullable String errorMessage) {
        super.onPublicAccountActionComplete(publicAccountsControllerAction, request_successful, errorMessage);

        // The result is handed to the activity on the UI thread, whatever thread the controller
        // calls back on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only a successful change is reported back (a forgot-password request stays here). A failure sends nothing to the
                // activity here.
                if (request_successful && publicAccountsControllerAction == PublicAccountsController.PublicAccountsAction.CHANGE_PASSWORD) {
                    // Create the intent needed to pass our public account back to the user info page.
                    Intent data = new Intent();
                    data.putExtra("publicAccount", m_publicAccount);

                    PublicAccountsMyInfoActivity activity = (PublicAccountsMyInfoActivity) getActivity();
                    // Calls the host's onActivityResult directly with the EDIT_PASSWORD code. The
                    // host must be a PublicAccountsMyInfoActivity or this cast fails.
                    activity.onActivityResult(PublicAccountsMyInfoActivity.PublicAccountsMyInfoActivityRequestCode.EDIT_PASSWORD.getValue(), Activity.RESULT_OK, data);
                } else if (request_successful && publicAccountsControllerAction == PublicAccountsController.PublicAccountsAction.FORGOT_PASSWORD) {
                    // A sent password reset is told, as on the login screen.
                    DialogMessageData config = new DialogMessageData();
                    config.setTitle(getString(R.string.publicaccounts_forgot_password_title));
                    config.setDetailMessage(getString(R.string.publicaccounts_forgot_password_message));
                    UserMessageDialogFragment.newInstance(config).show(getFragmentManager(), "UserMessageDialogFragment");
                }
            }
        });
    }

    /*
        Overridden to prevent the user from modifying their password and to return the same public account object
        back to the user info page so that it can be refreshed.
    */
    @Override
    protected void cancel() {
        super.cancel();

        // Create the intent needed to pass our public account back to the user info page.
        Intent data = new Intent();
        data.putExtra("publicAccount", m_publicAccount);

        PublicAccountsMyInfoActivity activity = (PublicAccountsMyInfoActivity) getActivity();
        // Returns the unchanged account with RESULT_CANCELED so the info page can still refresh.
        activity.onActivityResult(PublicAccountsMyInfoActivity.PublicAccountsMyInfoActivityRequestCode.EDIT_PASSWORD.getValue(), Activity.RESULT_CANCELED, data);
    }

    /*
        Overridden to make sure that the user has entered a valid new password that matches.
    */
    @Override
    protected void validateForm() {
        // Disabling first means any failed check below leaves save disabled. Only when every check
        // passes is save enabled again.
        disableSaveButton();

        // The two-argument check covers the new password together with its repeat. The current
        // password gets the single-value check only.
        if (PublicAccountsController.isPasswordValid(m_newPassword, m_newPasswordAgain) && PublicAccountsController.isPasswordValid(m_currentPassword)) {
            enableSaveButton();
        }

        if (PublicAccountsController.isPasswordValid(m_currentPassword)) {
            m_currentPasswordTextField.setTextColor(getResources().getColor(R.color.valid_value));
        }
        else {
            m_currentPasswordTextField.setTextColor(getResources().getColor(R.color.invalid_value));
        }

        if (PublicAccountsController.isPasswordValid(m_newPassword)) {
            m_newPasswordTextField.setTextColor(getResources().getColor(R.color.valid_value));
        }
        else {
            m_newPasswordTextField.setTextColor(getResources().getColor(R.color.invalid_value));
        }

        // The repeat field is coloured by the pair check, so it shows as invalid whenever it
        // differs from the new password.
        if (PublicAccountsController.isPasswordValid(m_newPassword, m_newPasswordAgain)) {
            m_newPasswordAgainTextField.setTextColor(getResources().getColor(R.color.valid_value));
        }
        else {
            m_newPasswordAgainTextField.setTextColor(getResources().getColor(R.color.invalid_value));
        }
    }

    /*
        Starts the forgot password process.
    */
    private void forgotPassword() {
        PublicAccountsController publicAccountsController = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
        // The default email comes from the controller's current account, not from m_publicAccount.
        PublicAccount publicAccount = publicAccountsController.getPublicAccount();

        DataEntryDialogData dialogData = new DataEntryDialogData();
        dialogData.setTitle(getResources().getString(R.string.publicaccounts_forgot_password_title));
        dialogData.setDetailMessage(getResources().getString(R.string.publicaccounts_forgot_password_message));
        dialogData.setPositiveMessage(getResources().getString(R.string.publicaccounts_forgot_password_confirmation));
        dialogData.setDefaultValue(publicAccount.getEmail());
        dialogData.setShouldHaveCancelOption(true);
        dialogData.setIsSecureText(false);

        DataEntryDialogFragment dialogFragment = DataEntryDialogFragment.newInstance(dialogData);
        dialogFragment.setListener(this);

        dialogFragment.show(getFragmentManager(), "DataEntryDialogFragment");
    }

    /*
        Overriden to send the forgot password request for the entered account.

        @param isCancel - If the user decided to cancel the data entry process.
        @param dataEntryValue - The value that the user entered.
        @param intent - Any intents that were triggered alongside this event.
    */
    @Override
    public void onDataEntryDialogResult(boolean isCancel, @Nullable String dataEntryValue, @Nullable Intent intent) {
        if (!isCancel) {
            showProgressDialog();

            // A null entry is sent as an empty string, both in the log and in the request.
            if (dataEntryValue == null) {
                dataEntryValue = "";
            }
            CrcLogger.LOG_INFO(LOG_TAG, "User forgot password. Sending email to account - " + dataEntryValue);
            PublicAccountsController publicAccountsController = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
            // Passes this fragment as the listener for the forgot-password result.
            publicAccountsController.forgotPassword(dataEntryValue, this);
        }
        else {
            CrcLogger.LOG_INFO(LOG_TAG, "User cancelled forgot password flow");
        }
    }
}
