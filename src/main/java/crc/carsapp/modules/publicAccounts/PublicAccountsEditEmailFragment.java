/*
 * Edits the email on a PublicAccount taken from the fragment arguments, keeping the typed text in
 * a separate local string. validateForm enables Save only when that text is a valid email and
 * differs from the account's current one. save asks the controller to update the email, with this
 * fragment as the callback. On success the callback, run on the main thread, updates the account
 * and the saved username, shows a confirmation dialog and returns the account to
 * PublicAccountsMyInfoActivity; cancel returns it with RESULT_CANCELED.
 */
package crc.carsapp.modules.publicAccounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.PublicAccount;
import crc.uikit.DialogMessageData;
import crc.uikit.OnTextChangedTextWatcher;
import crc.uikit.UserMessageDialogFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PublicAccountsEditEmailFragment extends PublicAccountsSaveableFragment
{
    private static String LOG_TAG = "PublicAccountEditEmailFragment";
    @NotNull
    private PublicAccount m_publicAccount;
    /**
     * Holds the text being edited, so the account itself changes only after the server update
     * succeeds.
     */
    @NotNull
    private String m_localEmail = "";
    @NotNull
    private EditText m_emailTextField;

    public static PublicAccountsEditEmailFragment newInstance(@NotNull PublicAccount publicAccount)
    {
        PublicAccountsEditEmailFragment frag = new PublicAccountsEditEmailFragment();
        frag.setRetainInstance(true);
        Bundle arguments = new Bundle(1);
        arguments.putParcelable("publicAccount", publicAccount);
        frag.setArguments(arguments);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_publicAccount = getArguments().getParcelable("publicAccount");
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        m_view = inflater.inflate(R.layout.public_accounts_edit_email, container, false);
        setupFragment(getResources().getString(R.string.publicaccounts_edit_email_header), true);

        // setup local copy of the email
        m_localEmail = m_publicAccount.getEmail();

        m_emailTextField = (EditText)m_view.findViewById(R.id.public_account_edit_email_address);
        // The text is set before the watcher is attached, so prefilling does not run validation.
        m_emailTextField.setText(m_localEmail);
        showKeyboard(m_emailTextField);
        m_emailTextField.addTextChangedListener(new OnTextChangedTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                m_localEmail = s.toString();
                validateForm();
            }
        });

        // Save starts disabled because the field begins equal to the account's email.
        disableSaveButton();

        return m_view;
    }

    @Override
    protected void save()
    {
        super.save();

        CrcLogger.LOG_INFO(LOG_TAG, "Saving our new public account email!");
        PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
        // The result arrives in onPublicAccountActionComplete, where the new email is applied only
        // on success.
        controller.updatePublicAccountEmail(m_localEmail, m_publicAccount, this);
    }

    @Override
    public void onPublicAccountActionComplete(final PublicAccountsController.PublicAccountsAction action, final boolean successful, @Nullable String errorMessage)
    {
        super.onPublicAccountActionComplete(action, successful, errorMessage);

        // The work is posted to the main looper so the dialog, preference and activity calls run
        // on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {

                if (successful)
                {
                    // Update the public account object with the new email
                    m_publicAccount.setEmail(m_localEmail);

                    // Update the email address associated with the user name field in the account
                    SharedPreferences prefs = getActivity().getSharedPreferences("PublicAcctsPrefsKey", Context.MODE_PRIVATE);
                    // The email serves as the login name, as the create-account form shows by
                    // copying it into the user id, so the stored username is replaced with the new
                    // address.
                    String username = m_localEmail;
                    prefs.edit().putString("PublicAcctsUsername", username).apply();

                    // Show a dialog message telling the user that we successfully updated the new email, and jump back to the parent activity
                    String message = getString(R.string.publicaccounts_edit_email_confirmation_message);
                    DialogMessageData config = new DialogMessageData();
                    config.setDetailMessage(message);
                    UserMessageDialogFragment dialogFrag = UserMessageDialogFragment.newInstance(config);
                    // The dialog is shown and the parent's onActivityResult is then called at
                    // once, without waiting for the dialog to be dismissed.
                    dialogFrag.show(getFragmentManager(), "UserMessageDialogFragment");

                    Intent resultData = new Intent();
                    resultData.putExtra("publicAccount", m_publicAccount);
                    // The host activity must be a PublicAccountsMyInfoActivity, or this cast
                    // throws.
                    PublicAccountsMyInfoActivity parentActivity = (PublicAccountsMyInfoActivity)getActivity();
                    parentActivity.onActivityResult(PublicAccountsMyInfoActivity.PublicAccountsMyInfoActivityRequestCode.EDIT_EMAIL.getValue(), Activity.RESULT_OK, resultData);
                }
            }
        });
    }

    @Override
    protected void cancel()
    {
        super.cancel();

        // Get out of the current activity and return to the parent
        Intent resultData = new Intent();
        resultData.putExtra("publicAccount", m_publicAccount);
        PublicAccountsMyInfoActivity parentActivity = (PublicAccountsMyInfoActivity)getActivity();
        parentActivity.onActivityResult(PublicAccountsMyInfoActivity.PublicAccountsMyInfoActivityRequestCode.EDIT_EMAIL.getValue(), Activity.RESULT_CANCELED, resultData);
    }

    @Override
    protected void validateForm()
    {
        if (PublicAccountsController.isValidEmail(m_localEmail))
        {
            m_emailTextField.setTextColor(getResources().getColor(R.color.valid_value));

            // Enable submit only if we have a different email then the original account
            if (m_localEmail.equals(m_publicAccount.getEmail()))
            {
                disableSaveButton();
            }
            else
            {
                enableSaveButton();
            }
        }
        else
        {
            m_emailTextField.setTextColor(getResources().getColor(R.color.invalid_value));
            disableSaveButton();
        }
    }
}
