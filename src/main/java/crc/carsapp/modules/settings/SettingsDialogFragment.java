/*
 * Shows a non-cancelable dialog listing the travel modes, each with an icon, and saves the tapped
 * choice to the default shared preferences. The travel mode in effect when the dialog is built is
 * remembered, and after saving, the click listener compares it with the freshly read mode to
 * decide whether to start TellMe. Labels, stored values and icons come from parallel arrays
 * indexed by the same row position, so the label and value resource arrays must keep the same
 * length and order.
 */
package crc.carsapp.modules.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import crc.carsapp.R;
import crc.carsapp.modules.tellme.TellMeManager;
import crc.uikit.AbsPreservedDialogFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog fragment for selecting the travel mode.
 */
public class SettingsDialogFragment extends AbsPreservedDialogFragment {

    public final static String FRAGMENT_TAG = "SettingsDialogFragment";
    private TravelMode m_storedTravelMode;

    @NotNull
    public static SettingsDialogFragment newInstance() {
        SettingsDialogFragment fragment = new SettingsDialogFragment();
        // Retaining the instance keeps the fragment across configuration changes, and turning off
        // cancel means the dialog cannot be dismissed by back or an outside touch, only by tapping
        // a row.
        fragment.setRetainInstance(true);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity activity = getActivity();
        Resources resources = activity.getResources();

        // Read before any choice is saved, so it holds the mode that was active when the dialog
        // was built; a dialog that is rebuilt reads it again.
        m_storedTravelMode = TravelMode.getCurrentTravelMode(getActivity());

        String[] entryStrings = resources.getStringArray(R.array.prefs_travelmode_entries);
        String[] entryValues = resources.getStringArray(R.array.prefs_travelmode_values);
        // Icons are derived from the stored values, not the labels, so icon i matches label i only
        // if both arrays list the modes in the same order.
        int[] imageResources = TravelMode.mapValuesToImageResources(entryValues);

        return new AlertDialog.Builder(activity)
                .setTitle(R.string.travel_mode_title)
                .setAdapter(new SettingsDialogArrayAdapter(activity, entryStrings, imageResources), new SettingsOnClickListener())
                .create();
    }


    private class SettingsOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            Context context = SettingsDialogFragment.this.getActivity();
            String[] values = context.getResources().getStringArray(R.array.prefs_travelmode_values);
            // The tapped row index selects from the values array rather than the display labels,
            // so what gets saved is the stored value for that mode.
            String selectedValue = values[which];
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so reads made right after this already see the new value.
            sharedPreferences.edit().putString(SavedPreferencesKeys.TRAVEL_MODE_SELECTED_KEY, selectedValue).apply();

            // If driver mode was selected before and is still selected, call startTellMe
            if (m_storedTravelMode.equals(TravelMode.DRIVER) && TravelMode.getCurrentTravelMode(getActivity()).equals(TravelMode.DRIVER)) {
                // Starts TellMe only when driver was both the previous mode and the new one, for
                // example when driver is picked again; switching into or out of driver does not
                // start it here.
                TellMeManager.startTellMe(getActivity());
            }

        }
    }

    private static class SettingsDialogArrayAdapter extends ArrayAdapter<String> {

        /**
         * Icon resource ids, one per row, indexed by row position.
         */
        private int[] m_imageResources;

        public SettingsDialogArrayAdapter(@NotNull Context context, @NotNull String[] items, @NotNull int[] images) {
            super(context, android.R.layout.select_dialog_item, items);
            m_imageResources = images;
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent) {
            // The base adapter inflates or recycles the standard dialog row and sets its text, so
            // only the icon and its padding are added here.
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);

            // Show the drawable and add padding between the text and the drawable
            textView.setCompoundDrawablesWithIntrinsicBounds(m_imageResources[position], 0, 0, 0);
            // Converts 12 dp to pixels for the current screen density, for example 24 px on a
            // screen with density 2.0.
            int drawablePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, this.getContext().getResources().getDisplayMetrics());
            textView.setCompoundDrawablePadding(drawablePadding);
            return view;
        }
    }
}
