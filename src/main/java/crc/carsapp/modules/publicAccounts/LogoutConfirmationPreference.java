package crc.carsapp.modules.publicAccounts;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.PublicAccount;
import crc.publicaccountskit.models.PublicAccountsAuthToken;

/*
    Class used to log out the user- and ensure that we
    confirm this decision.
 */
public class LogoutConfirmationPreference extends DialogPreference {

    public LogoutConfirmationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
        Overridden to log the user out after they've confirmed their choice.

        @param positiveResult - (True) the user chose to log out, (False) the user
        cancelled the operation.
    */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Only a confirmed choice logs out. Cancelling leaves the auth token untouched.
        if (positiveResult) {
            PublicAccountsController pac = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getContext());
            PublicAccount publicAccount = pac.getPublicAccount();
            PublicAccountsAuthToken authToken = publicAccount.getAuthToken();
            // Logging out is done by invalidating the stored account's auth token on the
            // controller.
            authToken.invalidate(getContext());
        }
    }
}
