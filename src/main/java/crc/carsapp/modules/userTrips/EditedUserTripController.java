/*
 * Keeps one process-wide working copy of the trip being edited, shared by the editing screens.
 * startEditedUserTrip must be called first; until then getUserTripBeingEdited returns null.
 */
package crc.carsapp.modules.userTrips;

import android.content.Context;

import crc.carsapp.util.AppModuleConfigurator;
import crc.usertripskit.UserTripViewHelper;
import crc.usertripskit.models.EditedUserTrip;
import crc.usertripskit.models.UserTrip;
import crc.usertripskit.models.Waypoint;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditedUserTripController {


    private static EditedUserTripController SHARED_INSTANCE;

    @Nullable
    private EditedUserTrip m_tripBeingEdited;


    @NotNull
    public static synchronized EditedUserTripController getSharedInstance() {
        if (SHARED_INSTANCE == null) {
            SHARED_INSTANCE = new EditedUserTripController();
        }

        return SHARED_INSTANCE;
    }

    private EditedUserTripController() {

    }

    public EditedUserTrip getUserTripBeingEdited() {
        return m_tripBeingEdited;
    }

    /**
     * Edits work on a copy, or on a fresh trip when none is given, so the original stays unchanged
     * until the edits are passed back; the new-trip flag controls renaming in the editing screen.
     */
    public void startEditedUserTrip(@Nullable UserTrip userTrip, @NotNull Context context) {
        // We use this to keep the old user trip intact while the user performs their changes.
        EditedUserTrip editedUserTrip = new EditedUserTrip();

        UserTrip userTripCopy;

        if (userTrip == null) {
            userTripCopy = AppModuleConfigurator.getSharedInstance().getUserTripsController(context).
                    newUserTrip();
            editedUserTrip.setIsNewTrip(true);
        } else {
            userTripCopy = userTrip.copy();
            editedUserTrip.setIsNewTrip(false);
        }

        editedUserTrip.setUserTrip(userTripCopy);
        editedUserTrip.setWaypoints(userTripCopy.waypointsForUserTrip());

        // The departure time defaults to the current time of day, in seconds since midnight.
        long now = UserTripViewHelper.secondsSinceMidnight(new Date());
        editedUserTrip.setDepartureTimeInSecondsSinceMidnight(now);

        editedUserTrip.setSelectedWaypoint(new Waypoint());
        editedUserTrip.setWaypointPosition(-1);

        // Store the data
        m_tripBeingEdited = editedUserTrip;
    }
}
