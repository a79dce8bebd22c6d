/*
 * Holds the working state of a trip being edited: the trip itself, its waypoint list, the waypoint
 * currently picked and its position, a departure time in seconds since midnight, and two flags
 * saying whether the trip still needs updating and whether it is new. Every field is packed into
 * one Bundle for parceling and read back under the same keys, so the editing state can be passed
 * between Android components.
 */
package crc.usertripskit.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class EditedUserTrip implements Parcelable {

    private static final String EDITED_USER_TRIP_USER_TRIP_KEY = "userTrip";
    private static final String EDITED_USER_TRIP_WAYPOINTS_KEY = "waypoints";
    private static final String EDITED_USER_TRIP_SELECTED_WAYPOINT_KEY = "selectedWaypoint";
    private static final String EDITED_USER_TRIP_WAYPOINT_POSITION_KEY = "waypointPosition";
    private static final String EDITED_USER_TRIP_DEPARTURE_TIME_KEY = "departureTime";
    private static final String EDITED_USER_TRIP_NEEDS_UPDATE_KEY = "needsUpdate";
    private static final String EDITED_USER_TRIP_IS_NEW_TRIP_KEY = "isNewTrip";

    /**
     * Fields start as empty objects, so an instance from the no-argument constructor returns no
     * nulls from its getters.
     */
    @NotNull
    private UserTrip m_userTrip = new UserTrip();
    @NotNull
    private ArrayList<Waypoint> m_waypoints = new ArrayList<Waypoint>();
    @NotNull
    private Waypoint m_selectedWaypoint = new Waypoint();
    /**
     * Stored as given; this class does not check it against the size of the waypoint list.
     */
    private int m_waypointPosition;
    /**
     * Counted in seconds from midnight, so a 7:30 departure is 7.5 × 3600 = 27000.
     */
    private long m_departureTimeInSecondsSinceMidnight;
    private boolean m_tripNeedsUpdating;
    private boolean m_isNewTrip;

    /**
     * Leaves both flags false, whereas reading a parcel that lacks those keys sets them to true.
     */
    public EditedUserTrip() {}

    private EditedUserTrip(@NotNull Parcel in) {
        Bundle bundle = in.readBundle(AlertSchedule.class.getClassLoader());
        this.m_userTrip = bundle.getParcelable(EDITED_USER_TRIP_USER_TRIP_KEY);
        this.m_waypoints = bundle.getParcelableArrayList(EDITED_USER_TRIP_WAYPOINTS_KEY);
        this.m_selectedWaypoint = bundle.getParcelable(EDITED_USER_TRIP_SELECTED_WAYPOINT_KEY);
        // Missing keys fall back to 0 for position and time and to true for both flags, while the
        // trip, list and selected waypoint take whatever the bundle holds.
        this.m_waypointPosition = bundle.getInt(EDITED_USER_TRIP_WAYPOINT_POSITION_KEY, 0);
        this.m_departureTimeInSecondsSinceMidnight = bundle.getLong(EDITED_USER_TRIP_DEPARTURE_TIME_KEY, 0);
        this.m_tripNeedsUpdating = bundle.getBoolean(EDITED_USER_TRIP_NEEDS_UPDATE_KEY, true);
        this.m_isNewTrip = bundle.getBoolean(EDITED_USER_TRIP_IS_NEW_TRIP_KEY, true);
    }


    public void setUserTrip(@NotNull UserTrip userTrip) {
        this.m_userTrip = userTrip;
    }

    @NotNull
    public UserTrip getUserTrip() {
        return this.m_userTrip;
    }

    /**
     * Keeps the caller's list itself, and getWaypoints hands that same list back, so edits through
     * either reference show up in this object.
     */
    public void setWaypoints(@NotNull ArrayList<Waypoint> waypoints) {
        this.m_waypoints = waypoints;
    }

    @NotNull
    public ArrayList<Waypoint> getWaypoints() {
        return this.m_waypoints;
    }

    public void setSelectedWaypoint(@NotNull Waypoint selectedWaypoint) {
        this.m_selectedWaypoint = selectedWaypoint;
    }

    @NotNull
    public Waypoint getSelectedWaypoint() {
        return this.m_selectedWaypoint;
    }

    public void setWaypointPosition(int waypointPosition) {
        this.m_waypointPosition = waypointPosition;
    }

    public int getWaypointPosition() {
        return this.m_waypointPosition;
    }

    public void setDepartureTimeInSecondsSinceMidnight(long departureTime) {
        this.m_departureTimeInSecondsSinceMidnight = departureTime;
    }

    public long getDepartureTimeInSecondsSinceMidnight() {
        return this.m_departureTimeInSecondsSinceMidnight;
    }

    public void setTripNeedsUpdating(boolean tripNeedsUpdating) {
        this.m_tripNeedsUpdating = tripNeedsUpdating;
    }

    public boolean getTripNeedsUpdating() {
        return this.m_tripNeedsUpdating;
    }

    public void setIsNewTrip(boolean isNewTrip) {
        this.m_isNewTrip = isNewTrip;
    }

    public boolean isNewTrip() {
        return this.m_isNewTrip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Capacity seven matches the seven entries written below; each key here pairs with a read
        // in the parcel constructor.
        Bundle bundle = new Bundle(7);
        bundle.putParcelable(EDITED_USER_TRIP_USER_TRIP_KEY, this.m_userTrip);
        bundle.putParcelableArrayList(EDITED_USER_TRIP_WAYPOINTS_KEY, this.m_waypoints);
        bundle.putParcelable(EDITED_USER_TRIP_SELECTED_WAYPOINT_KEY, this.m_selectedWaypoint);
        bundle.putInt(EDITED_USER_TRIP_WAYPOINT_POSITION_KEY, this.m_waypointPosition);
        bundle.putLong(EDITED_USER_TRIP_DEPARTURE_TIME_KEY, this.m_departureTimeInSecondsSinceMidnight);
        bundle.putBoolean(EDITED_USER_TRIP_NEEDS_UPDATE_KEY, this.m_tripNeedsUpdating);
        bundle.putBoolean(EDITED_USER_TRIP_IS_NEW_TRIP_KEY, this.m_isNewTrip);
        dest.writeBundle(bundle);
    }


    public final static Parcelable.Creator<EditedUserTrip> CREATOR = new Parcelable.Creator<EditedUserTrip>() {
        @NotNull
        @Override
        public EditedUserTrip createFromParcel(@NotNull Parcel inParcel) {
            return new EditedUserTrip(inParcel);
        }

        @NotNull
        @Override
        public EditedUserTrip[] newArray(int size) {
            return new EditedUserTrip[size];
        }
    };
}
