/*
 * Shows the terms-of-use web page as the last step of creating a public account. The user's agree
 * or disagree choice becomes either an account-creation request or a result handed back to the
 * hosting login activity. The new-account data arrives as a parcelable argument, is read in
 * onCreateView and is put into each result intent. Agree and disagree each first open a
 * confirmation dialog, and onUserMessageDialogResult acts only on a confirmed choice.
 * onPublicAccountActionComplete handles the controller's reply; on success it saves the email and
 * shows an account-created dialog, and only when that dialog is acknowledged is RESULT_OK
 * reported.
 */
package crc.carsapp.modules.publicAccounts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.NewAccountData;
import crc.uikit.DialogMessageData;
import crc.uikit.UserMessageDialogFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as listener for every dialog it opens, and through the superclass also receives the
 * controller's account-creation reply.
 */
public class PublicAccountsTermsOfUseFragment extends PublicAccountsSaveableFragment implements UserMessageDialogFragment.UserMessageDialogFragmentListener
{
    private static String LOG_TAG = "PublicAccountsTermsOfUseFragment";

    /**
     * Callback ids given to each UserMessageDialogFragment so that onUserMessageDialogResult can
     * tell which dialog answered; they must stay distinct within this fragment.
     */
    private static int CONFIRM_AGREE_DIALOG = 0;
    private static int CONFIRM_DISAGREE_DIALOG = 1;
    private static int ACCOUNT_CREATED_DIALOG = 2;

    /**
     * Filled from the "newAccountData" argument in onCreateView, so it is unset before the view is
     * first built; the same object goes into every result intent, and its email is saved on
     * success.
     */
    @NotNull
    private NewAccountData m_accountData;

