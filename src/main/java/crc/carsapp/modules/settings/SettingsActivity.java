/*
 * Shows the settings screen from a layout resource and reacts when a TellMe activity it started
 * returns. One result code stops TellMe, and another leaves TellMe running and closes the settings
 * screen. A static check lets callers find out whether the screen has anything to show before they
 * open it.
 */
package crc.carsapp.modules.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.activities.AboutActivity;
import crc.carsapp.activities.HomeButtonFinishActivity;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.tellme.TellMeManager;
import crc.carsapp.util.AppModuleConfigurator;

import org.jetbrains.annotations.NotNull;

/**
 * The activity that displays the UI for the settings.
 */
public class SettingsActivity extends HomeButtonFinishActivity {

    private static final String LOG_TAG = "SettingsActivity";

    // So that other classes can decide whether or not they should allow the
    // settings activity to be loaded, decide based on this function.
    public static boolean canDisplaySettingsActivity(@NotNull Context context) {
        // True when any one of four conditions holds: the about screen can be shown, a travel mode
        // can be chosen, the account feature is enabled, or the keep-screen-on option is shown.
        // The activity counts as having nothing to display only when all four are false.
        return AboutActivity.canDisplayAboutActivity(context) || TravelMode.canSelectTravelMode(context)
                || AppModuleConfigurator.isYour511Enabled(context) || AppModuleConfigurator.showKeepScreenOnOption(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101: stop TellMe, 102: open the map
        if (requestCode == RootActivity.RootActivityRequestCode.TELL_ME_ACTIVITY.getValue()) {
            if (resultCode == 101) {
                TellMeManager.stopTellMe(this);
            } else if (resultCode == 102) {
                CrcLogger.LOG_INFO(LOG_TAG, "User tapped map button. Keep TellMe running.");
                // Closing settings here leaves TellMe running, unlike the stop path above.
                finish();
            }
        } else if (requestCode == RootActivity.RootActivityRequestCode.LARGE_TEXT_TELL_ME_ACTIVITY.getValue()) {
            if (resultCode == 101) {
                TellMeManager.stopTellMe(this);
            } else if (resultCode == 102) {
                CrcLogger.LOG_INFO(LOG_TAG, "User tapped map button. Keep TellMe running.");
                finish();
            }
        }
    }
}
