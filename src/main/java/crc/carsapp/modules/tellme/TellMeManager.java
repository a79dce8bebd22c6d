/*
 * Static entry points that start and stop the Tell Me session service. startTellMe first reads a
 * shared-preference flag. If the flag is unset, it shows an explanation dialog instead of
 * starting. If it is set, location services must be available; the service is then started if it
 * is not already running, and in driver travel mode the driver-mode activity is also opened for a
 * result. The method returns true only on that location-available path.
 */
package crc.carsapp.modules.tellme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.settings.TravelMode;
import crc.carsapp.modules.tellme.fragments.ExplainTellMeDialogFragment;
import crc.carsapp.util.LocationAvailableHelper;

import org.jetbrains.annotations.NotNull;

public class TellMeManager {

    /**
     * A missing key reads as false, so the first run takes the explanation-dialog path.
     */
    public static final String TELL_ME_RUN_PREVIOUSLY_KEY = "HasTellMeRunPreviously";

    public static boolean startTellMe(@NotNull FragmentActivity activity) {
        boolean hasTellMeStarted = false;
        if(hasTellMeRunPreviously(activity)) {
            //Check for Location Services Enabled. Tell Me features will not work without location services.
            //  If they aren't enabled, ask the user to do so.
            if(!LocationAvailableHelper.areLocationServicesAvailable(activity)) {
                // Only a message is shown here; nothing is started and the method returns false.
                new AlertDialog.Builder(activity).setMessage("Locations Services must be enabled to use Tell Me features.").show();
            } else {
                // True whether or not the service still needs starting below.
                hasTellMeStarted = true;
                // Skips startService when the service reports it is already running.
                if(!TellMeSessionService.isCurrentlyRunning()) {
                    Intent intent = new Intent(activity, TellMeSessionService.class);
                    activity.startService(intent);
                }
                if(TravelMode.getCurrentTravelMode(activity) == TravelMode.DRIVER) {
                    Intent largeTextIntent = new Intent(activity, TellMeDriverModeAlbumActivity.class);
                    // The root activity's request code lets the caller's onActivityResult
                    // recognise when the driver-mode screen closes.
                    activity.startActivityForResult(largeTextIntent,
                            RootActivity.RootActivityRequestCode.LARGE_TEXT_TELL_ME_ACTIVITY.getValue());
                }
            }
        } else {
            // The method returns false on this path.
            explainTellMeDialog(activity);
        }
        return hasTellMeStarted;
    }

    public static void stopTellMe(@NotNull FragmentActivity activity) {
        Intent intent = new Intent(activity, TellMeSessionService.class);
        // An explicit intent is used, and stopService has no effect if the service is not running.
        activity.stopService(intent);
    }

    public static boolean hasTellMeRunPreviously(@NotNull FragmentActivity activity) {
        return activity.getSharedPreferences("CARSAPPPrefs", Context.MODE_PRIVATE)
                .getBoolean(TELL_ME_RUN_PREVIOUSLY_KEY, false);
    }

    private static void explainTellMeDialog(@NotNull FragmentActivity activity) {
        ExplainTellMeDialogFragment fragment = new ExplainTellMeDialogFragment();
        FragmentManager fm = activity.getSupportFragmentManager();
        fragment.show(fm, "tellMeFirstTimeIntro");
    }

}
