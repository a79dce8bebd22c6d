/*
 * Describes a transit line as a mutable bean: its names, colours, agencies, URL, icon and vehicle.
 * Jackson fills it, with snake_case keys mapped through the annotated getters. copy() makes a deep
 * copy and rebuilds the agency list element by element. The Parcelable methods carry every field
 * through one Bundle, using the same keys on write and on read.
 */
package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class GoogleTransitLine implements Parcelable
{
    /**
     * Routes each parcel to the private constructor, which expects the single Bundle written by
     * writeToParcel.
     */
    public static final Parcelable.Creator<GoogleTransitLine> CREATOR = new Parcelable.Creator<GoogleTransitLine>()
    {
        public GoogleTransitLine createFromParcel(@NotNull final Parcel in) { return new GoogleTransitLine(in); }
        public GoogleTransitLine[] newArray(final int size) { return new GoogleTransitLine[size]; }
    };

    @NotNull
    private String m_name = "";

    @NotNull
    private String m_shortName = "";

    @NotNull
    private String m_color = "";

    /**
     * Starts as an empty list, so the loop in copy() and serialization never meet null on a new
     * object.
     */
    @NotNull
    private ArrayList<GoogleTransitAgency> m_agencies = new ArrayList<>();

    @NotNull
    private String m_url = "";

    @NotNull
    private String m_icon = "";

    @NotNull
    private String m_textColor = "";

    @NotNull
    private GoogleVehicleType m_vehicle = new GoogleVehicleType();

    public GoogleTransitLine() { }

    private GoogleTransitLine(@NotNull final Parcel parcel)
    {
        // The loader lets the Bundle create the agency and vehicle instances when it unpacks the
        // list and the vehicle.
        final ClassLoader loader = GoogleTransitLine.class.getClassLoader();
        final Bundle bundle = parcel.readBundle(loader);
        m_name = bundle.getString("name", "");
        m_shortName = bundle.getString("short_name", "");
        m_color = bundle.getString("color", "");
        m_agencies = bundle.getParcelableArrayList("agencies");
        m_url = bundle.getString("url", "");
        m_icon = bundle.getString("icon", "");
        m_textColor = bundle.getString("text_color", "");
        m_vehicle = bundle.getParcelable("vehicle");
    }

    @NotNull
    public String getName() { return m_name; }

    public void setName(@NotNull final String name) { m_name = name; }

    @JsonProperty("short_name")
    @NotNull
    public String getShortName() { return m_shortName; }

    public void setShortName(@NotNull final String shortName) { m_shortName = shortName; }

    @NotNull
    public String getColor() { return m_color; }

    public void setColor(@NotNull final String color) { m_color = color; }

    /**
     * Returns the live list, so adding or removing agencies through it changes this line; use
     * copy() to get an independent list.
     */
    @NotNull
    public ArrayList<GoogleTransitAgency> getAgencies() { return m_agencies; }

    public void setAgencies(@NotNull final ArrayList<GoogleTransitAgency> agencies) { m_agencies = agencies; }

    @NotNull
    public String getUrl() { return m_url; }

    public void setUrl(@NotNull final String url) { m_url = url; }

    @NotNull
    public String getIcon() { return m_icon; }

    public void setIcon(@NotNull final String icon) { m_icon = icon; }

    /**
     * Without this annotation Jackson would use the key textColor; the setter picks up the same
     * text_color name.
     */
    @JsonProperty("text_color")
    @NotNull
    public String getTextColor() { return m_textColor; }

    public void setTextColor(@NotNull final String textColor) { m_textColor = textColor; }

    @NotNull
    public GoogleVehicleType getVehicle() { return m_vehicle; }

    public void setVehicle(@NotNull final GoogleVehicleType vehicle) { m_vehicle = vehicle; }

    /**
     * Creates a copy of this object
     * @return The copy
     */
    @NotNull
    public GoogleTransitLine copy()
    {
        final GoogleTransitLine copy = new GoogleTransitLine();
        copy.m_name = m_name;
        copy.m_shortName = m_shortName;
        copy.m_color = m_color;
        // The list is presized to the source length, and each agency is copied through its own
        // copy(), so the new line shares no agency objects with this one. An empty source list
        // gives an empty copy.
        copy.m_agencies = new ArrayList<>(m_agencies.size());
        for (final GoogleTransitAgency agency : m_agencies)
        {
            final GoogleTransitAgency agencyCopy = agency.copy();
            copy.m_agencies.add(agencyCopy);
        }
        copy.m_url = m_url;
        copy.m_icon = m_icon;
        copy.m_textColor = m_textColor;
        // The vehicle is deep-copied too, while the strings are shared because they cannot change.
        copy.m_vehicle = m_vehicle.copy();
        return copy;
    }

    //region IParcelable

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NotNull final Parcel parcel, final int i)
    {
        // Initial capacity 8 matches the eight keys written below.
        final Bundle bundle = new Bundle(8);
        bundle.putString("name", m_name);
        bundle.putString("short_name", m_shortName);
        bundle.putString("color", m_color);
        bundle.putParcelableArrayList("agencies", m_agencies);
        bundle.putString("url", m_url);
        bundle.putString("icon", m_icon);
        bundle.putString("text_color", m_textColor);
        bundle.putParcelable("vehicle", m_vehicle);
        parcel.writeBundle(bundle);
    }

    //endregion
}
