/*
 * Holds the transit part of a route step as a mutable bean: the stops, the times, the headsign,
 * the headway, the stop count and the line. Jackson fills it through the annotated getters and
 * their matching setters. copy() makes a deep copy by calling each nested object's own copy().
 * writeToParcel packs every field into one Bundle under string keys, and the private Parcel
 * constructor reads the same keys back, so the two key lists must match; the order of entries
 * inside the Bundle does not matter.
 */
package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;

public class GoogleTransitDetails implements Parcelable
{
    /**
     * Android finds this static field by name to rebuild instances; createFromParcel hands the
     * parcel to the private constructor, which expects the single Bundle that writeToParcel wrote.
     */
    public static final Parcelable.Creator<GoogleTransitDetails> CREATOR = new Parcelable.Creator<GoogleTransitDetails>()
    {
        public GoogleTransitDetails createFromParcel(@NotNull final Parcel in) { return new GoogleTransitDetails(in); }
        public GoogleTransitDetails[] newArray(final int size) { return new GoogleTransitDetails[size]; }
    };

    /**
     * Object fields start as empty instances rather than null, so a new object can be read and
     * copied without null checks.
     */
    @NotNull
    private GoogleTransitStop m_arrivalStop = new GoogleTransitStop();

    @NotNull
    private GoogleTransitStop m_departureStop = new GoogleTransitStop();

    @NotNull
    private GoogleTime m_arrivalTime = new GoogleTime();

    @NotNull
    private GoogleTime m_departureTime = new GoogleTime();

    @NotNull
    private String m_headsign = "";

    private double m_headway = 0.0;

    private double m_numStops = 0.0;

    @NotNull
    private GoogleTransitLine m_line = new GoogleTransitLine();

    public GoogleTransitDetails() { }

    private GoogleTransitDetails(@NotNull final Parcel parcel)
    {
        // The class's own loader is passed so the Bundle can create the nested Parcelable types
        // when it unpacks them.
        final ClassLoader loader = GoogleTransitDetails.class.getClassLoader();
        final Bundle bundle = parcel.readBundle(loader);
        m_arrivalStop = bundle.getParcelable("arrival_stop");
        m_departureStop = bundle.getParcelable("departure_stop");
        m_arrivalTime = bundle.getParcelable("arrival_time");
        m_departureTime = bundle.getParcelable("departure_time");
        // A missing string or double key falls back to the same default the field starts with.
        m_headsign = bundle.getString("headsign", "");
        m_headway = bundle.getDouble("headway", 0.0);
        m_numStops = bundle.getDouble("num_stops", 0.0);
        m_line = bundle.getParcelable("line");
    }

    /**
     * Jackson applies this JSON name to the whole property, so the setter of the same implicit
     * name also reads the arrival_stop key.
     */
    @JsonProperty("arrival_stop")
    public GoogleTransitStop getArrivalStop() { return m_arrivalStop; }

    public void setArrivalStop(@NotNull final GoogleTransitStop arrivalStop) { m_arrivalStop = arrivalStop; }

    @JsonProperty("departure_stop")
    public GoogleTransitStop getDepartureStop() { return m_departureStop; }

    public void setDepartureStop(@NotNull final GoogleTransitStop departureStop) { m_departureStop = departureStop; }

    @JsonProperty("arrival_time")
    public GoogleTime getArrivalTime() { return m_arrivalTime; }

    public void setArrivalTime(@NotNull final GoogleTime arrivalTime) { m_arrivalTime = arrivalTime; }

    @JsonProperty("departure_time")
    public GoogleTime getDepartureTime() { return m_departureTime; }

    public void setDepartureTime(@NotNull final GoogleTime departureTime) { m_departureTime = departureTime; }

    @NotNull
    public String getHeadsign() { return m_headsign; }

    public void setHeadsign(@NotNull final String headsign) { m_headsign = headsign; }

    /**
     * With no annotation, Jackson takes the key headway from the getter name.
     */
    public double getHeadway() { return m_headway; }

    public void setHeadway(final double headway) { m_headway = headway; }

    /**
     * The stop count is stored and parceled as a double, so a caller that needs an integer must
     * convert it.
     */
    @JsonProperty("num_stops")
    public double getNumStops() { return m_numStops; }

    public void setNumStops(final double numStops) { m_numStops = numStops; }

    @NotNull
    public GoogleTransitLine getLine() { return m_line; }

    public void setLine(final @NotNull GoogleTransitLine line) { m_line = line; }

    /**
     * Creates a copy of this object
     * @return The copy
     */
    @NotNull
    public GoogleTransitDetails copy()
    {
        // Fields are set directly on a default-constructed instance. Nested objects are replaced
        // by their own copies, so changing the copy leaves this object untouched. Strings are
        // immutable and doubles are primitive, so they can be shared as they are.
        final GoogleTransitDetails copy = new GoogleTransitDetails();
        copy.m_arrivalStop = m_arrivalStop.copy();
        copy.m_departureStop = m_departureStop.copy();
        copy.m_arrivalTime = m_arrivalTime.copy();
        copy.m_departureTime = m_departureTime.copy();
        copy.m_headsign = m_headsign;
        copy.m_headway = m_headway;
        copy.m_numStops = m_numStops;
        copy.m_line = m_line.copy();
        return copy;
    }

    //region IParcelable

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NotNull final Parcel parcel, final int i)
    {
        // 8 is only the initial capacity, one slot for each of the eight keys written below.
        final Bundle bundle = new Bundle(8);
        bundle.putParcelable("arrival_stop", m_arrivalStop);
        bundle.putParcelable("departure_stop", m_departureStop);
        bundle.putParcelable("arrival_time", m_arrivalTime);
        bundle.putParcelable("departure_time", m_departureTime);
        bundle.putString("headsign", m_headsign);
        bundle.putDouble("headway", m_headway);
        bundle.putDouble("num_stops", m_numStops);
        bundle.putParcelable("line", m_line);
        // The whole object goes into the parcel as one Bundle, which is exactly what the private
        // constructor reads back.
        parcel.writeBundle(bundle);
    }

    //endregion
}
