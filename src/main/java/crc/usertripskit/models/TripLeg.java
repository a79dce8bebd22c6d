/*
 * Holds one leg of a trip: start and end waypoints, distance, duration, optional steps, bounds,
 * and display text for times and duration. A leg is built either from a parsed directions leg or
 * empty through the no-argument constructor and setters. getBounds derives a box from the step
 * coordinates, falling back to stored bounds and then to a zero-size box at 0,0. Parcelling writes
 * every field into one keyed Bundle, and copy() duplicates waypoints, steps and bounds while
 * sharing the immutable strings.
 */
package crc.usertripskit.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import crc.apikit.json.TGLatLngRect;
import crc.usertripskit.models.json.GoogleDuration;
import crc.usertripskit.models.json.GoogleTime;
import crc.usertripskit.models.json.GoogleTripLeg;
import crc.usertripskit.models.json.GoogleTripStep;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Trip leg is generally a component of a user trip which represents a distinct start and endpoint
 * along the user's overall trip.
 */
public class TripLeg implements Parcelable {

    /**
     * Bundle keys shared by writeToParcel and the parcel constructor; both sides must use the same
     * names.
     */
    private static final String LEG_SEQUENCE_KEY = "legSequence";
    private static final String START_WAYPOINT_KEY = "startWayPoint";
    private static final String END_WAYPOINT_KEY = "endWayPoint";
    private static final String DISTANCE_METERS_KEY = "distanceMeters";
    private static final String DURATION_SECONDS_KEY = "durationSeconds";
    private static final String STEPS_KEY = "steps";
    private static final String BOUNDS_KEY = "bounds";
    private static final String DEPARTURE_TIME_KEY = "departure_time";
    private static final String ARRIVAL_TIME_KEY = "arrival_time";
    private static final String DURATION_STRING_KEY = "duration";

    /**
     * Position of this leg within its trip, as given by the caller.
     */
    private int m_legSequence;

    /**
     * Waypoints start as empty instances, so a default-constructed leg has non-null start and end
     * points.
     */
    @NotNull
    private Waypoint m_startWayPoint = new Waypoint();

    @NotNull
    private Waypoint m_endWayPoint = new Waypoint();

    private double m_distanceMeters;

    private long m_durationSeconds;

    /**
     * Bounds set through setBounds or restored from a parcel; getBounds uses them only when no
     * step has coordinates.
     */
    @Nullable
    private LatLngBounds m_tripLegBounds;

    @Nullable
    private ArrayList<TripStep> m_steps;

    @Nullable
    private String m_departureTime;

    @Nullable
    private String m_arrivalTime;

    //Duration text as returned by Google
    @Nullable
    private String m_durationString;

    //Default Constructor
    public TripLeg() {}

    //GoogleTripLeg Constructor
    public TripLeg(@NotNull GoogleTripLeg googleTripLeg, int legSequence) {

        // Each step is built with its index in the leg as its sequence. Duration and both times
        // are optional in the source leg, while distance is read unconditionally.
        m_legSequence = legSequence;
        m_startWayPoint = new Waypoint(googleTripLeg.getStartLocation(), googleTripLeg.getStartAddress(), true);
        m_endWayPoint = new Waypoint(googleTripLeg.getEndLocation(), googleTripLeg.getEndAddress(), true);

        ArrayList<GoogleTripStep> stepsArray = googleTripLeg.getSteps();
        m_steps = new ArrayList<>(stepsArray.size());
        for (int i = 0; i < stepsArray.size(); i++) {
            GoogleTripStep googleTripStep = stepsArray.get(i);
            TripStep step = new TripStep(googleTripStep, i);
            m_steps.add(step);
        }

        // The duration value is cast to long seconds; without a duration, m_durationSeconds stays
        // 0 and m_durationString stays null.
        GoogleDuration duration = googleTripLeg.getDuration();
       if (duration != null) {

           m_durationSeconds = (long) duration.getValue();
           m_durationString = duration.getText();
       }

        m_distanceMeters = googleTripLeg.getDistance().getValue();

        // Only the display text of each time is kept; the fields stay null when the source has no
        // time, and TripDirections then shows empty strings.
        GoogleTime departTime = googleTripLeg.getDepartureTime();

        if (departTime != null) {
            m_departureTime = departTime.getText();
        }

        GoogleTime arriveTime = googleTripLeg.getArrivalTime();
        if (arriveTime != null) {
            m_arrivalTime = arriveTime.getText();
        }
    }

