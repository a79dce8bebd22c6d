/*
 * Models one step of a route leg: travel mode, instruction text, distance, duration, end points
 * and polyline, plus optional sub-steps and transit details. The type is recursive, because a step
 * may hold its own list of steps. writeToParcel parcels that list inside the same Bundle, so the
 * nesting is kept in the parcel. Jackson maps snake_case keys through the annotated getters, and
 * the Parcel constructor reads back the nine keys that writeToParcel writes.
 */
package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoogleTripStep implements Parcelable
{
    public static final Parcelable.Creator<GoogleTripStep> CREATOR = new Parcelable.Creator<GoogleTripStep>()
    {
        public GoogleTripStep createFromParcel(@NotNull final Parcel in) { return new GoogleTripStep(in); }
        public GoogleTripStep[] newArray(final int size) { return new GoogleTripStep[size]; }
    };

    /**
     * Jackson ignores this field, so a maneuver key in the input is skipped. It is not parceled
     * either, so a step rebuilt from a parcel has it as null.
     */
    @JsonIgnore
    public Object maneuver;

    @NotNull
    private String m_travelMode = "";

    @NotNull
    private String m_htmlInstructions = "";

    @NotNull
    private GoogleDistance m_distance = new GoogleDistance();

    @NotNull
    private GoogleDuration m_duration = new GoogleDuration();

    @NotNull
    private GoogleLocation m_startLocation = new GoogleLocation();

    @NotNull
    private GoogleLocation m_endLocation = new GoogleLocation();

    @NotNull
    private GooglePolyline m_polyline = new GooglePolyline();

    /**
     * Stays null when the step has no nested steps; both its JSON key and its parcel key are
     * steps.
     */
    @Nullable
    private ArrayList<GoogleTripStep> m_transitSteps;

    /**
     * Null unless the step carries transit details, which then supply the stops, times and line.
     */
    @Nullable
    private GoogleTransitDetails m_transitDetails;

    public GoogleTripStep() { }

    private GoogleTripStep(@NotNull final Parcel parcel)
    {
        // The loader lets the Bundle rebuild the nested Parcelables, including further
        // GoogleTripStep instances in the sub-step list.
        final ClassLoader loader = GoogleTripStep.class.getClassLoader();
        final Bundle bundle = parcel.readBundle(loader);
        m_travelMode = bundle.getString("travel_mode", "");
        m_htmlInstructions = bundle.getString("html_instructions", "");
        m_distance = bundle.getParcelable("distance");
        m_duration = bundle.getParcelable("duration");
        m_startLocation = bundle.getParcelable("start_location");
        m_endLocation = bundle.getParcelable("end_location");
        m_polyline = bundle.getParcelable("polyline");
        // Reads the same steps key written below; each nested step comes back through this
        // constructor again, level by level.
        m_transitSteps = bundle.getParcelableArrayList("steps");
        m_transitDetails = bundle.getParcelable("transit_details");
    }

    @JsonProperty("travel_mode")
    @NotNull
    public String getTravelMode() { return m_travelMode; }

    public void setTravelMode(@NotNull final String travelMode) { m_travelMode = travelMode; }

    /**
     * The string is stored and returned unchanged; this class does no handling of markup.
     */
    @JsonProperty("html_instructions")
    @NotNull
    public String getHTMLInstructions() { return m_htmlInstructions; }

    public void setHTMLInstructions(@NotNull final String htmlInstructions) { m_htmlInstructions = htmlInstructions; }

    @NotNull
    public GoogleDistance getDistance() { return m_distance; }

    public void setDistance(@NotNull final GoogleDistance distance) { m_distance = distance; }

    @NotNull
    public GoogleDuration getDuration() { return m_duration; }

    public void setDuration(@NotNull final GoogleDuration duration) { m_duration = duration; }

    @JsonProperty("start_location")
    @NotNull
    public GoogleLocation getStartLocation() { return m_startLocation; }

    public void setStartLocation(@NotNull final GoogleLocation startLocation) { m_startLocation = startLocation; }

    @JsonProperty("end_location")
    @NotNull
    public GoogleLocation getEndLocation() { return m_endLocation; }

    public void setEndLocation(@NotNull final GoogleLocation endLocation) { m_endLocation = endLocation; }

    @NotNull
    public GooglePolyline getPolyline() { return m_polyline; }

    public void setPolyline(@NotNull final GooglePolyline polyline) { m_polyline = polyline; }

    /**
     * Jackson reads nested steps under the steps key into this property, and it builds each
     * element as another GoogleTripStep.
     */
    @JsonProperty("steps")
    @Nullable
    public ArrayList<GoogleTripStep> getTransitSteps() { return m_transitSteps; }

    public void setTransitSteps(@Nullable final ArrayList<GoogleTripStep> transitSteps) { m_transitSteps = transitSteps; }

    @JsonProperty("transit_details")
    @Nullable
    public GoogleTransitDetails getTransitDetails() { return m_transitDetails; }

    public void setTransitDetails(@Nullable final GoogleTransitDetails transitDetails)
    { m_transitDetails = transitDetails; }

    //region IParcelable

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NotNull final Parcel parcel, final int i)
    {
        // Initial capacity 9, one slot for each key written below.
        final Bundle bundle = new Bundle(9);
        bundle.putString("travel_mode", m_travelMode);
        bundle.putString("html_instructions", m_htmlInstructions);
        bundle.putParcelable("distance", m_distance);
        bundle.putParcelable("duration", m_duration);
        bundle.putParcelable("start_location", m_startLocation);
        bundle.putParcelable("end_location", m_endLocation);
        bundle.putParcelable("polyline", m_polyline);
        // A null list is stored as null and read back as null, so steps without sub-steps stay
        // that way after a round trip.
        bundle.putParcelableArrayList("steps", m_transitSteps);
        bundle.putParcelable("transit_details", m_transitDetails);
        parcel.writeBundle(bundle);
    }

    //endregion
}
