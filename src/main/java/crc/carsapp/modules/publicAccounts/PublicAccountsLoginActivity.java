/*
 * Hosts the public-account sign-in flow inside one container and swaps fragments as the user moves
 * between login, new-account and terms-of-use screens. Fragments drive navigation either through
 * onPublicAccountsActivityAction or by calling this activity's onActivityResult with a code from
 * the nested request-code enum. A NewAccountData parcel travels between screens under
 * NEW_ACCOUNT_DATA_KEY, so details already entered survive moving back and forth. Finishing a
 * login, or accepting the terms, closes the activity. Start and stop are also reported to Google
 * Analytics.
 */
package crc.carsapp.modules.publicAccounts;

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
import crc.publicaccountskit.models.NewAccountData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PublicAccountsLoginActivity extends BaseActivity {
    /**
     * The extra key callers must use for the NewAccountData in the Intent passed to
     * onActivityResult; every read in this class uses it.
     */
    public static final String NEW_ACCOUNT_DATA_KEY = "newAccountData";
    private static final String LOG_TAG = "PublicAccountsLoginActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_accounts_login_activity);

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second login screen in the container.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The flow begins with an empty account record that later screens fill in and pass
            // along.
            NewAccountData accountData = new NewAccountData();
            PublicAccountsLoginFragment fragment = PublicAccountsLoginFragment.newInstance(accountData);
            fragmentTransaction.add(R.id.login_fragment_container, fragment);

            fragmentTransaction.commit();
        }
    }

    // Override for 'Activity' interface
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    // Override for 'Activity' interface
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Returns to the parent activity declared for this one and reports the item as
                // handled.
                NavUtils.navigateUpFromSameTask(this);
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /**
     * Lets fragments switch between the login and new-account screens while handing over the
     * current account data. TERMS_OF_USE_ACTION is not handled here and only logs an error,
     * because the terms screen is reached through onActivityResult.
     */
    public void onPublicAccountsActivityAction(PublicAccountsLoginActivityRequestCode actionRequested, @NotNull NewAccountData accountData) {
        if (actionRequested == PublicAccountsLoginActivityRequestCode.LOGIN_TO_YOUR511_ACTION) {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to log user in");

            startLoginScreenFragment(accountData);
        }
        else if (actionRequested == PublicAccountsLoginActivityRequestCode.NEW_ACCOUNT_ACTION) {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to create new account");

            startNewAccountFragment(accountData);
        }
        else {
            CrcLogger.LOG_ERROR(LOG_TAG, "Unknown request on login " + actionRequested);
        }
    }

    /**
     * Routes results by request code: LOGIN finishes; NEW_ACCOUNT goes to terms on OK or back to
     * login on cancel; TERMS finishes on OK or returns to the new-account form on cancel. Any
     * other request or result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so any login outcome closes the activity.
        if (requestCode == PublicAccountsLoginActivityRequestCode.LOGIN_TO_YOUR511_ACTION.getValue()) {
            // Close out of our activity
            this.finish();
        } else if (requestCode == PublicAccountsLoginActivityRequestCode.NEW_ACCOUNT_ACTION.getValue()) {
            if (resultCode == Activity.RESULT_OK) {
                CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment for terms of use to be viewed");

                // Without data the current fragment stays in place and only an error is logged;
                // the same holds for each branch below.
                if (data != null) {
                    NewAccountData newAccountData = (NewAccountData) data.getParcelableExtra(NEW_ACCOUNT_DATA_KEY);

                    // Transition to terms of use screen
                    PublicAccountsTermsOfUseFragment fragment = PublicAccountsTermsOfUseFragment.newInstance(newAccountData);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // replace without addToBackStack, here and in both helpers, means the back key
                    // does not return to the previous screen; moving back is done by these
                    // explicit swaps.
                    fragmentTransaction.replace(R.id.login_fragment_container, fragment);
                    fragmentTransaction.commit();
                } else {
                    CrcLogger.LOG_ERROR(LOG_TAG, "No account data passed into our activity.");
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment for our main login screen as user canceled new account creation");

                if (data != null) {
                    NewAccountData accountData = (NewAccountData) data.getParcelableExtra(NEW_ACCOUNT_DATA_KEY);
                    // The login screen gets the same data object back, so what the user entered in
                    // the new-account form is carried over.
                    startLoginScreenFragment(accountData);
                } else {
                    CrcLogger.LOG_ERROR(LOG_TAG, "No account data passed into our activity.");
                }
            }
        }
        else if (requestCode == PublicAccountsLoginActivityRequestCode.TERMS_OF_USE_ACTION.getValue()) {
            // New account created and now log into your511.
            if (resultCode == Activity.RESULT_OK) {
                CrcLogger.LOG_INFO(LOG_TAG, "Account created and user has been logged in");

                // Close out of our activity
                this.finish();
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    NewAccountData accountData = (NewAccountData) data.getParcelableExtra(NEW_ACCOUNT_DATA_KEY);
                    startNewAccountFragment(accountData);
                } else {
                    CrcLogger.LOG_ERROR(LOG_TAG, "No account data passed into our activity.");
                }
            }
        }
    }

    /**
     * Shows a fresh login fragment built from the given data in place of whatever the container
     * holds.
     */
    private void startLoginScreenFragment(@NotNull NewAccountData accountData) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        PublicAccountsLoginFragment fragment = PublicAccountsLoginFragment.newInstance(accountData);
        fragmentTransaction.replace(R.id.login_fragment_container, fragment);

        fragmentTransaction.commit();
    }

    /**
     * Same pattern as startLoginScreenFragment, but for the account-creation form.
     */
    private void startNewAccountFragment(@NotNull NewAccountData accountData) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        PublicAccountsCreateAccountFragment fragment = PublicAccountsCreateAccountFragment.newInstance(accountData);
        fragmentTransaction.replace(R.id.login_fragment_container, fragment);

        fragmentTransaction.commit();
    }

    /**
     * Request codes shared with the fragments; getValue supplies the int that onActivityResult
     * compares against, and the three values 1 to 3 are distinct so each branch matches only one
     * code.
     */
    public enum PublicAccountsLoginActivityRequestCode {
        LOGIN_TO_YOUR511_ACTION(1), NEW_ACCOUNT_ACTION(2), TERMS_OF_USE_ACTION(3);

        private int m_value;

        PublicAccountsLoginActivityRequestCode(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }
    }
}
