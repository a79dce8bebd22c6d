/*
 * Checks in the background whether each remote API the app uses still matches the major version
 * the app was built for, and shows an alert on the UI thread when one does not. The events and
 * locations APIs are always checked. The cameras, signs, public accounts, event feedback and
 * weather station APIs are checked only when their module is enabled. Checking stops at the first
 * incompatible API. Each check fetches that API's /version endpoint and compares its major version
 * with an integer resource.
 */
package crc.carsapp.util.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.AsyncTask;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.NetworkingHelper;
import crc.apikit.json.TGVersion;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;

import org.jetbrains.annotations.NotNull;

public class CheckAPICompatibilityAsyncTask extends AsyncTask<Void, Void, Boolean> {

    //////////////////////////
    // Data Members
    //////////////////////////

    @NotNull
    private Activity m_activity;

    //////////////////////////
    // Constructors
    //////////////////////////

    public CheckAPICompatibilityAsyncTask( @NotNull Activity activity ) {
        m_activity = activity;
    }

    //////////////////////////
    // AsyncTask Overrides
    //////////////////////////

    @Override
    protected Boolean doInBackground( Void... voids ) {
        Resources resources = m_activity.getResources();

        // The checks chain: each later one runs only while every earlier one has passed, so the
        // first incompatible API ends the sequence and true is returned.
        boolean isInvalidVersion = isAPIVersionInvalid(
            resources.getString(R.string.tgevents_api_base),
            resources.getInteger(R.integer.tgevents_major_api_version)
        );

        if ( !isInvalidVersion ) {
            isInvalidVersion = isAPIVersionInvalid(
                resources.getString(R.string.tglocations_api_base),
                resources.getInteger(R.integer.tglocations_major_api_version)
            );
        }

        // Optional modules are checked only when AppModuleConfigurator reports them enabled, so a
        // disabled module's API never triggers the alert.
        if (!isInvalidVersion && AppModuleConfigurator.areCamerasEnabled(m_activity)) {
            isInvalidVersion = isAPIVersionInvalid(
                resources.getString(R.string.tgcameras_api_base),
                resources.getInteger(R.integer.tgcameras_major_api_version)
            );
        }

        if (!isInvalidVersion && AppModuleConfigurator.areSignsEnabled(m_activity)) {
            isInvalidVersion = isAPIVersionInvalid(
                resources.getString(R.string.tgsigns_api_base),
                resources.getInteger(R.integer.tgsigns_major_api_version)
            );
        }

        if (!isInvalidVersion && AppModuleConfigurator.isYour511Enabled(m_activity)) {
            isInvalidVersion = isAPIVersionInvalid(
                resources.getString(R.string.tgpublicaccounts_api_base),
                resources.getInteger(R.integer.tgpublicaccounts_major_api_version)
            );
        }

        if (!isInvalidVersion && AppModuleConfigurator.isEventFeedbackEnabled(m_activity)) {
            isInvalidVersion = isAPIVersionInvalid(
                resources.getString(R.string.eventfeedback_api_base),
                resources.getInteger(R.integer.tgeventfeedback_major_api_version)
            );
        }

        if (!isInvalidVersion && AppModuleConfigurator.areWeatherStationsEnabled(m_activity)) {
            isInvalidVersion = isAPIVersionInvalid(
                resources.getString(R.string.tgrwis_api_base),
                resources.getInteger(R.integer.tgrwis_major_api_version)
            );
        }

        return isInvalidVersion;
    }

    @Override
    protected void onPostExecute( Boolean apiIncompatible ) {
        // The result is unboxed here; the alert is skipped when the activity is already finishing,
        // because there is no screen left to show it on.
        if ( apiIncompatible && !m_activity.isFinishing() ) {
            // build a dialog to inform the end user of this failure
            new AlertDialog.Builder(m_activity)
                .setTitle(R.string.api_incompatible_alert_title)
                .setMessage(R.string.api_incompatible_alert_text)
                .setPositiveButton(R.string.api_incompatible_alert_button_text, null)
                .show();
        }
    }

    //////////////////////////
    // Helper Functions
    //////////////////////////

    private boolean isAPIVersionInvalid( @NotNull String apiBaseURL, int requiredMajorVersion ) {
        // Defaults to compatible: a failed request, or a response that is not a TGVersion, counts
        // as valid, so network trouble alone never shows the alert.
        boolean isInvalidVersion = false;

        String versionURLString = apiBaseURL + "/version";

        ApiResponseWrapper response = NetworkingHelper.jsonGETRequest(versionURLString, TGVersion.class);

        if ( response.wasRequestSuccessful() ) {
            Object responseObject = response.getFirstInstance();

            if ( responseObject instanceof TGVersion ) {
                // let's see what we got back from the api.
                TGVersion version = (TGVersion) responseObject;

                // Only a server major version greater than the required one fails. With a required
                // version of 2, a server at 3 is invalid, while 1 or 2 pass.
                if ( requiredMajorVersion < version.getMajorVersion() ) {
                    // the api is not compatible
                    isInvalidVersion = true;
                }
            }
        }

        return isInvalidVersion;
    }

}
