/*
 * Asks the user whether a map coordinate should become the trip's start, an added destination, or
 * its end. The showAdd and showEnd flags from newInstance hide the last two choices. The arguments
 * are read in onCreateDialog. The choice goes back to the target fragment through its
 * onActivityResult, in an Intent that holds the coordinates and one of the destination type
 * constants; Cancel sends RESULT_CANCELED with NO_WAYPOINT.
 */
package crc.carsapp.modules.userTrips;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.model.LatLng;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.uikit.AbsPreservedDialogFragment;

import org.jetbrains.annotations.NotNull;

public class AddWaypointUsingMapDialogFragment extends AbsPreservedDialogFragment {
    public static final String FRAGMENT_TAG = "AddWaypointUsingMapDialogFragment";
    private static final String LOG_TAG = FRAGMENT_TAG;
    /**
     * These public keys name the extras in the result Intent, so the target fragment reads the
     * coordinates and type under these names.
     */
    public static final String ADD_WAYPOINTS_USING_MAP_COORDINATES_KEY = "coordinates";
    public static final String ADD_WAYPOINTS_USING_MAP_TYPE_KEY = "type";
    private static final String ADD_WAYPOINT_MAP_COORDINATES_KEY = "coordinates";
    private static final String ADD_WAYPOINT_MAP_SHOW_ADD_KEY = "showAdd";
    private static final String ADD_WAYPOINT_MAP_SHOW_END_KEY = "showEnd";

    // type of destination that may be added
    public static final int NO_WAYPOINT = -1;
    /**
     * Values sent under ADD_WAYPOINTS_USING_MAP_TYPE_KEY; NO_WAYPOINT goes only with
     * RESULT_CANCELED.
     */
    public static final int START_DESTINATION = 1;
    public static final int ADD_DESTINATION = 2;
    public static final int END_DESTINATION = 3;

    /**
     * Placeholder until onCreateDialog replaces it from the arguments; sendResult sends whatever
     * value is held here.
     */
    @NotNull private LatLng m_coordinates = new LatLng(0, 0);

    public static AddWaypointUsingMapDialogFragment newInstance(@NotNull LatLng coordinates, boolean showAdd, boolean showEnd) {
        AddWaypointUsingMapDialogFragment fragment = new AddWaypointUsingMapDialogFragment();
        fragment.setRetainInstance(true);
        // Not cancelable, so Back or a touch outside does not dismiss it; the user must pick a
        // destination type or press Cancel, and the target always gets a result.
        fragment.setCancelable(false);

        Bundle args = new Bundle(3);
        args.putParcelable(ADD_WAYPOINTS_USING_MAP_COORDINATES_KEY, coordinates);
        args.putBoolean(ADD_WAYPOINT_MAP_SHOW_ADD_KEY, showAdd);
        args.putBoolean(ADD_WAYPOINT_MAP_SHOW_END_KEY, showEnd);
        fragment.setArguments(args);

        return fragment;
    }

    /* Public Methods */
    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read again each time the dialog is built, so a rebuilt dialog still reports the original
        // coordinates.
        m_coordinates = getArguments().getParcelable(ADD_WAYPOINTS_USING_MAP_COORDINATES_KEY);
        boolean showAdd = getArguments().getBoolean(ADD_WAYPOINT_MAP_SHOW_ADD_KEY);
        boolean showEnd = getArguments().getBoolean(ADD_WAYPOINT_MAP_SHOW_END_KEY);

        // The root is null because AlertDialog becomes the parent once setView attaches it.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.add_waypoint_map_fragment, null);

        Button startButton;
        Button addButton;
        Button endButton;

        startButton = (Button) dialogView.findViewById(R.id.add_waypoint_map_start_destination_button);
        // The start choice is always offered; only the add and end buttons depend on flags.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrcLogger.LOG_INFO(LOG_TAG, "Setting start destination");
                sendResult(Activity.RESULT_OK, START_DESTINATION);
                // Sends the result before dismissing, so the target fragment handles the choice
                // while this dialog is still attached.
                dismiss();
            }
        });

        addButton = (Button) dialogView.findViewById(R.id.add_waypoint_map_add_destination_button);
        if (showAdd) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrcLogger.LOG_INFO(LOG_TAG, "Adding a destination");
                    sendResult(Activity.RESULT_OK, ADD_DESTINATION);
                    dismiss();
                }
            });
        } else {
            // GONE also removes the button's space, and no listener is set, so this type can never
            // be sent.
            addButton.setVisibility(View.GONE);
        }

        endButton = (Button) dialogView.findViewById(R.id.add_waypoint_map_end_destination_button);
        if (showEnd) {
            endButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrcLogger.LOG_INFO(LOG_TAG, "Setting end destination");
                    sendResult(Activity.RESULT_OK, END_DESTINATION);
                    dismiss();
                }
            });
        } else {
            endButton.setVisibility(View.GONE);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setView(dialogView)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                CrcLogger.LOG_INFO(LOG_TAG, "Cancel pressed");
                                // There is no dismiss() here because an AlertDialog button closes
                                // the dialog by itself after its listener runs.
                                sendResult(Activity.RESULT_CANCELED, NO_WAYPOINT);
                            }
                        }
                )
                .create();
    }

    /* Helper Methods */

    /**
     * Sends the result code, the LatLng and the destination type back to the target fragment.
     * @param resultCode the result code to send back to the target fragment
     * @param destinationType the destination type that we are to add to the edited trip
     */
    private void sendResult(int resultCode, int destinationType) {
        // With no target fragment the choice is dropped without any log.
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra(ADD_WAYPOINTS_USING_MAP_COORDINATES_KEY, m_coordinates);
            intent.putExtra(ADD_WAYPOINTS_USING_MAP_TYPE_KEY, destinationType);
            // Calls the target's onActivityResult directly with the request code it set. For
            // example, tapping End sends Activity.RESULT_OK, type END_DESTINATION (3) and the
            // stored LatLng.
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
    }
}
