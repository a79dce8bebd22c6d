package crc.usertripskit.models;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import crc.apikit.CrcLogger;
import crc.apikit.json.TGLatLngRect;
import crc.usertripskit.UserTripViewHelper;
import crc.usertripskit.models.json.GoogleRoute;
import crc.usertripskit.models.json.GoogleTripLeg;
import crc.usertripskit.models.json.GoogleUserTrip;
import crc.usertripskit.models.json.TGTripEmbeddedData;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserTrip implements Parcelable, Comparable<UserTrip> {
    private static final String LOG_TAG = "UserTrip";
    private static final String TRIP_ID_KEY = "id";
    private static final String USER_ORDINAL_KEY = "userOrdinal";
    private static final String TRIP_NAME_KEY = "name";
    private static final String DISTANCE_METERS_KEY = "distanceMeters";
    private static final String DURATION_SECONDS_KEY = "durationSeconds";
    private static final String LOCALIZED_DISTANCE_KEY = "localizedDistance";
    private static final String LOCALIZED_DURATION_KEY = "localizedDuration";
    private static final String LEGS_KEY = "legs";
    private static final String BOUNDS_KEY = "bounds";
    private static final String TRAVEL_MODE_KEY = "travelMode";
    private static final String ALERT_SCHEDULE_KEY = "alertSchedule";
    private static final String COPYRIGHTS_KEY = "copyrights";
    private static final String WARNINGS_KEY = "warnings";
    private static final String EMBEDDED_KEY = "embedded";

    /**
     * Zero is the value that makes isNew return true; the parcel constructor also falls back to 0
     * when the key is absent.
     */
    private int m_tripId = 0;
    private int m_userOrdinal = 0;
    /**
     * Holds a Google mode name such as UserTripTravelMode.GOOGLE_DRIVING_MODE, or an empty string
     * from the no-arg and String constructors.
     */
    @NotNull
    private String m_travelMode = "";

    @Nullable
    private String m_name;
    private double m_distanceMeters;
    private long m_durationSeconds;

    @Nullable
    private String m_localizedDistance;
    @Nullable
    private String m_localizedDuration;

    /**
     * Ordered legs; waypointsForUserTrip takes each leg's start plus the last leg's end, so N legs
     * give N + 1 waypoints.
     */
    @Nullable
    private ArrayList<TripLeg> m_legs;
    /**
     * Route rectangle; getTripBounds returns it only when legs exist, otherwise it tries to derive
     * bounds from waypoints.
     */
    @Nullable
    private LatLngBounds m_tripBounds;

    @Nullable
    private AlertSchedule m_alertSchedule;

    @Nullable
    private String m_copyrights;
    @Nullable
    private ArrayList<String> m_warnings;

    /**
     * Lazily built flat list of every step coordinate; null means not built yet, and setTripLegs
     * does not reset it.
     */
    @Nullable
    private ArrayList<LatLng> m_path;

    /**
     * Lazily built GeoJSON-style node; it is cleared only by updateWithGoogleDirectionsResult and
     * is neither parcelled nor copied.
     */
    @Nullable
    private ObjectNode m_multiLineTripRepresentation;

    public static final Parcelable.Creator<UserTrip> CREATOR = new Parcelable.Creator<UserTrip>() {
        @Override
        public UserTrip createFromParcel(@NotNull Parcel source) {
            return new UserTrip(source);
        }

        @Override
        public UserTrip[] newArray(int size) {
            return new UserTrip[size];
        }
    };

    /**
     * Reads the one Bundle written by writeToParcel. The class loader lets the Bundle rebuild
     * TripLeg, LatLngBounds and AlertSchedule values. Missing or null strings come back as "", so
     * a trip written with a null name reads back with name "". A missing travel mode becomes
     * DRIVING. The path and multiline caches start empty and are rebuilt on demand.
     */
    private UserTrip(@NotNull Parcel in) {
        Bundle bigBundle = in.readBundle(UserTrip.class.getClassLoader());
        m_tripId = bigBundle.getInt(TRIP_ID_KEY, 0);
        m_userOrdinal = bigBundle.getInt(USER_ORDINAL_KEY, 0);
        m_name = bigBundle.getString(TRIP_NAME_KEY, "");
        m_distanceMeters = bigBundle.getDouble(DISTANCE_METERS_KEY, 0.0);
        m_durationSeconds = bigBundle.getLong(DURATION_SECONDS_KEY, 0);
        m_localizedDistance = bigBundle.getString(LOCALIZED_DISTANCE_KEY, "");
        m_localizedDuration = bigBundle.getString(LOCALIZED_DURATION_KEY, "");
        m_legs = bigBundle.getParcelableArrayList(LEGS_KEY);
        m_tripBounds = bigBundle.getParcelable(BOUNDS_KEY);
        m_travelMode = bigBundle.getString(TRAVEL_MODE_KEY, UserTripTravelMode.GOOGLE_DRIVING_MODE);
        m_alertSchedule = bigBundle.getParcelable(ALERT_SCHEDULE_KEY);
        m_copyrights = bigBundle.getString(COPYRIGHTS_KEY, "");
        m_warnings = bigBundle.getStringArrayList(WARNINGS_KEY);

    }

    /**
     * A null mode is stored as "" to keep the non-null travel mode field. An id of 0 makes the new
     * trip report isNew.
     */
    public UserTrip(@Nullable String defaultTravelMode) {
        m_travelMode = defaultTravelMode != null ? defaultTravelMode : "";
        m_tripId = 0;
        m_name = "";
    }

    /**
     * Leaves the name null and the travel mode ""; copy starts from this constructor and fills
     * every field itself.
     */
    public UserTrip() {
        // do nothing
    }

    @JsonIgnore
    public boolean isNew() {
        return m_tripId == 0;
    }

    @JsonProperty(TRIP_ID_KEY)
    public int getTripId() {
        return m_tripId;
    }

    public void setTripId(int tripId) {
        this.m_tripId = tripId;
    }

    public int getUserOrdinal() {
        return m_userOrdinal;
    }

    public void setUserOrdinal(int userOrdinal) {
        this.m_userOrdinal = userOrdinal;
    }

    @Nullable
    public String getName() {
        return m_name;
    }

    public void setName(@NotNull String name) {
        this.m_name = name;
    }

    @NotNull
    public String getTravelMode() {
        return m_travelMode;
    }

    public void setTravelMode(@NotNull String travelMode) {
        this.m_travelMode = travelMode;
    }

    /**
     * Builds a new wrapper around the current alert schedule on each call. Because it is
     * JsonIgnore, the wrapper is never written out, even though setEmbedded reads it.
     */
    @JsonIgnore
    @Nullable
    public TGTripEmbeddedData getEmbedded() {
        return new TGTripEmbeddedData(m_alertSchedule);
    }

    /**
     * On JSON input, the "embedded" object supplies the alert schedule. A null wrapper leaves the
     * existing schedule unchanged.
     */
    @JsonProperty(EMBEDDED_KEY)
    public void setEmbedded(@Nullable TGTripEmbeddedData _embeddedData) {
        if (_embeddedData != null) {
            m_alertSchedule = _embeddedData.getAlertSchedule();
        }
    }

    @JsonIgnore
    @Nullable
    public AlertSchedule getTripAlertSchedule() {
        return m_alertSchedule;
    }

    public void setTripAlertSchedule(@Nullable AlertSchedule tripAlertSchedule) {
        this.m_alertSchedule = tripAlertSchedule;
    }

    public double getDistanceMeters() {
        return m_distanceMeters;
    }

    public void setDistanceMeters(double distanceMeters) {
        this.m_distanceMeters = distanceMeters;
    }

    @Nullable
    public String getLocalizedDistance() {
        return m_localizedDistance;
    }

    @Nullable
    public String getLocalizedDuration() {
        return m_localizedDuration;
    }

    public long getDurationSeconds() {
        return m_durationSeconds;
    }

    public void setDurationSeconds(long durationSeconds) {
        this.m_durationSeconds = durationSeconds;
    }

    public void setLocalizedDistance(@NotNull String localizedDistance) {
        this.m_localizedDistance = localizedDistance;
    }

    public void setLocalizedDuration(@NotNull String localizedDuration) {
        this.m_localizedDuration = localizedDuration;
    }

    @JsonIgnore
    @Nullable
    public String getCopyrights() {
        return m_copyrights;
    }

    public void setCopyrights(@Nullable String copyrights) {
        this.m_copyrights = copyrights;
    }

    @JsonIgnore
    @Nullable
    public ArrayList<String> getWarnings() {
        return m_warnings;
    }

    public void setWarnings(@Nullable ArrayList<String> warnings) {
        this.m_warnings = warnings;
    }

    /**
     * Converts the stored LatLngBounds to the JSON rectangle type, and returns null when no bounds
     * are set; setBounds does the reverse conversion.
     */
    @Nullable
    public TGLatLngRect getBounds() {
        TGLatLngRect tgBounds = null;
        if (m_tripBounds != null) {
            tgBounds = new TGLatLngRect(m_tripBounds);
        }
        return tgBounds;
    }

    public void setBounds(@Nullable TGLatLngRect bounds) {
        if (bounds != null) {
            m_tripBounds = bounds.asLatLngBounds();
        } else {
            m_tripBounds = null;
        }
    }

    /**
     * With legs present, this returns the stored route bounds, which can still be null. Otherwise
     * it needs at least two waypoints to span a rectangle; with zero or one it logs and returns
     * null.
     */
    @JsonIgnore
    @Nullable
    public LatLngBounds getTripBounds() {
        LatLngBounds value = null;
        if (m_legs != null && m_legs.size() > 0) {
            value = m_tripBounds;

        } else {
            ArrayList<Waypoint> waypoints = waypointsForUserTrip();
            if (waypoints.size() == 0) {
                CrcLogger.LOG_INFO(LOG_TAG, "User trip has no waypoints. Cannot determine bounds");
            } else if (waypoints.size() == 1) {
                CrcLogger.LOG_INFO(LOG_TAG, "User trip only has one waypoint. Cannot determine bounds");
            } else {
                LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
                for (Waypoint waypoint : waypoints) {
                    LatLng waypointLatLng = waypoint.getCoordinate();
                    latLngBoundsBuilder.include(waypointLatLng);
                }
                value = latLngBoundsBuilder.build();
            }
        }
        return value;
    }

    public void setTripBounds(@Nullable LatLngBounds bounds) {
        m_tripBounds = bounds;
    }


    /**
     * Builds a MultiLineString node once and returns the cached node afterwards. There is one line
     * per step, in leg order and then step order.
     */
    @JsonIgnore
    @Nullable
    public ObjectNode getMultiLineTripRepresentation() {
        if (m_multiLineTripRepresentation == null) {
            JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
            m_multiLineTripRepresentation = nodeFactory.objectNode();

            try {
                // If m_legs or a step list is null, the NullPointerException is caught below. The
                // node then keeps its type and any lines added so far, and stays cached in that
                // partial form until the directions update clears it.
                m_multiLineTripRepresentation.put("type", "MultiLineString");

                ArrayNode coordinateContainerArray = m_multiLineTripRepresentation.putArray("coordinates");

                for (TripLeg tripLeg : m_legs) {
                    ArrayList<TripStep> tripSteps = tripLeg.getTripSteps();
                    for (TripStep tripStep : tripSteps) {
                        // Create a multiline array for the step coordinates
                        ArrayNode stepArray = nodeFactory.arrayNode();
                        ArrayList<LatLng> waypoints = tripStep.getCoordinates();

                        for (LatLng coordinate : waypoints) {
                            double latitude = coordinate.latitude;
                            double longitude = coordinate.longitude;

                            // GeoJSON orders positions as longitude then latitude: a point at
                            // latitude 47.6, longitude -122.3 becomes [-122.3, 47.6].
                            ArrayNode latLngPair = nodeFactory.arrayNode();
                            // Each pair is written longitude first, then latitude
                            latLngPair.add(longitude);
                            latLngPair.add(latitude);

                            stepArray.add(latLngPair);
                        }

                        coordinateContainerArray.add(stepArray);
                    }
                }
            } catch (NullPointerException e) {
                CrcLogger.LOG_ERROR(LOG_TAG, "Attempting to get multiline representation and our trip contains a null pointer in legs or steps");
            }
        }
        return m_multiLineTripRepresentation;
    }

    @JsonProperty(LEGS_KEY)
    @Nullable
    public ArrayList<TripLeg> getTripLegs() {
        return m_legs;
    }

    public void setTripLegs(@NotNull ArrayList<TripLeg> tripLegs) {
        m_legs = tripLegs;
    }

    /**
     * True only when a schedule exists and reports itself active; a trip with no schedule has no
     * alerts.
     */
    public boolean hasAlerts() {
        boolean value = false;
        if (m_alertSchedule != null && m_alertSchedule.getActive()) {
            value = true;
        }
        return value;
    }

    /**
     * Concatenates the coordinates of every step, leg by leg, skipping null step lists and null
     * coordinate lists. Two legs of two steps each with 3 points per step give a 12-point path. It
     * returns null while legs are null and nothing is cached.
     */
    @JsonIgnore
    @Nullable
    public ArrayList<LatLng> getPath() {
        if (m_path == null && m_legs != null) {
            ArrayList<LatLng> path = new ArrayList<>();
            for (TripLeg leg : m_legs) {
                ArrayList<TripStep> steps = leg.getTripSteps();
                if (steps != null) {
                    for (TripStep step : steps) {
                        if (step.getCoordinates() != null) {
                            path.addAll(step.getCoordinates());
                        }
                    }
                }
            }
            m_path = path;
        }
        return m_path;
    }

    /**
     * Forces getPath to rebuild from the current legs on its next call; the multiline cache is
     * left as it is.
     */
    public void clearPath() {
        m_path = null;
    }

    /**
     * Returns an empty list when there are no legs. For 3 legs it returns the three start
     * waypoints and then the third leg's end, 4 in all.
     */
    @NotNull
    public ArrayList<Waypoint> waypointsForUserTrip() {
        ArrayList<Waypoint> value = new ArrayList<>();

        if ((getTripLegs() != null) && (getTripLegs().size() > 0)) {
            for (TripLeg tripLeg : getTripLegs()) {
                value.add(tripLeg.getStartWayPoint());
            }

            // Need to add the final waypoint
            TripLeg lastTripLeg = getTripLegs().get(getTripLegs().size() - 1);
            value.add(lastTripLeg.getEndWayPoint());
        }
        return value;
    }

    /**
     * Uses only the first route. If that route or its leg list is null, the method only logs and
     * the trip is unchanged. The trip id, name, ordinal, travel mode and alert schedule are never
     * touched here.
     */
    public void updateWithGoogleDirectionsResult(@NotNull GoogleUserTrip _googleUserTrip, @NotNull ArrayList<Waypoint> ourWaypoints, @NotNull final Context context) {
        GoogleRoute googleRoute = _googleUserTrip.getFirstRoute();
        if ((googleRoute != null) && (googleRoute.getTripLegs() != null)) {
            // The route's bounds are converted directly and are assumed present whenever legs are.
            this.m_tripBounds = googleRoute.getBounds().asLatLngBounds();

            // Copy and get our trip legs and trip steps from the Google Route leg info
            m_legs = new ArrayList<>(googleRoute.getTripLegs().size());

            for (int i = 0; i < googleRoute.getTripLegs().size(); i++) {
                GoogleTripLeg googleTripLeg = googleRoute.getTripLegs().get(i);
                // Each leg gets its index in the route, so the legs' order matches the response.
                TripLeg tripLeg = new TripLeg(googleTripLeg, i);
                m_legs.add(tripLeg);
            }

            // Get the total duration and distance for the whole trip from the legs of the trip
            long durationSeconds = 0;
            double distance = 0.0;
            for (TripLeg tripLeg : m_legs) {
                durationSeconds += tripLeg.getDurationSeconds();
                distance += tripLeg.getDistanceMeters();
            }
            m_durationSeconds = durationSeconds;
            m_distanceMeters = distance;

            // Get a string for displaying
            m_localizedDistance = UserTripViewHelper.distanceInMetersToLocalizedDistance(m_distanceMeters, context);
            m_localizedDuration = UserTripViewHelper.intervalToLocalizedDuration(m_durationSeconds, context);

            // Clear cached path data so it is rebuilt from the new legs
            m_path = null;
            // Both caches were built from the old legs, so they are dropped for getPath and
            // getMultiLineTripRepresentation to rebuild.
            m_multiLineTripRepresentation = null;

            // Copy some things from the route
            m_copyrights = googleRoute.getCopyrights();
            m_warnings = googleRoute.getWarnings();

            // If Google returned as many waypoints as we sent, copy our addresses onto its waypoints
            ArrayList<Waypoint> googleWaypoints = waypointsForUserTrip();

            // Addresses are copied by position only when counts match; for example 2 legs need
            // exactly 3 caller waypoints. On a mismatch it logs and no addresses are copied.
            if (googleWaypoints.size() != ourWaypoints.size()) {
                CrcLogger.LOG_ERROR(LOG_TAG, "Error from Google results. We started with " + ourWaypoints.size() + " waypoints, but received " + googleWaypoints.size() + " waypoints from Google");
            } else {
                for (int i = 0; i < ourWaypoints.size(); i++) {
                    Waypoint ourWaypoint = ourWaypoints.get(i);
                    Waypoint googleWaypoint = googleWaypoints.get(i);
                    googleWaypoint.setAddress(ourWaypoint.getAddress());
                }
            }
        } else {
            CrcLogger.LOG_ERROR(LOG_TAG, "Error updating user trip from Google Results because route and/or trip legs from Google are NULL!");
        }
    }

    /**
     * Orders trips by user ordinal alone, so two different trips with the same ordinal compare as
     * 0. Explicit comparisons return -1, 0 or 1 without the int overflow that subtracting ordinals
     * could cause.
     */
    @Override
    public int compareTo(@NotNull UserTrip userTrip) {
        int value;
        if (this.getUserOrdinal() == userTrip.getUserOrdinal()) {
            value = 0;
        } else if (this.getUserOrdinal() < userTrip.getUserOrdinal()) {
            value = -1;
        } else {
            value = 1;
        }

        return value;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes everything as one Bundle using the same 13 keys the parcel constructor reads; 13 is
     * only the initial capacity. Any new field needs its key both here and in that constructor.
     * The path and multiline caches are not written.
     */
    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        Bundle destBundle = new Bundle(13);
        destBundle.putInt(TRIP_ID_KEY, m_tripId);
        destBundle.putInt(USER_ORDINAL_KEY, m_userOrdinal);
        destBundle.putString(TRIP_NAME_KEY, m_name);
        destBundle.putDouble(DISTANCE_METERS_KEY, m_distanceMeters);
        destBundle.putLong(DURATION_SECONDS_KEY, m_durationSeconds);
        destBundle.putString(LOCALIZED_DISTANCE_KEY, m_localizedDistance);
        destBundle.putString(LOCALIZED_DURATION_KEY, m_localizedDuration);
        destBundle.putParcelableArrayList(LEGS_KEY, m_legs);
        destBundle.putParcelable(BOUNDS_KEY, m_tripBounds);
        destBundle.putString(TRAVEL_MODE_KEY, m_travelMode);
        destBundle.putParcelable(ALERT_SCHEDULE_KEY, m_alertSchedule);
        destBundle.putString(COPYRIGHTS_KEY, m_copyrights);
        destBundle.putStringArrayList(WARNINGS_KEY, m_warnings);

        dest.writeBundle(destBundle);

    }


    /**
     * Gives the new trip its own leg list filled through each leg's copy(), fresh bounds built
     * from the two corners, the schedule's copy(), and a new warning list. String fields are
     * shared, since Java strings are immutable. The caches stay null, so the copy builds them from
     * its own legs.
     */
    @NotNull
    public UserTrip copy() {
        UserTrip value = new UserTrip();
        value.m_tripId = this.m_tripId;
        value.m_userOrdinal = this.m_userOrdinal;
        value.m_name = this.m_name;
        value.m_travelMode = this.m_travelMode;

        value.m_distanceMeters = this.m_distanceMeters;
        value.m_durationSeconds = this.m_durationSeconds;

        value.m_localizedDistance = this.m_localizedDistance;
        value.m_localizedDuration = this.m_localizedDuration;

        // Make copies of each of the trip legs inside here as well as the list
        if (m_legs != null) {
            ArrayList<TripLeg> copyTripLegs = new ArrayList<>(m_legs.size());
            for (TripLeg tripLeg : m_legs) {
                TripLeg copyOfTripLeg = tripLeg.copy();
                copyTripLegs.add(copyOfTripLeg);
            }
            value.setTripLegs(copyTripLegs);
        }
        if (m_tripBounds != null) {
            LatLngBounds tripBoundsCopy = new LatLngBounds(m_tripBounds.southwest, m_tripBounds.northeast);
            value.setTripBounds(tripBoundsCopy);
        }

        value.m_travelMode = this.m_travelMode;

        if (m_alertSchedule != null) {
            value.m_alertSchedule = this.m_alertSchedule.copy();
        }

        value.m_copyrights = this.m_copyrights;
        if (this.m_warnings != null) {
            ArrayList<String> warningCopy = new ArrayList<>(this.m_warnings.size());
            for (String warning : this.m_warnings) {
                warningCopy.add(warning);
            }
            value.setWarnings(warningCopy);
        }

        return value;
    }


}
