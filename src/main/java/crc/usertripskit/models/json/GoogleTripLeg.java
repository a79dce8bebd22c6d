/*
 * Models one leg of a route as a bean that Jackson fills through the annotated getters: its
 * ordered steps, distance, start and end points and addresses, and optional durations and times.
 * The two durations and the arrival and departure times may be null, while the other object fields
 * start as empty instances. writeToParcel stores all ten fields, null ones included, in one
 * Bundle, and the private Parcel constructor reads them back by the same keys. The nested steps
 * therefore travel with the leg in a single parcel.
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

public class GoogleTripLeg implements Parcelable
{
    /**
     * Sends each parcel to the private constructor, which reads the one Bundle written by
     * writeToParcel.
     */
    public static final Parcelable.Creator<GoogleTripLeg> CREATOR = new Parcelable.Creator<GoogleTripLeg>()
    {
        public GoogleTripLeg createFromParcel(@NotNull final Parcel in) { return new GoogleTripLeg(in); }
        public GoogleTripLeg[] newArray(final int size) { return new GoogleTripLeg[size]; }
    };

    /**
     * Jackson ignores this field, so a via_waypoint key in the input is skipped instead of read.
     * It is also not written to the parcel, so a leg rebuilt from a parcel has it as null.
     */
    @JsonIgnore
    public Object via_waypoint;

    /**
     * Starts empty; getSteps returns this live list, so a caller that modifies it changes the leg.
     */
    @NotNull
    private ArrayList<GoogleTripStep> m_steps = new ArrayList<>();

    @NotNull
    private GoogleDistance m_distance = new GoogleDistance();

    @NotNull
    private GoogleLocation m_startLocation = new GoogleLocation();

    @NotNull
    private GoogleLocation m_endLocation = new GoogleLocation();

    @NotNull
    private String m_startAddress = "";

    @NotNull
    private String m_endAddress = "";

    /**
     * Left null when no duration is supplied, so callers of getDuration must check for null.
     */
    @Nullable
    private GoogleDuration m_duration;

    /**
     * Null until it is set, either by Jackson from duration_in_traffic or through
     * setDurationInTraffic.
     */
    @Nullable
    private GoogleDuration m_durationInTraffic;

    /**
     * The arrival and departure times are also nullable and stay null when they are not supplied.
     */
    @Nullable
    private GoogleTime m_arrivalTime;

    @Nullable
    private GoogleTime m_departureTime;

    public GoogleTripLeg() { }

    private GoogleTripLeg(@NotNull final Parcel parcel)
    {
        // The loader lets the Bundle rebuild the steps, distance, durations, times and locations
        // stored as Parcelables.
        final ClassLoader loader = GoogleTripLeg.class.getClassLoader();
        final Bundle bundle = parcel.readBundle(loader);
        m_steps = bundle.getParcelableArrayList("steps");
        m_distance = bundle.getParcelable("distance");
        // A null written by writeToParcel comes back as null here, so the optional fields stay
        // absent across a parcel round trip.
        m_duration = bundle.getParcelable("duration");
        m_durationInTraffic = bundle.getParcelable("duration_in_traffic");
        m_arrivalTime = bundle.getParcelable("arrival_time");
        m_departureTime = bundle.getParcelable("departure_time");
        m_startLocation = bundle.getParcelable("start_location");
        m_endLocation = bundle.getParcelable("end_location");
        m_startAddress = bundle.getString("start_address", "");
        m_endAddress = bundle.getString("end_address", "");
    }

    @NotNull
    public ArrayList<GoogleTripStep> getSteps() { return m_steps; }

    public void setSteps(@NotNull final ArrayList<GoogleTripStep> steps) { m_steps = steps; }

    @NotNull
    public GoogleDistance getDistance() { return m_distance; }

    public void setDistance(@NotNull final GoogleDistance distance) { m_distance = distance; }

    @Nullable
    public GoogleDuration getDuration() { return m_duration; }

    public void setDuration(@NotNull final GoogleDuration duration) { m_duration = duration; }

    @JsonProperty("duration_in_traffic")
    @Nullable
    public GoogleDuration getDurationInTraffic() { return m_durationInTraffic; }

    public void setDurationInTraffic(@Nullable final GoogleDuration durationInTraffic)
    { m_durationInTraffic = durationInTraffic; }

    @JsonProperty("arrival_time")
    @Nullable
    public GoogleTime getArrivalTime() { return m_arrivalTime; }

    public void setArrivalTime(@Nullable final GoogleTime arrivalTime) { m_arrivalTime = arrivalTime; }

    @JsonProperty("departure_time")
    @Nullable
    public GoogleTime getDepartureTime() { return m_departureTime; }

    public void setDepartureTime(@Nullable final GoogleTime departureTime) { m_departureTime = departureTime; }

    @JsonProperty("start_location")
    @NotNull
    public GoogleLocation getStartLocation() { return m_startLocation; }

    public void setStartLocation(@NotNull final GoogleLocation startLocation) { m_startLocation = startLocation; }

    @JsonProperty("end_location")
    @NotNull
    public GoogleLocation getEndLocation() { return m_endLocation; }

    public void setEndLocation(@NotNull final GoogleLocation endLocation) { m_endLocation = endLocation; }

    @JsonProperty("start_address")
    @NotNull
    public String getStartAddress() { return m_startAddress; }

    public void setStartAddress(@NotNull final String startAddress) { m_startAddress = startAddress; }

    @JsonProperty("end_address")
    @NotNull
    public String getEndAddress() { return m_endAddress; }

    public void setEndAddress(@NotNull final String endAddress) { m_endAddress = endAddress; }

    //region IParcelable

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NotNull final Parcel parcel, final int i)
    {
        // Initial capacity 10, one slot for each key written below.
        final Bundle bundle = new Bundle(10);
        // Each step is parceled through its own writeToParcel, which in turn writes any sub-steps,
        // so the whole step tree is nested inside this one Bundle.
        bundle.putParcelableArrayList("steps", m_steps);
        bundle.putParcelable("distance", m_distance);
        // putParcelable accepts null, which is how the four nullable fields are recorded.
        bundle.putParcelable("duration", m_duration);
        bundle.putParcelable("duration_in_traffic", m_durationInTraffic);
        bundle.putParcelable("arrival_time", m_arrivalTime);
        bundle.putParcelable("departure_time", m_departureTime);
        bundle.putParcelable("start_location", m_startLocation);
        bundle.putParcelable("end_location", m_endLocation);
        bundle.putString("start_address", m_startAddress);
        bundle.putString("end_address", m_endAddress);
        parcel.writeBundle(bundle);
    }

    //endregion
}
