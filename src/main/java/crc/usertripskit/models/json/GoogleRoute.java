package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A route consists of a set of legs describing a sequence of travel between two locations.
 * It also contains an encoded polyline of the whole route and a summary which is generally useful to identify a route.
 *
 * legs - (required) an array which contains information about a leg of the route, between two locations within the given route.
 * A separate leg will be present for each waypoint or destination specified.
 * (A route with no waypoints will contain exactly one leg within the legs array.)
 * Each leg consists of a series of steps.
 *
 * summary - (required) contains a short textual description for the route, suitable for naming and disambiguating the route from alternatives.
 * waypoint_order - (required) contains an array indicating the order of any waypoints in the calculated route.
 * This waypoints may be reordered if the request was passed optimize:true within its waypoints parameter.
 * If no waypoints were passed, this field is omitted.
 * overview_polyline - (required) contains an object that holds an encoded polyline representation of the route. This polyline is an approximate (smoothed) path of the resulting directions.
 * bounds - (required) indicates the viewport bounding box as south-west corner location and a north-east corner location.
 * copyrights - copyrights text to be displayed for this route.
 * You must handle and display this information yourself.
 * warnings - an array of warnings to be displayed when showing these directions.
 * You must handle and display these warnings yourself.
 */
public class GoogleRoute implements Parcelable {
    private @NotNull String m_summary = "";
    private @Nullable ArrayList<GoogleTripLeg> m_legs;
    @NotNull double[] m_waypointOrder = new double[0]; // empty rather than null when not present
    @NotNull GooglePolyline m_overviewPolyline = new GooglePolyline();
    private @Nullable GoogleBounds m_bounds;
    private @Nullable String m_copyrights;
    private @Nullable ArrayList<String> m_warnings;
    private @Nullable GoogleFare m_fare;

    public GoogleRoute() { }

    /**
     * The class loader is required to rebuild the nested GoogleTripLeg, GooglePolyline,
     * GoogleBounds and GoogleFare entries. Every key read here must match one written in
     * writeToParcel. Nullable fields that were written as null come back as null.
     */
    private GoogleRoute(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(GoogleRoute.class.getClassLoader());
        m_summary = bundle.getString("summary", "");
        m_legs = bundle.getParcelableArrayList("legs");
        m_waypointOrder = bundle.getDoubleArray("waypoint_order");
        m_overviewPolyline = bundle.getParcelable("overview_polyline");
        m_bounds = bundle.getParcelable("bounds");
        m_copyrights = bundle.getString("copyrights");
        m_warnings = bundle.getStringArrayList("warnings");
        m_fare = bundle.getParcelable("fare");
    }

    public @NotNull String getSummary() {
        return m_summary;
    }

    public void setSummary(@NotNull String val) {
        m_summary = val;
    }

    /**
     * Jackson joins this getter and setTripLegs under one property, so the "legs" name applies to
     * both.
     */
    @JsonProperty("legs") public @Nullable ArrayList<GoogleTripLeg> getTripLegs() {
        return m_legs;
    }

    /**
     * The stored list is nullable. This setter takes a non-null list, but the getter still returns
     * null when no legs were ever set or parceled.
     */
    public void setTripLegs(@NotNull ArrayList<GoogleTripLeg> legs) {
        m_legs = legs;
    }

    /**
     * Kept as doubles as received. Each entry is the index of an input waypoint in the calculated
     * order, e.g. [1.0, 0.0] visits the second input waypoint first.
     */
    @JsonProperty("waypoint_order") public double[] getWaypointOrder() {
        return m_waypointOrder;
    }

    public void setWaypointOrder(@NotNull double[] order) {
        m_waypointOrder = order;
    }

    @JsonProperty("overview_polyline") public @NotNull GooglePolyline getOverviewPolyline() {
        return m_overviewPolyline;
    }

    public void setOverviewPolyline(@NotNull GooglePolyline val) {
        m_overviewPolyline = val;
    }

    /**
     * May return null, because bounds has no initializer and is only set through setBounds or the
     * parcel.
     */
    public GoogleBounds getBounds() {
        return m_bounds;
    }

    public void setBounds(@NotNull GoogleBounds val) {
        m_bounds = val;
    }

    public @Nullable String getCopyrights() {
        return m_copyrights;
    }

    public void setCopyrights(@Nullable String val) {
        m_copyrights = val;
    }

    public @Nullable ArrayList<String> getWarnings() {
        return m_warnings;
    }

    public void setWarnings(@Nullable ArrayList<String> warnings) {
        m_warnings = warnings;
    }

    /**
     * Null when the route carries no fare.
     */
    public @Nullable GoogleFare getFare() {
        return m_fare;
    }

    public void setFare(@Nullable GoogleFare val) {
        m_fare = val;
    }

    @Override
    public int describeContents() {
        return 0;
    } // end describeContents

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        // Eight entries, one per field. Adding a field needs a put here and a matching get in the
        // parcel constructor.
        Bundle bundle = new Bundle(8); // state how many objects are stored in the bundle
        bundle.putString("summary", m_summary);
        bundle.putParcelableArrayList("legs", m_legs);
        bundle.putDoubleArray("waypoint_order", m_waypointOrder);
        bundle.putParcelable("overview_polyline", m_overviewPolyline);
        bundle.putParcelable("bounds", m_bounds);
        bundle.putString("copyrights", m_copyrights);
        bundle.putStringArrayList("warnings", m_warnings);
        bundle.putParcelable("fare", m_fare);
        parcel.writeBundle(bundle);
    } // end writeToParcel

    public static final Creator<GoogleRoute> CREATOR = new Creator<GoogleRoute>() {
        @Override
        public GoogleRoute createFromParcel(@NotNull Parcel parcel) {
            return new GoogleRoute(parcel);
        }

        @Override
        public GoogleRoute[] newArray(int size) {
            return new GoogleRoute[size];
        }
    };
} // end class