    public int getLegSequence() {
        return m_legSequence;
    }

    public void setLegSequence(int legSequence) {
        m_legSequence = legSequence;
    }

    @NotNull
    public Waypoint getStartWayPoint() {
        return m_startWayPoint;
    }

    public void setStartWayPoint(Waypoint startWaypoint) {
        m_startWayPoint = startWaypoint;
    }

    @NotNull
    public Waypoint getEndWayPoint() {
        return m_endWayPoint;
    }

    public void setEndWayPoint(Waypoint endWaypoint) {
        m_endWayPoint = endWaypoint;
    }

    public double getDistanceMeters() {
        return m_distanceMeters;
    }

    public void setDistanceMeters(double distanceMeters) {
        m_distanceMeters = distanceMeters;
    }

    public long getDurationSeconds() {
        return m_durationSeconds;
    }

    public void setDurationSeconds(long durationSeconds) {
        m_durationSeconds = durationSeconds;
    }

    /**
     * Serialized under "steps", the same name as the bundle key.
     */
    @JsonProperty(STEPS_KEY)
    @Nullable
    public ArrayList<TripStep> getTripSteps() { return m_steps; }

    public void setTripSteps(ArrayList<TripStep> tripSteps) { m_steps = tripSteps; }

    /**
     * Includes every coordinate of every step; e.g. steps covering (37.7, -122.5) and (37.8,
     * -122.4) give southwest (37.7, -122.5) and northeast (37.8, -122.4). hasPoints records
     * whether anything was included, because LatLngBounds.Builder.build() throws
     * IllegalStateException when nothing was.
     */
    @NotNull
    public TGLatLngRect getBounds() {
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        boolean hasPoints = false;
        if (m_steps != null) {
            for (TripStep tripStep : m_steps) {
                if (tripStep.getCoordinates() != null) {
                    for (LatLng latLng : tripStep.getCoordinates()) {
                        boundsBuilder.include(latLng);
                        hasPoints = true;
                    }
                }
            }
        }

        // Fallback order: stored bounds first, then a zero-size box at 0,0.
        if (!hasPoints) {
            if (m_tripLegBounds != null) {
                return new TGLatLngRect(m_tripLegBounds);
            }
            LatLng origin = new LatLng(0, 0);
            return new TGLatLngRect(new LatLngBounds(origin, origin));
        }

        LatLngBounds computeBounds = boundsBuilder.build();
        return new TGLatLngRect(computeBounds);
    }

    public void setBounds(@NotNull TGLatLngRect tripLegBounds) {
        m_tripLegBounds = tripLegBounds.asLatLngBounds();
    }

    /**
     * Returns a nullable String that comes back from Google and detailed in the Directions API.
     * @return departTime
     */
    @JsonIgnore
    public @Nullable
    String getDepartureTime() {
        return m_departureTime;
    }

    /**
     * Returns a Nullable string that comes back from Google and detailed in the Directions API.
     * @see #getDepartureTime()
     * @return arrivalTime
     */
    @JsonIgnore
    public @Nullable String getArrivalTime() {
        return m_arrivalTime;
    }

    /**
     * Returns a nullable string of the duration for the leg as returned by Google.
     * @return The duration as displayed by Google
     */
    @JsonIgnore
    public @Nullable String getDurationString() {
        return m_durationString;
    }


    /*******
     * Parcelable Interface
     *******/

