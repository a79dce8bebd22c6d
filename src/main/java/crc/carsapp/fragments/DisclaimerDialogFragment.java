/*
 * Shows a disclaimer dialog with one accept button. Accepting stores the current epoch-millisecond
 * time under AcceptedDisclaimerDate in the private CARSAPPPrefs preferences. It then opens the
 * settings dialog when TravelMode allows choosing a travel mode.
 */
package crc.carsapp.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import crc.carsapp.R;
import crc.carsapp.modules.settings.SettingsDialogFragment;
import crc.carsapp.modules.settings.TravelMode;
import crc.uikit.AbsPreservedDialogFragment;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class DisclaimerDialogFragment extends AbsPreservedDialogFragment {

    /**
     * Public so other code can read the stored acceptance time from CARSAPPPrefs under the same
     * key.
     */
    public static final String DISCLAIMER_PREFERENCE_KEY = "AcceptedDisclaimerDate";

    /**
     * With cancelable false, back presses and outside touches do not close the dialog, so
     * accepting is the only way out. Retaining keeps the instance across configuration changes.
     */
    public static DisclaimerDialogFragment newInstance() {
        DisclaimerDialogFragment fragment = new DisclaimerDialogFragment();
        fragment.setRetainInstance(true);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public @NotNull Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.disclaimer_title)
                .setMessage(R.string.disclaimer_text)
                .setPositiveButton(R.string.disclaimer_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                          final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("CARSAPPPrefs", Context.MODE_PRIVATE);
                          final Date now = new Date();
                          final long time = now.getTime();

                          final SharedPreferences.Editor editor = sharedPreferences.edit();
                          editor.putLong(DISCLAIMER_PREFERENCE_KEY, time);
                          // apply() writes to disk asynchronously, but reads through the same
                          // preferences see the new value at once.
                          editor.apply();

                          showTravelModeDialog();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * When TravelMode.canSelectTravelMode returns false, acceptance ends with no further dialog.
     */
    private void showTravelModeDialog() {
        if (TravelMode.canSelectTravelMode(getActivity())) {
            SettingsDialogFragment fragment = SettingsDialogFragment.newInstance();
            fragment.show(getActivity().getSupportFragmentManager(), "SettingsDialogFragment");
        }
    }

}
