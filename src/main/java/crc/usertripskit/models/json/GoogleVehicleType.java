/*
 * Holds a vehicle's name, type and icon strings, each of which starts as the empty string. copy
 * builds a field-for-field duplicate. Parcel support writes the three values into one Bundle, and
 * the private constructor reads them back under the same keys, falling back to "" for any missing
 * key.
 */
package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class GoogleVehicleType implements Parcelable
{

    @NotNull
    private String m_name = "";
    @NotNull
    private String m_type = "";
    @NotNull
    private String m_icon = "";
    
    public GoogleVehicleType()
    {
        
    }

    @NotNull
    public String getName()
    {
        return this.m_name;
    }

    public void setName(@NotNull String name)
    {
        this.m_name = name;
    }

    @NotNull
    public String getType()
    {
        return this.m_type;
    }

    public void setType(@NotNull String type)
    {
        this.m_type = type;
    }

    @NotNull
    public String getIcon()
    {
        return this.m_icon;
    }

    public void setIcon(@NotNull String icon)
    {
        this.m_icon = icon;
    }

    @NotNull
    public GoogleVehicleType copy()
    {
        // Strings are immutable, so after this copy, setter calls on either object leave the other
        // unchanged.
        GoogleVehicleType copyOfThisObject = new GoogleVehicleType();
        copyOfThisObject.m_name = this.m_name;
        copyOfThisObject.m_type = this.m_type;
        copyOfThisObject.m_icon = this.m_icon;

        return copyOfThisObject;
    }

    private GoogleVehicleType(@NotNull Parcel source)
    {
        // The keys must match those in writeToParcel. A missing key reads as "", which keeps every
        // field non-null.
        Bundle bundle = source.readBundle(GoogleVehicleType.class.getClassLoader());
        this.m_name = bundle.getString("name", "");
        this.m_type = bundle.getString("type", "");
        this.m_icon = bundle.getString("icon", "");
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags)
    {
        // The capacity of 3 matches the three puts, and the whole object travels as this single
        // Bundle.
        Bundle bundle = new Bundle(3);
        bundle.putString("name", this.m_name);
        bundle.putString("type", this.m_type);
        bundle.putString("icon", this.m_icon);
        dest.writeBundle(bundle);
    }

    /**
     * Android finds this public static field by its name when it unparcels a vehicle type.
     */
    public static final Parcelable.Creator<GoogleVehicleType> CREATOR = new Parcelable.Creator<GoogleVehicleType>()
    {
        @Override
        public GoogleVehicleType createFromParcel(@NotNull Parcel source)
        {
            return new GoogleVehicleType(source);
        }

        @Override
        public GoogleVehicleType[] newArray(int size)
        {
            return new GoogleVehicleType[size];
        }
    };
}
