/*
 * Owns a Google Play Services client for the location API and ties it to the activity lifecycle:
 * it connects in onStart and disconnects in onStop. Connection failures go to onConnectionFailed.
 * That method either starts the system resolution flow with CONNECTION_FAILURE_RESOLUTION_REQUEST
 * or shows ErrorDialogFragment. The m_resolvingGoogleApiClientError flag marks that one of these
 * is under way. It is saved across recreation and cleared by onActivityResult or
 * onDialogDismissed. Subclasses can call checkGooglePlayServicesStatus to check availability up
 * front. Like BaseActivity, it also applies the keep-screen-on setting on each resume.
 */
package crc.carsapp.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import crc.apikit.CrcLogger;
import crc.carsapp.util.AppModuleConfigurator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocationClientActivity extends FragmentActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built in onCreate, so getLocationClient returns null before that.
     */
    protected GoogleApiClient m_locationClient;
    private boolean m_resolvingGoogleApiClientError;

    private static final String LOG_TAG = "LocationClientActivity";
    /**
     * Identifies the resolution flow's result in onActivityResult. ErrorDialogFragment passes the
     * same code, so a fix launched from that dialog reports back the same way.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    // Bundle keys.
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Bundle key under which the resolving flag survives recreation.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";

    public GoogleApiClient getLocationClient() {
        return m_locationClient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the flag so that a resolution started before a rotation is not started a second
        // time afterwards.
        m_resolvingGoogleApiClientError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

        m_locationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        assert m_locationClient != null;
        // connect is asynchronous; the outcome arrives later through onConnected,
        // onConnectionSuspended or onConnectionFailed.
        m_locationClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppModuleConfigurator.getSharedInstance().stayAwake(this))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        assert m_locationClient != null;
        m_locationClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_RESOLVING_ERROR, m_resolvingGoogleApiClientError);
    }

    protected boolean checkGooglePlayServicesStatus() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // When services are missing, the content is replaced with a blank full-screen layout and
        // the system error dialog is shown. Returning false reports the failed check.
        if (resultCode != ConnectionResult.SUCCESS) {
            final LinearLayout blankView = new LinearLayout(this);
            blankView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setContentView(blankView);

            // This dialog uses request code 0, so any result from it does not match
            // CONNECTION_FAILURE_RESOLUTION_REQUEST in onActivityResult.
            final Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
            errorDialog.show();
            return false;
        }
        return true;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        CrcLogger.LOG_DEBUG(LOG_TAG, "Location Services client has connected successfully");
    }

    @Override
    public void onConnectionSuspended(int result) {
        CrcLogger.LOG_WARNING(LOG_TAG, "Connection to Google Play Services lost. Attempting to connect again.");
        // Retries at once, whatever the suspension cause code is.
        m_locationClient.connect();
    }

    @Override
    public void onConnectionFailed(@NotNull ConnectionResult connectionResult) {
        // This flag stops repeated failure callbacks from launching several resolutions or
        // dialogs. onDialogDismissed, onActivityResult and a failed resolution launch clear it.
        if (m_resolvingGoogleApiClientError) {
            // We're already trying to resolve the error that prompted this call so ignore this call.
            CrcLogger.LOG_DEBUG(LOG_TAG, "Already attempting to resolve google play services error");
        } else if (connectionResult.hasResolution()) {
            try {
                // Set before the launch. If the launch throws, the catch block resets it and
                // retries the connection.
                m_resolvingGoogleApiClientError = true;
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                // Nothing we can recover from here. Log the stack trace and attempt to connect again.
                e.printStackTrace();
                m_resolvingGoogleApiClientError = false;
                m_locationClient.connect();
            }
        } else { // There's no resolution for this error, so show an error dialog.
            showErrorDialog(connectionResult.getErrorCode());
            // Stays true until ErrorDialogFragment is dismissed and calls onDialogDismissed.
            m_resolvingGoogleApiClientError = true;
        }
    }

    /**
     * Show a dialog describing the error.
     *
     * @param errorCode error code as provided by Google Play Services.
     */
    private void showErrorDialog(int errorCode) {
        final ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        final Bundle args = new Bundle();
        // The error code travels in the arguments bundle, so the fragment can rebuild its dialog
        // after being recreated.
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);

        dialogFragment.show(getSupportFragmentManager(), "ErrorDialog");
    }

    public void onDialogDismissed() {
        m_resolvingGoogleApiClientError = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with other request codes are neither handled here nor passed to super.
        if (requestCode == CONNECTION_FAILURE_RESOLUTION_REQUEST) {
            m_resolvingGoogleApiClientError = false;

            // Reconnects only after a successful fix, and only when the client is neither
            // connecting nor connected.
            if (resultCode == RESULT_OK && !m_locationClient.isConnecting() && !m_locationClient.isConnected())
                m_locationClient.connect();
        }
    }

    /**
     * Static nested class, so the system can recreate it through the no-argument constructor.
     * Everything it needs comes from its arguments.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        @NotNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int errorCode = getArguments().getInt(DIALOG_ERROR);
            // Builds the same Play Services error dialog, but with the resolution request code so
            // its result returns to onActivityResult.
            return GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            ((LocationClientActivity) getActivity()).onDialogDismissed();
        }
    }
}
