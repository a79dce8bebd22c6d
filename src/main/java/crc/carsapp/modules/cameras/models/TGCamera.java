/*
 * Holds one camera record in the shape the cameras API returns: id, public flag, name, last-update
 * value, an RwisLocation and a list of CameraView entries. Camera.fetch names this class as the
 * response type, and Camera reads everything through these getters. The record is parceled as a
 * Bundle, and its six keys must stay in step between writeToParcel and the Parcel constructor.
 */
package crc.carsapp.modules.cameras.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.carsapp.modules.rwis.models.RwisLocation;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TGCamera implements Parcelable
{
    private int                         m_id;
    private boolean                     m_public;

    @NotNull
    private String                      m_name          = "";

    private long                        m_lastUpdated;

    /**
     * Starts as an empty RwisLocation so that Camera's route, position and linear reference
     * getters have an object to read before any data arrives.
     */
    @NotNull
    private RwisLocation                m_location      = new RwisLocation();

    /**
     * Kept as an ArrayList because Bundle.putParcelableArrayList requires one.
     */
    @NotNull
    private ArrayList<CameraView>       m_views         = new ArrayList<>();

    private static final String         CAMERA_ID_KEY            = "id";
    private static final String         CAMERA_PUBLIC_KEY        = "public";
    private static final String         CAMERA_NAME_KEY          = "name";
    private static final String         CAMERA_LAST_UPDATED_KEY  = "lastUpdated";
    private static final String         CAMERA_LOCATION_KEY      = "location";
    private static final String         CAMERA_VIEWS_KEY         = "views";

    public TGCamera()
    {

    }

    private TGCamera(@NotNull Parcel parcel)
    {
        // The class loader lets the Bundle rebuild the nested RwisLocation and CameraView objects.
        final Bundle bundle = parcel.readBundle(TGCamera.class.getClassLoader());

        m_id = bundle.getInt(CAMERA_ID_KEY);
        m_public = bundle.getBoolean(CAMERA_PUBLIC_KEY);
        m_name = bundle.getString(CAMERA_NAME_KEY, "");
        m_lastUpdated = bundle.getLong(CAMERA_LAST_UPDATED_KEY);
        m_location = bundle.getParcelable(CAMERA_LOCATION_KEY);

        // Can be null when the key is absent; getViews guards against that case.
        m_views = bundle.getParcelableArrayList(CAMERA_VIEWS_KEY);
    }

    public int getId()
    {
        return m_id;
    }

    public void setId(final int id)
    {
        m_id = id;
    }

    public boolean getPublic()
    {
        return m_public;
    }

    public void setPublic(final boolean isPublic)
    {
        m_public = isPublic;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(@NotNull final String name)
    {
        m_name = name;
    }

    public long getLastUpdated()
    {
        return m_lastUpdated;
    }

    public void setLastUpdated(final long lastUpdated)
    {
        m_lastUpdated = lastUpdated;
    }

    @NotNull
    public RwisLocation getLocation()
    {
        return m_location;
    }

    public void setLocation(@NotNull final RwisLocation location)
    {
        m_location = location;
    }

    @NotNull
    public List<CameraView> getViews()
    {
        // When m_views is null a fresh empty list is returned, so anything added to that list is
        // not stored on the camera.
        return m_views != null ? m_views : new ArrayList<CameraView>(0);
    }

    /**
     * Takes an ArrayList to match the field type used for parceling.
     */
    public void setViews(@NotNull final ArrayList<CameraView> views)
    {
        m_views = views;
    }

    ////////////////////////////////////////////////////////////
    // Parcelable methods
    ////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<TGCamera>  CREATOR = new Parcelable.Creator<TGCamera>() {
        @Override
        public TGCamera createFromParcel(@NotNull Parcel in)
        {
            return new TGCamera(in);
        }

        @Override
        public TGCamera[] newArray(int size)
        {
            return new TGCamera[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags)
    {
        // Six entries, one per key. The RwisLocation and CameraView entries are written by their
        // own writeToParcel.
        final Bundle bundle = new Bundle(6);

        bundle.putInt(CAMERA_ID_KEY, m_id);
        bundle.putBoolean(CAMERA_PUBLIC_KEY, m_public);
        bundle.putString(CAMERA_NAME_KEY, m_name);
        bundle.putLong(CAMERA_LAST_UPDATED_KEY, m_lastUpdated);
        bundle.putParcelable(CAMERA_LOCATION_KEY, m_location);
        bundle.putParcelableArrayList(CAMERA_VIEWS_KEY, m_views);

        dest.writeBundle(bundle);
    }
}
