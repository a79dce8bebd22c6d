/*
 * Shows a retained, non-cancelable dialog with a TimePicker and returns the chosen time of day, in
 * seconds since midnight, to the target fragment. newInstance stores the title, starting seconds
 * and request code in the arguments. onCreateDialog converts the seconds to hour and minute for
 * the picker, and each picker change recomputes m_response. OK and Cancel both call sendResult,
 * which calls the target fragment's onActivityResult with the value under
 * DATE_ENTRY_DIALOG_DATE_KEY and RESULT_OK or RESULT_CANCELED; with no target fragment nothing is
 * delivered.
 */
package crc.uikit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import org.jetbrains.annotations.NotNull;

public class DateEntryDialogFragment extends AbsPreservedDialogFragment
{

    // Constants for bundle keys
    private static final String DATE_ENTRY_DIALOG_TITLE_KEY = "title";
    /**
     * Public so the receiving fragment can read the extra with this key.
     */
    public static final String DATE_ENTRY_DIALOG_DATE_KEY = "date";
    private static final String DATE_ENTRY_DIALOG_REQUEST_CODE_KEY = "requestCode";

    // Fragment tag
    public static final String FRAGMENT_TAG = "DateEntryDialogFragment";

    // ---------------------------
    // Private member variables
    // ---------------------------

    private long m_response; // Time in seconds since midnight

    // ---------------------------
    // Public methods
    // ---------------------------

    public static DateEntryDialogFragment newInstance(@NotNull final String title, final long dateInSecondsSinceMidnight, final int requestCode) {
        final DateEntryDialogFragment fragment = new DateEntryDialogFragment();
        fragment.setRetainInstance(true);
        fragment.setCancelable(false);

        final Bundle arguments = new Bundle(3);
        arguments.putString(DATE_ENTRY_DIALOG_TITLE_KEY, title);
        arguments.putLong(DATE_ENTRY_DIALOG_DATE_KEY, dateInSecondsSinceMidnight);
        // Also add the request Code so we can send it on onActivityResult
        arguments.putInt(DATE_ENTRY_DIALOG_REQUEST_CODE_KEY, requestCode);
        // These arguments are read back on each onCreateDialog.
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Extract the bundle parameters that were set with newInstance
        final String title = getArguments().getString(DATE_ENTRY_DIALOG_TITLE_KEY, "");
        // A missing value defaults to 0, which shows midnight.
        m_response = getArguments().getLong(DATE_ENTRY_DIALOG_DATE_KEY, 0);
        final int requestCode = getArguments().getInt(DATE_ENTRY_DIALOG_REQUEST_CODE_KEY, 0);

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View           view     = inflater.inflate(R.layout.date_picker_fragment, null);

        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.date_picker_data_field);
        // Translate the seconds since midnight into hours and minutes for the time picker.
        final int hour = (int) m_response / (60 * 60);
        // Whole minutes past the hour: 45000 / 60 = 750, and 750 % 60 = 30, so the picker shows
        // 12:30; leftover seconds are dropped.
        final int minute = (int) (m_response / (60)) % 60;

        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
                // Always a whole number of minutes, e.g. 7:05 gives 25200 + 300 = 25500.
                m_response = (hourOfDay * 60 * 60) + (minute * 60);
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        sendResult(requestCode, Activity.RESULT_OK);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        // Cancel also sends m_response, including any change the user made; only
                        // the result code tells the cases apart.
                        sendResult(requestCode, Activity.RESULT_CANCELED);
                    }
                })
                .create();
    }

    // ---------------------------
    // Private methods
    // ---------------------------
    private void sendResult(final int requestCode, final int resultCode) {
        // With no target fragment the click only closes the dialog.
        if (getTargetFragment() != null) {
            final Intent intent = new Intent();
            intent.putExtra(DATE_ENTRY_DIALOG_DATE_KEY, m_response);
            // Called directly on the target, not through the activity's result mechanism.
            getTargetFragment().onActivityResult(requestCode, resultCode, intent);
        }
    }
}
