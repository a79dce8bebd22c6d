/*
 * Hosts the public-account profile screens in one fragment container and routes all navigation
 * between them. Fragments call onPublicAccountsMyInfoActivityAction to swap in an edit, privacy or
 * overview fragment, or to open the delete-account dialog. They come back by calling
 * onActivityResult directly: VIEW_MY_INFO with RESULT_CANCELED closes the activity, and any other
 * code with an account in the Intent rebuilds the overview. Account data comes from the shared
 * PublicAccountsController, whose retrieve and delete results arrive in
 * onPublicAccountActionComplete and are handled on the UI thread.
 */
package crc.carsapp.modules.publicAccounts;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.activities.BaseActivity;
import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.PublicAccount;
import crc.uikit.DataEntryDialogData;
import crc.uikit.DataEntryDialogFragment;
import crc.uikit.DialogMessageData;
import crc.uikit.UserMessageDialogFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listens to the delete confirmation dialog, to controller completions and to the retrieval error
 * dialog; the fragments reach it by casting getActivity().
 */
public class PublicAccountsMyInfoActivity extends BaseActivity implements DataEntryDialogFragment.DataEntryDialogFragmentListener, PublicAccountsController.OnPublicAccountActionListener, UserMessageDialogFragment.UserMessageDialogFragmentListener
{
    /**
     * Integer codes compared against requestCode in onActivityResult through getValue, e.g.
     * VIEW_MY_INFO gives 1, the only code that method treats specially.
     */
    public enum PublicAccountsMyInfoActivityRequestCode
    {
        VIEW_MY_INFO(1),
        EDIT_NAME(2),
        EDIT_EMAIL(3),
        EDIT_PASSWORD(4),
        DELETE_ACCOUNT(5),
        PRIVACY_POLICY(6);

        private int m_value;

        PublicAccountsMyInfoActivityRequestCode(int value)
        {
            this.m_value = value;
        }

        public int getValue()
        {
            return m_value;
        }
    }

    /**
     * Key under which a PublicAccount parcelable travels in fragment arguments, result Intents and
     * the delete dialog's data, so every sender and reader must use this same key.
     */
    public static final String PUBLIC_ACCOUNT_INFORMATION = "publicAccount";

