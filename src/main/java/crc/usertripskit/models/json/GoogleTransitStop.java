/*
 * Pairs a stop's name with its location in a mutable bean that can be deep-copied and carried
 * through a parcel as a two-entry Bundle.
 */
package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class GoogleTransitStop implements Parcelable
{
    public static final Parcelable.Creator<GoogleTransitStop> CREATOR = new Parcelable.Creator<GoogleTransitStop>()
    {
        public GoogleTransitStop createFromParcel(@NotNull final Parcel in) { return new GoogleTransitStop(in); }
        public GoogleTransitStop[] newArray(final int size) { return new GoogleTransitStop[size]; }
    };

    @NotNull
    private String m_name = "";

    @NotNull
    private GoogleLocation m_location = new GoogleLocation();

    public GoogleTransitStop() { }

    private GoogleTransitStop(@NotNull final Parcel parcel)
    {
        // The loader lets the Bundle rebuild the nested GoogleLocation stored under the location
        // key.
        final ClassLoader loader = GoogleTransitStop.class.getClassLoader();
        final Bundle bundle = parcel.readBundle(loader);
        m_name = bundle.getString("name", "");
        m_location = bundle.getParcelable("location");
    }

    @NotNull
    public String getName() { return m_name; }

    public void setName(@NotNull final String name) { m_name = name; }

    @NotNull
    public GoogleLocation getLocation() { return m_location; }

    public void setLocation(@NotNull final GoogleLocation location) { m_location = location; }

    /**
     * Creates a copy of this object
     * @return The copy
     */
    @NotNull
    public GoogleTransitStop copy()
    {final GoogleTransitStop copy = new GoogleTransitStop();
        // The name is shared because strings are immutable; the location is copied, so edits to
        // the copy's location do not reach this stop.
        copy.m_name = m_name;
        copy.m_location = m_location.copy();
        return copy;
    }

    //region IParcelable

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NotNull final Parcel parcel, final int i)
    {
        // Capacity 2 matches the two keys written, name and location.
        final Bundle bundle = new Bundle(2);
        bundle.putString("name", m_name);
        bundle.putParcelable("location", m_location);
        parcel.writeBundle(bundle);
    }

    //endregion
}
