/*
 * Runs the public-account alerts flow inside one fragment container, swapping screens for the
 * alerts summary, settings editing, carrier selection and phone verification. On creation it reads
 * the account from the shared controller. If the account's information has not been retrieved yet,
 * it shows a progress dialog and waits for the controller's completion callback before adding the
 * summary fragment. Screen changes are requested through onPublicAccountsMyAlertsActivityAction,
 * and results come back through onActivityResult, keyed by the request-code enum and carrying
 * AlertSettings under PUBLIC_ACCOUNT_ALERT_SETTINGS. A failed retrieval shows an error dialog, and
 * its result finishes the activity.
 */
package crc.carsapp.modules.publicAccounts;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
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
import crc.publicaccountskit.models.AlertSettings;
import crc.publicaccountskit.models.PublicAccount;
import crc.uikit.DialogMessageData;
import crc.uikit.UserMessageDialogFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PublicAccountsMyAlertsActivity extends BaseActivity implements PublicAccountsController.OnPublicAccountActionListener, UserMessageDialogFragment.UserMessageDialogFragmentListener
{
    private static final String LOG_TAG = "MyAlertsActivity";
    /**
     * Callback id set on the retrieval-error dialog; onUserMessageDialogResult matches it to
     * decide to finish the activity.
     */
    private static final int ACCOUNT_ERROR_DIALOG = 1;

    /**
     * Intent extra key from which onActivityResult reads the returned AlertSettings parcelable.
     */
    public static final String PUBLIC_ACCOUNT_ALERT_SETTINGS = "alertSettings";

    /**
     * onActivityResult compares getValue against the incoming int request code, for example
     * VERIFY_PHONE gives 4. onPublicAccountsMyAlertsActivityAction compares the constants
     * themselves.
     */
    public enum PublicAccountsMyAlertsActivityRequestCode
    {
        ALERTS_OVERVIEW (1),
        CHANGE_ALERT_SETTINGS (2),
        SELECT_MOBILE_CARRIER (3),
        VERIFY_PHONE (4);

        private int m_value = 0;

        private PublicAccountsMyAlertsActivityRequestCode(int value)
        {
            m_value = value;
        }

        public int getValue()
        {
            return m_value;
        }
    }

    /**
     * Replaced in onCreate by the controller's account; the empty initial instance keeps the field
     * non-null before that.
     */
    @NotNull
    private PublicAccount m_publicAccount = new PublicAccount();

    /**
     * Set in onDestroy and checked by the Runnable posted from the retrieval callback, so a late
     * result does not touch dialogs or fragments of a destroyed activity.
     */
    private boolean m_destroyed = false;

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Hide the action bar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.hide();

        // Set the content view
        setContentView(R.layout.public_accounts_my_alerts_activity);

        // Get the current public account info
        PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(this);
        m_publicAccount = controller.getPublicAccount();

        // Only add the fragment when the container is empty; after recreation the fragment manager
        // restores any existing one, and calling openMyAlertsFragment again would stack a second
        // fragment in the container.
        if (savedInstanceState == null || getSupportFragmentManager().findFragmentById(R.id.my_alerts_fragment_container) == null)
        {
            startMyAlertsFragment();
        }
    }

    @Override
    protected void onDestroy()
    {
        m_destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees this activity's visible span.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean rv = false;

        switch (item.getItemId())
        {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                rv = true;
                break;

            default:
                rv = super.onOptionsItemSelected(item);
                break;
        }

        return rv;
    }

    /**
     * Each handled action replaces the container's fragment with a new screen built from
     * localAlertSettings. No back-stack entry is added, so Back does not return to the previous
     * screen. ALERTS_OVERVIEW is not handled here and only produces the error log, with nothing
     * committed.
     */
    public void onPublicAccountsMyAlertsActivityAction(PublicAccountsMyAlertsActivityRequestCode actionRequested, @NotNull AlertSettings localAlertSettings)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (actionRequested == PublicAccountsMyAlertsActivityRequestCode.CHANGE_ALERT_SETTINGS)
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to edit alert settings");

            PublicAccountsConfigureAlertsFragment fragment = PublicAccountsConfigureAlertsFragment.newInstance(localAlertSettings);
            fragmentTransaction.replace(R.id.my_alerts_fragment_container, fragment);
            fragmentTransaction.commit();
        }
        else if (actionRequested == PublicAccountsMyAlertsActivityRequestCode.SELECT_MOBILE_CARRIER)
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to select mobile carrier");

            PublicAccountsMobileCarriersFragment fragment = PublicAccountsMobileCarriersFragment.newInstance(localAlertSettings);
            fragmentTransaction.replace(R.id.my_alerts_fragment_container, fragment);
            fragmentTransaction.commit();
        }
        else if (actionRequested == PublicAccountsMyAlertsActivityRequestCode.VERIFY_PHONE)
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Requesting verification code to be sent to user's phone: " + localAlertSettings.getPhoneNumber());

            PublicAccountsVerifyPhoneFragment fragment = PublicAccountsVerifyPhoneFragment.newInstance(localAlertSettings);
            fragmentTransaction.replace(R.id.my_alerts_fragment_container, fragment);
            fragmentTransaction.commit();
        }
        else
        {
            CrcLogger.LOG_ERROR(LOG_TAG, "Unknown request " + actionRequested);
        }
    }

    /**
     * Dispatches on the enum's int values and usually rebuilds the summary fragment from the
     * settings in the extra. Only VERIFY_PHONE with RESULT_OK writes the settings back into
     * m_publicAccount. A cancelled verification, carrier selection or settings change only
     * refreshes the displayed fragment. For VERIFY_PHONE, result codes other than OK and CANCELED
     * do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (requestCode == PublicAccountsMyAlertsActivityRequestCode.VERIFY_PHONE.getValue())
        {
            if (resultCode == Activity.RESULT_OK)  // User selected verify phone
            {
                CrcLogger.LOG_INFO(LOG_TAG, "Verification completed successfully. Opening main alerts fragment");

                if (data != null)
                {
                    AlertSettings localAlertSettings = data.getParcelableExtra(PUBLIC_ACCOUNT_ALERT_SETTINGS);
                    // The status is set before storing and before building the fragment, so both
                    // the account and the new summary screen see the phone as verified.
                    localAlertSettings.setPhoneVerificationStatus(AlertSettings.PhoneVerificationStatus.VERIFIED);
                    m_publicAccount.setAlertSettings(localAlertSettings);

                    PublicAccountsMyAlertsFragment fragment = PublicAccountsMyAlertsFragment.newInstance(localAlertSettings);
                    fragmentTransaction.replace(R.id.my_alerts_fragment_container, fragment);
                    fragmentTransaction.commit();
                }
                else
                {
                    CrcLogger.LOG_ERROR(LOG_TAG, "Error: No alert setting information passed in with Intent.data!");
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) // User cancelled verify phone
            {
                CrcLogger.LOG_INFO(LOG_TAG, "Verification cancelled. Opening main alerts fragment");

                if (data != null)
                {
                    AlertSettings localAlertSettings = data.getParcelableExtra(PUBLIC_ACCOUNT_ALERT_SETTINGS);

                    PublicAccountsMyAlertsFragment fragment = PublicAccountsMyAlertsFragment.newInstance(localAlertSettings);
                    fragmentTransaction.replace(R.id.my_alerts_fragment_container, fragment);
                    fragmentTransaction.commit();
                }
                else
                {
                    CrcLogger.LOG_ERROR(LOG_TAG, "Error: No phone information passed in with Intent.data!");
                }
            }
        }
        else if (requestCode == PublicAccountsMyAlertsActivityRequestCode.SELECT_MOBILE_CARRIER.getValue())
        {
            CrcLogger.LOG_INFO(LOG_TAG, "User is done with selecting mobile carrier. Opening main alerts fragment");

            if (data != null)
            {
                AlertSettings localAlertSettings = data.getParcelableExtra(PUBLIC_ACCOUNT_ALERT_SETTINGS);

                PublicAccountsMyAlertsFragment fragment = PublicAccountsMyAlertsFragment.newInstance(localAlertSettings);
                fragmentTransaction.replace(R.id.my_alerts_fragment_container, fragment);
                fragmentTransaction.commit();
            }
            else
            {
                CrcLogger.LOG_ERROR(LOG_TAG, "Error: No phone information passed in with Intent.data!");
            }
        }
        else if (requestCode == PublicAccountsMyAlertsActivityRequestCode.CHANGE_ALERT_SETTINGS.getValue())
        {
            if (data != null)
            {
                AlertSettings localAlertSettings = data.getParcelableExtra(PUBLIC_ACCOUNT_ALERT_SETTINGS);

                CrcLogger.LOG_INFO(LOG_TAG, "User is done with changing alert settings. Opening main alerts fragment");

                PublicAccountsMyAlertsFragment fragment = PublicAccountsMyAlertsFragment.newInstance(localAlertSettings);
                fragmentTransaction.replace(R.id.my_alerts_fragment_container, fragment);
                fragmentTransaction.commit();
            }
            else
            {
                CrcLogger.LOG_ERROR(LOG_TAG, "Error: No phone information passed in with Intent.data!");
            }
        }
        else if (requestCode == PublicAccountsMyAlertsActivityRequestCode.ALERTS_OVERVIEW.getValue())
        {
            // For the overview, only a cancel result ends the activity; any other result code
            // leaves it running.
            if (resultCode == Activity.RESULT_CANCELED)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "User is done with alerts. Finishing activity");
                finish();
            }
        }
        else
        {
            CrcLogger.LOG_ERROR(LOG_TAG, "Unknown request on my alerts " + requestCode);
        }
    }

    /**
     * If the controller reports the account's information as already retrieved, the summary opens
     * at once. Otherwise a progress dialog is shown and retrieval starts, and the outcome arrives
     * later in onPublicAccountActionComplete.
     */
    private void startMyAlertsFragment()
    {
        PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(this);
        if (controller.informationRetrieved(m_publicAccount))
        {
            openMyAlertsFragment();
        }
        else
        {
            showProgressDialog();
            // The activity is passed for both of the last two arguments; in its listener role it
            // receives onPublicAccountActionComplete, which closes the progress dialog shown
            // above.
            controller.retrievePublicAccount(m_publicAccount, this, this);
        }
    }

    /**
     * Only RETRIEVE_ACCOUNT_INFO is handled, and any other action is ignored. The work is posted
     * with runOnUiThread so that dialog and fragment changes run on the main thread.
     */
    @Override
    public void onPublicAccountActionComplete(PublicAccountsController.PublicAccountsAction action, final boolean successful, @NotNull String errorMessage)
    {
        if (action == PublicAccountsController.PublicAccountsAction.RETRIEVE_ACCOUNT_INFO)
        {
            // Captured because inside the anonymous Runnable, this refers to the Runnable, while
            // the dialog needs the activity as its listener.
            final PublicAccountsMyAlertsActivity activity = this;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_destroyed) return;
                    // Closed on both outcomes, before either the summary fragment or the error
                    // dialog is shown.
                    closeProgressDialog();
                    if (successful)
                    {
                        openMyAlertsFragment();
                    }
                    else
                    {
                        DialogMessageData config = new DialogMessageData();
                        config.setCallbackId(ACCOUNT_ERROR_DIALOG);
                        config.setTitle(getString(R.string.your511_unable_to_retrieve_account_title));

                        UserMessageDialogFragment dialog = UserMessageDialogFragment.newInstance(config);
                        dialog.setListener(activity);
                        // commitAllowingStateLoss still adds the dialog if the callback lands
                        // after the activity's state has been saved.
                        getSupportFragmentManager().beginTransaction().add(dialog, "UserMessageDialogFragment").commitAllowingStateLoss();
                    }
                }
            });
        }
    }

    @Override
    public void onUserMessageDialogResult(int id, boolean isCancelButton)
    {
        // Either button of the account-error dialog ends the activity; results for other ids are
        // ignored.
        if (id == ACCOUNT_ERROR_DIALOG)
        {
            finish();
        }
    }


    /**
     * Uses add rather than replace, relying on the container being empty, which onCreate checks
     * before starting this path. It runs either directly from onCreate or from the retrieval
     * callback.
     */
    private void openMyAlertsFragment()
    {
        // The fragment receives the result of copy() rather than the account's own AlertSettings
        // instance, so m_publicAccount is only updated through the verified-phone result.
        AlertSettings alertSettingsCopy = m_publicAccount.getAlertSettings().copy();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        PublicAccountsMyAlertsFragment fragment = PublicAccountsMyAlertsFragment.newInstance(alertSettingsCopy);
        fragmentTransaction.add(R.id.my_alerts_fragment_container, fragment);
        // Allows state loss because this can run from the asynchronous retrieval callback,
        // possibly after onSaveInstanceState.
        fragmentTransaction.commitAllowingStateLoss();
    }

}