    /**
     * The retained instance keeps m_accountData across configuration changes; the data travels
     * under the same "newAccountData" key that onCreateView reads back.
     */
    public static PublicAccountsTermsOfUseFragment newInstance(NewAccountData newAccountData)
    {
        PublicAccountsTermsOfUseFragment fragment = new PublicAccountsTermsOfUseFragment();
        fragment.setRetainInstance(true);

        Bundle data = new Bundle();
        data.putParcelable("newAccountData", newAccountData);
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        m_accountData = getArguments().getParcelable("newAccountData");


        // Inflate the layout for this fragment
        m_view = inflater.inflate(R.layout.public_accounts_terms_of_use, container, false);
        m_view.setBackgroundColor(getResources().getColor(android.R.color.white));


        setupFragment(getString(R.string.publicaccounts_terms_of_use_title), true);

        // The save and cancel buttons are relabelled as agree and disagree; neither acts directly,
        // and each only opens a confirmation dialog.
        m_saveButton.setText(R.string.publicaccounts_terms_of_use_agree);
        m_saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                agree();
            }
        });

        m_cancelButton.setText(R.string.publicaccounts_terms_of_use_disagree);
        m_cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                disagree();
            }
        });

        // The page comes from a URL held in string resources rather than from text in the layout.
        WebView webView = (WebView)m_view.findViewById(R.id.terms_of_use_webview);
        String disclaimerURL = getActivity().getString(R.string.your511_termsofuseurl);
        webView.loadUrl(disclaimerURL);


        return m_view;
    }


    /**
     * The account is created only if onUserMessageDialogResult later receives CONFIRM_AGREE_DIALOG
     * with the cancel button not tapped.
     */
    private void agree()
    {
        CrcLogger.LOG_INFO(LOG_TAG, "User tapped agree");

        DialogMessageData config = new DialogMessageData();
        config.setCallbackId(CONFIRM_AGREE_DIALOG);
        config.setTitle(getResources().getString(R.string.publicaccounts_terms_of_use_agree_confirmation_title));
        config.setDetailMessage(getResources().getString(R.string.publicaccounts_terms_of_use_agree_confirmation_detail));
        config.setShouldHaveCancelOption(true);

        UserMessageDialogFragment dialog = UserMessageDialogFragment.newInstance(config);
        dialog.setListener(this);
        dialog.show(getFragmentManager(), "UserMessageDialogFragment");
    }

    /**
     * Mirrors agree with CONFIRM_DISAGREE_DIALOG; nothing is sent back to the activity until the
     * user confirms.
     */
    private void disagree()
    {
        CrcLogger.LOG_INFO(LOG_TAG, "User tapped disagree");

        DialogMessageData config = new DialogMessageData();
        config.setCallbackId(CONFIRM_DISAGREE_DIALOG);
        config.setTitle(getResources().getString(R.string.publicaccounts_terms_of_use_disagree_confirmation_title));
        config.setDetailMessage(getResources().getString(R.string.publicaccounts_terms_of_use_disagree_confirmation_detail));
        config.setShouldHaveCancelOption(true);

        UserMessageDialogFragment dialog = UserMessageDialogFragment.newInstance(config);
        dialog.setListener(this);
        dialog.show(getFragmentManager(), "UserMessageDialogFragment");
    }


    /**
     * Cancelling either confirmation dialog matches no branch and leaves the screen as it is. The
     * account-created branch ignores cancelButtonTapped, so either button of that dialog returns
     * RESULT_OK.
     */
    @Override
    public void onUserMessageDialogResult(int callbackId, boolean cancelButtonTapped)
    {
        // If the user pressed agree
        if(callbackId == CONFIRM_AGREE_DIALOG && !cancelButtonTapped)
        {
            // Disable buttons to prevent action from being taken while the request is processed
            disableSaveButton();
            disableCancelButton();

            // Call API to create account
            PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
            // This fragment is passed as the listener, so the reply arrives in
            // onPublicAccountActionComplete.
            controller.createPublicAccount(m_accountData, this, getActivity());
        }
        else if(callbackId == CONFIRM_DISAGREE_DIALOG && !cancelButtonTapped)
        {
            // The user chose to disagree, so we will toss back to Sign In to present options
            Intent data = new Intent();
            data.putExtra("newAccountData", m_accountData);

            PublicAccountsLoginActivity activity = (PublicAccountsLoginActivity) getActivity();
            // Calls the activity's onActivityResult directly with the TERMS_OF_USE_ACTION request
            // code; the cast assumes the host is PublicAccountsLoginActivity. RESULT_CANCELED is
            // sent together with the entered account data.
            activity.onActivityResult(PublicAccountsLoginActivity.PublicAccountsLoginActivityRequestCode.TERMS_OF_USE_ACTION.getValue(), Activity.RESULT_CANCELED, data);
        }
        else if(callbackId == ACCOUNT_CREATED_DIALOG)
        {
            // The user has acknowledged the "account created" dialog, so flow back to sign in
            Intent data = new Intent();
            data.putExtra("newAccountData", m_accountData);

            PublicAccountsLoginActivity activity = (PublicAccountsLoginActivity) getActivity();
            activity.onActivityResult(PublicAccountsLoginActivity.PublicAccountsLoginActivityRequestCode.TERMS_OF_USE_ACTION.getValue(), Activity.RESULT_OK, data);
        }
    }


    /**
     * The reply is handled without checking action, so any completion reported to this fragment is
     * treated as the account-creation result.
     */
    @Override
    public void onPublicAccountActionComplete(PublicAccountsController.PublicAccountsAction action, boolean successful, @Nullable String message)
    {
        // Let the superclass handle the completion first
        super.onPublicAccountActionComplete(action, successful, message);

        // Our job here is to react to the response from creating the account
        if(successful)
        {
            // Store the username in the shared preferences
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PublicAcctsPrefsKey", 0);
            sharedPreferences.edit()
                             .putString("PublicAcctsUsername", m_accountData.getEmail())
                             .apply();


            // Let the user know that the account has been created
            DialogMessageData config = new DialogMessageData();
            config.setCallbackId(ACCOUNT_CREATED_DIALOG);
            config.setTitle(getResources().getString(R.string.publicaccounts_create_account_account_created_title));
            // The account email fills the format slot of the confirmation text, so the message
            // names the address the account was created with.
            config.setDetailMessage(String.format(getString(R.string.publicaccounts_create_account_email_confirmation), m_accountData.getEmail()));
            config.setShouldHaveCancelOption(true);

            final UserMessageDialogFragment dialog = UserMessageDialogFragment.newInstance(config);
            dialog.setListener(this);

            // The show is posted to the UI thread because this callback may run on whatever thread
            // the controller reports from; dialog is final so that the Runnable can capture it.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog.show(getFragmentManager(), "UserMessageDialogFragment");
                }
            });
        }
        else
        {
            // The account was not created, so we want to bounce back to the Sign In screen here
            Intent data = new Intent();
            data.putExtra("newAccountData", m_accountData);

            PublicAccountsLoginActivity activity = (PublicAccountsLoginActivity) getActivity();
            // Same bounce-back as a confirmed disagree, posted to the UI thread so that the
            // activity handles it there.
            activity.runOnUiThread(() -> activity.onActivityResult(PublicAccountsLoginActivity.PublicAccountsLoginActivityRequestCode.TERMS_OF_USE_ACTION.getValue(), Activity.RESULT_CANCELED, data));
        }
    }
}