    private static final String LOG_TAG = "PublicAccountsMyProfileActivity";
    /**
     * Callback id on the retrieval error dialog so onUserMessageDialogResult can recognise it; the
     * delete error dialog sets neither an id nor a listener.
     */
    private static final int ACCOUNT_ERROR_DIALOG = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);  // Always call the superclass

        setContentView(R.layout.public_accounts_my_info_activity);
        // The action bar is hidden while the profile screens show and is shown again in
        // onActivityResult.
        ActionBar actionBar = getActionBar();
        if(actionBar != null)
            actionBar.hide();

        // Only on first creation: after recreation the FragmentManager restores the fragment
        // already in the container, and adding another would stack a second overview.
        if(savedInstanceState == null)
            startMyInfoFragment();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home (up) goes to the parent activity declared in the manifest, not back through
                // the fragments.
                NavUtils.navigateUpFromSameTask(this);
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    /**
     * View, edit and privacy codes replace the container's fragment with a new one built from
     * publicAccount, without adding to the back stack; DELETE_ACCOUNT instead shows a confirmation
     * dialog and leaves the current fragment in place. The transaction is begun for every code but
     * committed only in the fragment branches.
     */
    public void onPublicAccountsMyInfoActivityAction(PublicAccountsMyInfoActivityRequestCode actionRequested, @NotNull PublicAccount publicAccount)
    {
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        if(actionRequested == PublicAccountsMyInfoActivityRequestCode.VIEW_MY_INFO)
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to view profile overview");
            PublicAccountsMyInfoFragment fragment = PublicAccountsMyInfoFragment.newInstance(publicAccount);
            fragmentTransaction.replace(R.id.my_info_fragment_container, fragment);
            fragmentTransaction.commit();

        }
        else if(actionRequested == PublicAccountsMyInfoActivityRequestCode.EDIT_NAME)
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to edit user name");
            PublicAccountsEditNameFragment fragment = PublicAccountsEditNameFragment.newInstance(publicAccount);
            fragmentTransaction.replace(R.id.my_info_fragment_container, fragment);
            fragmentTransaction.commit();
        }
        else if(actionRequested == PublicAccountsMyInfoActivityRequestCode.EDIT_EMAIL)
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to edit email");
            PublicAccountsEditEmailFragment fragment = PublicAccountsEditEmailFragment.newInstance(publicAccount);
            fragmentTransaction.replace(R.id.my_info_fragment_container, fragment);
            fragmentTransaction.commit();
        }
        else if(actionRequested == PublicAccountsMyInfoActivityRequestCode.EDIT_PASSWORD)
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to change password");
            PublicAccountsChangePasswordFragment fragment = PublicAccountsChangePasswordFragment.newInstance(publicAccount);
            fragmentTransaction.replace(R.id.my_info_fragment_container, fragment);
            fragmentTransaction.commit();
        }
        else if(actionRequested == PublicAccountsMyInfoActivityRequestCode.DELETE_ACCOUNT)
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting dialog to delete account");

            // build the data entry dialog
            DataEntryDialogData dialogData = new DataEntryDialogData();
            dialogData.setTitle(getResources().getString(R.string.publicaccounts_delete_account_title));
            dialogData.setDetailMessage(getResources().getString(R.string.publicaccounts_delete_account_message));
            dialogData.setPositiveMessage(getResources().getString(R.string.publicaccounts_delete_account_confirmation_button));
            dialogData.setShouldHaveCancelOption(true);
            // Entered text is masked; it is later passed as the response argument of
            // deletePublicAccount.
            dialogData.setIsSecureText(true);
            // The account rides in the dialog's data Intent and comes back in
            // onDataEntryDialogResult, so no field has to remember which account is being deleted.
            Intent data = new Intent();
            data.putExtra(PUBLIC_ACCOUNT_INFORMATION, publicAccount);
            dialogData.setData(data);

            // show the dialog
            DataEntryDialogFragment dialogFragment = DataEntryDialogFragment.newInstance(dialogData);
            dialogFragment.setListener(this);
            dialogFragment.show(getSupportFragmentManager(), "DataEntryDialogFragment");
        }
        else if(actionRequested == PublicAccountsMyInfoActivityRequestCode.PRIVACY_POLICY)
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to view privacy policy");
            PublicAccountsPrivacyPolicyFragment fragment = PublicAccountsPrivacyPolicyFragment.newInstance(publicAccount);
            fragmentTransaction.replace(R.id.my_info_fragment_container, fragment);
            fragmentTransaction.commit();
        }
        else
            CrcLogger.LOG_ERROR(LOG_TAG, "Unknown request on profile " + actionRequested);
    }

    /**
     * Called directly by the fragments' goBack as well as by the framework, and restores the
     * action bar hidden in onCreate either way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ActionBar actionBar = getActionBar();
        if(actionBar != null)
            actionBar.show();
        if(requestCode == PublicAccountsMyInfoActivityRequestCode.VIEW_MY_INFO.getValue())
        {
            // The overview's back button sends RESULT_CANCELED, so the whole activity closes;
            // other result codes for VIEW_MY_INFO do nothing.
            if(resultCode == RESULT_CANCELED)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "User is done viewing their info and wants to go back");
                finish();
            }
        }
        else
        {
            // Any other request code, e.g. PRIVACY_POLICY with RESULT_OK, returns to an overview
            // built from whatever account the returning screen put in data.
            if(data != null)
            {
                PublicAccount publicAccount = data.getParcelableExtra(PUBLIC_ACCOUNT_INFORMATION);

                FragmentManager fragmentManager;
                FragmentTransaction fragmentTransaction;
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();

                PublicAccountsMyInfoFragment fragment = PublicAccountsMyInfoFragment.newInstance(publicAccount);
                fragmentTransaction.replace(R.id.my_info_fragment_container, fragment);
                fragmentTransaction.commit();
            }
            else
            {
                CrcLogger.LOG_ERROR(LOG_TAG, "Public Account was not provided in onActivityResult.Intent. Cannot continue!");
            }
        }
    }

    /**
     * On confirm, shows progress and asks the controller to delete the account carried in data,
     * sending a null response as an empty string; the outcome arrives later in
     * onPublicAccountActionComplete as DELETE_ACCOUNT.
     */
    @Override
    public void onDataEntryDialogResult(boolean isCancelButton, @Nullable String response, @Nullable Intent data)
    {
        if(!isCancelButton)
        {
            showProgressDialog();
            CrcLogger.LOG_INFO(LOG_TAG, "User confirmed deletion of their account");
            if(data != null)
            {
                PublicAccount publicAccount = data.getParcelableExtra(PUBLIC_ACCOUNT_INFORMATION);
                PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(this);
                controller.deletePublicAccount(publicAccount, (response == null ? "" : response), this, this);
            }
        }
        else
        {
            CrcLogger.LOG_INFO(LOG_TAG, "User cancelled deletion of their account");
        }
    }

    /**
     * Each branch posts its work through runOnUiThread so dialogs and fragment changes run on the
     * UI thread whatever thread the controller calls back on, and first closes the progress dialog
     * opened before the request. Other actions are ignored.
     */
    @Override
    public void onPublicAccountActionComplete(PublicAccountsController.PublicAccountsAction action, final boolean successful, @NotNull final String errorMessage)
    {
        if(action == PublicAccountsController.PublicAccountsAction.DELETE_ACCOUNT)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    closeProgressDialog();
                    if (successful)
                    {
                        // partial clear the user preferences since we lost the account
                        SharedPreferences prefs = getSharedPreferences("PublicAcctsPrefsKey", 0);
                        prefs.edit().remove("PublicAcctsUsername")
                                .remove("PublicAcctsAccountID")
                                .apply();

                        finish();
                    }
                    else
                    {
                        // Failed deletion shows the error with no callback id or listener, so
                        // dismissing it leaves the user on the current screen.
                        DialogMessageData config = new DialogMessageData();
                        config.setDetailMessage(errorMessage);

                        UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                        dialogFragment.show(getSupportFragmentManager(), "UserMessageDialogFragment");
                    }
                }
            });
        }
        else if(action == PublicAccountsController.PublicAccountsAction.RETRIEVE_ACCOUNT_INFO)
        {
            // Captured because inside the Runnable "this" is the Runnable, not the activity needed
            // as the dialog listener.
            final PublicAccountsMyInfoActivity activity = this;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    closeProgressDialog();
                    if (successful)
                        openMyInfoFragment();
                    else
                    {
                        DialogMessageData config = new DialogMessageData();
                        // With this id and the activity as listener, either button on this dialog
                        // closes the activity, since there is no account to show.
                        config.setCallbackId(ACCOUNT_ERROR_DIALOG);
                        config.setTitle(getString(R.string.your511_unable_to_retrieve_account_title));
                        config.setDetailMessage(errorMessage);
                        UserMessageDialogFragment dialog = UserMessageDialogFragment.newInstance(config);
                        dialog.setListener(activity);
                        dialog.show(getSupportFragmentManager(), "UserMessageDialogFragment");
                    }
                }
            });
        }
    }

    @Override
    public void onUserMessageDialogResult(int id, boolean isCancelButton)
    {
        // Finishes for ACCOUNT_ERROR_DIALOG whichever button was pressed; other ids are ignored.
        if(id == ACCOUNT_ERROR_DIALOG)
        {
            finish();
        }
    }

    /**
     * Opens the overview at once if the controller already holds the account info; otherwise shows
     * progress and fetches it, and the RETRIEVE_ACCOUNT_INFO completion opens the overview later.
     */
    private void startMyInfoFragment()
    {
        PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(this);
        if(controller.informationRetrieved(controller.getPublicAccount()))
            openMyInfoFragment();
        else
        {
            showProgressDialog();
            controller.retrievePublicAccount(controller.getPublicAccount(), this, this);
        }
    }

    /**
     * Uses add rather than replace because it fills the still-empty container on first start, and
     * takes the account from the controller rather than from an Intent.
     */
    private void openMyInfoFragment()
    {
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(this);
        PublicAccountsMyInfoFragment fragment = PublicAccountsMyInfoFragment.newInstance(controller.getPublicAccount());
        fragmentTransaction.add(R.id.my_info_fragment_container, fragment);
        fragmentTransaction.commit();
    }
}
