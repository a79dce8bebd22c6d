package crc.carsapp.modules.userTrips;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.analytics.GoogleAnalytics;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.activities.BaseActivity;
import crc.usertripskit.UserTripsController;
import crc.usertripskit.models.EditedUserTrip;
import crc.usertripskit.models.Waypoint;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Hosts the trip-editing fragments in one container. They report back through
 * onUserTripActivityAction and onActivityResult, and all share the trip held by
 * EditedUserTripController.
 */
public class EditUserTripActivity extends BaseActivity {
    private static final String LOG_TAG = "EditUserTripsActivity";

    // Activity result codes.
    public static final int RESULT_DONE = Math.abs(RESULT_CANCELED) + Math.abs(RESULT_OK) + 1;

    // Inter-Activity intent data keys
    public static final String kWaypointsListIntentKey = "waypoints";
    public static final String kDepartureTimeIntentKey = "departureTime";
    public static final String kSelectedWaypointIntentKey = "selectedWaypoint";
    public static final String kSelectedWaypointPositionIntentKey = "waypointPosition";
    public static final String kUserTripIntentKey = "userTrip";

    /* Activity Lifecycle */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable home top nav bkg buttons
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.your511_edit_user_trip_activity);

        // On recreation the fragment manager restores the current fragment itself. Replacing it
        // here would throw away the user's place.
        if (savedInstanceState == null) {
            editTripViaWaypoints();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* User events */

    /**
     * Parent fragments will be interacting with us via this method. Requests that are not
     * one of the possible requests are logged as errors.
     *
     * @param actionRequested the action that we should take
     */
    public void onUserTripActivityAction(UserTripsController.UserTripActivityRequestCode actionRequested) {
        // Each case swaps the container's fragment. None of these transactions is added to the
        // back stack.
        switch (actionRequested) {
            case EDIT_TRIP_VIA_WAYPOINTS:
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to edit trip via waypoints");
                editTripViaWaypoints();
                break;
            case EDIT_TRIP_VIA_MAP:
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to edit trip via the map");
                editTripViaMap();
                break;
            case EDIT_WAYPOINT:
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to add/edit a waypoint");
                editWaypoint();
                break;
            case PREVIEW_TRIP:
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to preview and possibly save the trip");
                previewTrip();
                break;
            default:
                CrcLogger.LOG_ERROR(LOG_TAG, "Unknown action requested " + actionRequested);
                break;
        }
    }

    /* Activity and fragment communication */

    /**
     * Replace the current fragment with a trip preview fragment that shows the
     * user the trip they just built.
     */
    private void previewTrip() {
        CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to preview the user user trip");

        // Retrieving userTrip from the editedUserTrip.
        EditedUserTrip editedUserTrip = EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
        // Previews the trip as it is currently being edited.
        UserTripDetailsFragment tripFragment = UserTripDetailsFragment.newInstance(editedUserTrip);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.your511_edit_user_trip_fragment_container, tripFragment);
        // commit is asynchronous: the fragment is replaced on a later pass of the main thread.
        fragmentTransaction.commit();
    }

    /**
     * Replace the current fragment with a waypoint fragment that allows the user
     * to edit their trip through the use of waypoints.
     */
    private void editTripViaWaypoints() {
        CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to edit the user trip via waypoints");
        EditUserTripViaWaypointsFragment fragment = EditUserTripViaWaypointsFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.your511_edit_user_trip_fragment_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Replace the current fragment with a map fragment that allows the user
     * to edit their trip through the use of the map.
     */
    private void editTripViaMap() {
        CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to edit the user trip via the map");

        EditUserTripViaMapFragment fragment = EditUserTripViaMapFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.your511_edit_user_trip_fragment_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Replace the current fragment with a waypoint editor fragment that allows the user
     * to add or edit the selected waypoint.
     */
    private void editWaypoint() {
        CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to edit/add a waypoint");

        // Waypoint that we will be editing.
        EditedUserTrip userTrip = EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
        // The editor starts from the selected waypoint and reports back under the EDIT_WAYPOINT
        // request code.
        WaypointEditorFragment waypointEditorFragment = WaypointEditorFragment.newInstance(userTrip.getSelectedWaypoint(),
                UserTripsController.UserTripActivityRequestCode.EDIT_WAYPOINT.getValue());

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.your511_edit_user_trip_fragment_container, waypointEditorFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes are matched against UserTripActivityRequestCode values. Codes that match
        // none are ignored.
        if (requestCode == UserTripsController.UserTripActivityRequestCode.YOUR511_CLOSE_ACTIVITY.getValue()) {
            CrcLogger.LOG_INFO(LOG_TAG, "Received a YOUR511_CLOSE_ACTIVITY -- finishing our edit activity as a result");
            Intent intent = new Intent();
            // Marks the cancel as a request for the caller to close as well, not a plain back-out.
            intent.putExtra("close511", true);
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (requestCode == UserTripsController.UserTripActivityRequestCode.EDIT_TRIP_VIA_MAP.getValue()) {
            // Whatever the result, the map editor returns to the waypoint list.
            editTripViaWaypoints();
        } else if (requestCode == UserTripsController.UserTripActivityRequestCode.EDIT_WAYPOINT.getValue()) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Waypoint updatedWaypoint = data.getParcelableExtra("waypoint");
                    EditedUserTrip userTrip = EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
                    // This must run before updateEditedUserTripWaypoints, which reads the selected
                    // waypoint back from the trip.
                    userTrip.setSelectedWaypoint(updatedWaypoint);
                } else {
                    CrcLogger.LOG_ERROR(LOG_TAG, "Intent data does not contain our waypoint!");
                }

                // Update our edited user trip with the new waypoint
                updateEditedUserTripWaypoints();

                // Display the waypoints to the user.
                editTripViaWaypoints();
            } else {
                // If waypoint result is not RESULT_OK, then the user hit cancel, take user back to start.
                editTripViaWaypoints();
            }
        } else if (requestCode == UserTripsController.UserTripActivityRequestCode.PREVIEW_TRIP.getValue()) {
            // RESULT_OK and RESULT_DONE both finish with RESULT_OK. Any other code leaves the
            // preview showing.
            if (resultCode == RESULT_OK) {
                CrcLogger.LOG_INFO(LOG_TAG, "Received a PREVIEW_TRIP RESULT_OK -- finishing our edit activity as a result");
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                // If the preview fragment returns a RESULT_CANCELED, take the user back to the start.
                editTripViaWaypoints();
            } else if (resultCode == RESULT_DONE) {
                CrcLogger.LOG_INFO(LOG_TAG, "Received a PREVIEW_TRIP RESULT_DONE -- finishing our edit activity as a result");
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == UserTripsController.UserTripActivityRequestCode.EDIT_TRIP_VIA_WAYPOINTS.getValue()) {
            CrcLogger.LOG_INFO(LOG_TAG, "Received a EDIT_TRIP_VIA_WAYPOINTS result -- finishing our edit activity as a result");
            // A result from the waypoint list finishes the whole edit as cancelled.
            setResult(RESULT_CANCELED);
            finish();
        } else if (requestCode == UserTripsController.UserTripActivityRequestCode.USER_TRIP_SAVED.getValue()) {
            CrcLogger.LOG_INFO(LOG_TAG, "Received a USER_TRIP_SAVED result -- finishing our edit activity as a result");
            setResult(RESULT_OK);
            finish();
        }
    }

    /* Helper Methods */

    /**
     * Updates the user trip being edited with the selected waypoint, appending it to the end of the list
     * when there is no waypoint position, otherwise replacing the waypoint at that position.
     */
    private void updateEditedUserTripWaypoints() {
        EditedUserTrip editedUserTrip = EditedUserTripController.getSharedInstance().getUserTripBeingEdited();

        final Waypoint addedWaypoint = editedUserTrip.getSelectedWaypoint();
        final int waypointPosition = editedUserTrip.getWaypointPosition();
        ArrayList<Waypoint> waypoints = editedUserTrip.getWaypoints();

        // -1 marks a new waypoint. Any other position must be within 0..size-1 or set throws
        // IndexOutOfBoundsException.
        if (waypointPosition == -1) {
            waypoints.add(addedWaypoint);
        } else {
            waypoints.set(waypointPosition, addedWaypoint);
        }
        editedUserTrip.setWaypoints(waypoints);
        // Flags the trip so its route is treated as stale after the waypoint change.
        editedUserTrip.setTripNeedsUpdating(true);
    }

}
