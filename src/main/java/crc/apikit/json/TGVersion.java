/*
 * Holds a major and a minor version number and moves them through an Android Parcel inside a
 * Bundle keyed by name. The package-private constructor leaves both numbers at 0 until the setters
 * are called.
 */
package crc.apikit.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class TGVersion implements Parcelable
{
    // private
    private int m_majorVersion;
    private int m_minorVersion;

    private static final String VERSION_MAJOR_KEY = "majorVersion";
    private static final String VERSION_MINOR_KEY = "minorVersion";

    public static final Parcelable.Creator<TGVersion> CREATOR = new Parcelable.Creator<TGVersion>()
    {
        @Override
        public TGVersion createFromParcel(@NotNull Parcel in) { return new TGVersion(in); }

        @Override
        public TGVersion[] newArray(int size) { return new TGVersion[size]; }
    };

    TGVersion()
    {

    }

    public int getMajorVersion()
    {
        return m_majorVersion;
    }

    public void setMajorVersion(int majorVersion)
    {
        m_majorVersion = majorVersion;
    }

    public int getMinorVersion()
    {
        return m_minorVersion;
    }

    public void setMinorVersion(int minorVersion)
    {
        m_minorVersion = minorVersion;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags)
    {
        // The capacity of 2 matches the two named keys. The reader finds each value by key, not by
        // position.
        Bundle parcelBundle = new Bundle(2);

        parcelBundle.putInt(VERSION_MAJOR_KEY, m_majorVersion);
        parcelBundle.putInt(VERSION_MINOR_KEY, m_minorVersion);

        parcel.writeBundle(parcelBundle);
    }

    private TGVersion(@NotNull Parcel parcel)
    {
        Bundle parcelBundle = parcel.readBundle(TGVersion.class.getClassLoader());

        // Keys missing from the Bundle read back as 0, the same as in a new instance.
        m_majorVersion = parcelBundle.getInt(VERSION_MAJOR_KEY, 0);
        m_minorVersion = parcelBundle.getInt(VERSION_MINOR_KEY, 0);
   }
}