    private TripLeg(@NotNull Parcel parcel) {

        // Missing numeric keys restore as 0. The waypoints are whatever parcelables the bundle
        // holds under their keys.
        Bundle bundle = parcel.readBundle(TripLeg.class.getClassLoader());
        m_legSequence = bundle.getInt(LEG_SEQUENCE_KEY,0);
        m_startWayPoint = bundle.getParcelable(START_WAYPOINT_KEY);
        m_endWayPoint = bundle.getParcelable(END_WAYPOINT_KEY);
        m_distanceMeters = bundle.getDouble(DISTANCE_METERS_KEY,0);
        m_durationSeconds = bundle.getLong(DURATION_SECONDS_KEY, 0);
        m_tripLegBounds = bundle.getParcelable(BOUNDS_KEY);
        m_steps = bundle.getParcelableArrayList(STEPS_KEY);
        // getString with a default also returns the default for a stored null, so times and
        // duration text written as null come back as empty strings.
        m_departureTime = bundle.getString(DEPARTURE_TIME_KEY, "");
        m_arrivalTime = bundle.getString(ARRIVAL_TIME_KEY, "");
        m_durationString = bundle.getString(DURATION_STRING_KEY, "");
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(@NotNull Parcel parcel, int i) {
        // Capacity 10 matches the ten keys written below.
        Bundle bundle = new Bundle(10);
        bundle.putInt(LEG_SEQUENCE_KEY, m_legSequence);
        bundle.putParcelable(START_WAYPOINT_KEY, m_startWayPoint);
        bundle.putParcelable(END_WAYPOINT_KEY, m_endWayPoint);
        bundle.putDouble(DISTANCE_METERS_KEY, m_distanceMeters);
        bundle.putLong(DURATION_SECONDS_KEY, m_durationSeconds);
        bundle.putParcelable(BOUNDS_KEY, m_tripLegBounds);
        bundle.putParcelableArrayList(STEPS_KEY, m_steps);
        bundle.putString(DEPARTURE_TIME_KEY, m_departureTime);
        bundle.putString(ARRIVAL_TIME_KEY, m_arrivalTime);
        bundle.putString(DURATION_STRING_KEY, m_durationString);
        parcel.writeBundle(bundle);
    }

    public static final Creator<TripLeg> CREATOR= new Creator<TripLeg>() {
        @Override
        public TripLeg createFromParcel(@NotNull Parcel in) {
            return new TripLeg(in);
        }

        @Override
        public TripLeg[] newArray(int size) {
            return new TripLeg[size];
        }
    };

    /**
     * Waypoints and steps are duplicated through their own copy methods and the bounds are rebuilt
     * from their corners. Numbers and strings are assigned directly, since they are primitives or
     * immutable. Null steps or bounds stay null in the copy.
     */
    @NotNull
    public TripLeg copy() {
        TripLeg tripLegCopy = new TripLeg();
        tripLegCopy.m_legSequence = m_legSequence;
        tripLegCopy.m_startWayPoint = m_startWayPoint.copy();
        tripLegCopy.m_endWayPoint = m_endWayPoint.copy();
        if (m_steps != null) {
            ArrayList<TripStep> copyOfTripSteps = new ArrayList<>(m_steps.size());
            for (TripStep tripStep : m_steps) {
                TripStep copyOfTripStep = tripStep.copy();
                copyOfTripSteps.add(copyOfTripStep);
            }
            tripLegCopy.m_steps = copyOfTripSteps;
        }

        if (m_tripLegBounds != null) {
            tripLegCopy.m_tripLegBounds = new LatLngBounds(m_tripLegBounds.southwest, m_tripLegBounds.northeast);
        }
        tripLegCopy.m_distanceMeters = m_distanceMeters;
        tripLegCopy.m_durationSeconds = m_durationSeconds;
        tripLegCopy.m_departureTime = m_departureTime;
        tripLegCopy.m_arrivalTime = m_arrivalTime;
        tripLegCopy.m_durationString = m_durationString;
        return tripLegCopy;
    }
}
