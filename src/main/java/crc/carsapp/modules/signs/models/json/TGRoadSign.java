/*
 * Holds one road sign record as received from the sign service: identifiers, names, status text,
 * location, properties, display contents, a related situation key and a last-update value. Every
 * object field starts non-null, as an empty string or a fresh child object, so a record built with
 * the no-argument constructor can be read before it is filled. The record travels between
 * components as a Parcelable, written and read as one keyed Bundle. Location, properties and
 * display are nested inside that Bundle as their own Parcelables.
 */
package crc.carsapp.modules.signs.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class TGRoadSign implements Parcelable
{

    /**
     * Keys for the Bundle entries written in writeToParcel and read in the parcel constructor.
     * They are public, so other code can use the same names.
     */
    public static final String SIGN_ID_KEY = "id";
    public static final String SIGN_ID_FOR_DISPLAY_KEY = "idForDisplay";
    public static final String SIGN_NAME_KEY = "name";
    public static final String SIGN_AGENCY_NAME_KEY = "agencyName";
    public static final String SIGN_AGENCY_ID_KEY = "agencyId";
    public static final String SIGN_STATUS_KEY = "status";
    public static final String SIGN_LOCATION_KEY = "location";
    public static final String SIGN_PROPERTIES_KEY = "properties";
    public static final String SIGN_DISPLAY_KEY = "display";
    public static final String SIGN_RELATED_SITUATION_KEY = "relatedSituationKey";
    public static final String SIGN_LAST_UPDATED_KEY = "lastUpdated";


    /**
     * Parcelable requires this creator; the framework calls it to rebuild records, for example
     * when RoadSign reads its nested record.
     */
    public static final Creator<TGRoadSign> CREATOR = new Creator<TGRoadSign>()
    {
        @Override
        public TGRoadSign createFromParcel(@NotNull Parcel in)
        {
            return new TGRoadSign(in);
        }

        @Override
        public TGRoadSign[] newArray(int size)
        {
            return new TGRoadSign[size];
        }
    };
    @NotNull
    private String m_id = "";
    @NotNull
    private String m_idForDisplay = "";
    @NotNull
    private String m_name = "";
    @NotNull
    private String m_agencyId = "";
    @NotNull
    private String m_agencyName = "";
    @NotNull
    private String m_status = "";

    @NotNull
    private TGRoadSignLocation m_location = new TGRoadSignLocation();
    @NotNull
    private TGRoadSignProperties m_properties = new TGRoadSignProperties();
    @NotNull
    private TGRoadSignDisplay m_display = new TGRoadSignDisplay();
    @NotNull
    private String m_relatedSituationKey = "";
    /**
     * Defaults to 0 and reads back as 0 from a parcel that lacks the key.
     */
    private long m_lastUpdated = 0L;

    public TGRoadSign()
    {
    }


    private TGRoadSign(@NotNull Parcel parcel)
    {
        // The class loader lets the Bundle resolve the nested location, properties and display
        // Parcelables.
        Bundle data = parcel.readBundle(TGRoadSign.class.getClassLoader());
        // String reads fall back to "" when a key is absent, which keeps these fields non-null
        // after unparceling.
        m_id = data.getString(SIGN_ID_KEY, "");
        m_idForDisplay = data.getString(SIGN_ID_FOR_DISPLAY_KEY, "");
        m_name = data.getString(SIGN_NAME_KEY, "");
        m_agencyId = data.getString(SIGN_AGENCY_ID_KEY, "");
        m_agencyName = data.getString(SIGN_AGENCY_NAME_KEY, "");
        m_status = data.getString(SIGN_STATUS_KEY, "");
        // These take whatever the Bundle holds under each key; each nested class rebuilds itself
        // through its own CREATOR.
        m_location = data.getParcelable(SIGN_LOCATION_KEY);
        m_properties = data.getParcelable(SIGN_PROPERTIES_KEY);
        m_display = data.getParcelable(SIGN_DISPLAY_KEY);
        m_relatedSituationKey = data.getString(SIGN_RELATED_SITUATION_KEY, "");
        // getLong returns 0 for a missing key, matching the field's default.
        m_lastUpdated = data.getLong(SIGN_LAST_UPDATED_KEY);
    }


    /**
     * Sign ID
     *
     * @return Sign ID
     */
    @NotNull
    public String getId()
    {
        return m_id;
    }


    /**
     * The setters store the given value as is. Callers must pass non-null values so that the
     * getters keep their non-null contract.
     */
    public void setId(@NotNull String id)
    {
        m_id = id;
    }


    /**
     * Sign ID for display in app
     *
     * @return Sign ID
     */
    @NotNull
    public String getIdForDisplay()
    {
        return m_idForDisplay;
    }


    public void setIdForDisplay(@NotNull String idForDisplay)
    {
        m_idForDisplay = idForDisplay;
    }


    /**
     * Name of sign for UI
     *
     * @return Sign name
     */
    @NotNull
    public String getName()
    {
        return m_name;
    }


    public void setName(@NotNull String name)
    {
        m_name = name;
    }


    /**
     * Agency ID for sign
     *
     * @return Agency ID
     */
    @NotNull
    public String getAgencyId()
    {
        return m_agencyId;
    }


    public void setAgencyId(@NotNull String agencyId)
    {
        m_agencyId = agencyId;
    }


    /**
     * Agency name for sign
     *
     * @return Agency Name
     */
    @NotNull
    public String getAgencyName()
    {
        return m_agencyName;
    }


    public void setAgencyName(@NotNull String agencyName)
    {
        m_agencyName = agencyName;
    }


    /**
     * Sign status string
     *
     * @return Sign status string
     */
    @NotNull
    public String getStatus()
    {
        return m_status;
    }


    public void setStatus(@NotNull String status)
    {
        m_status = status;
    }


    /**
     * Location Object for Sign
     *
     * @return Sign Location
     */
    @NotNull
    public TGRoadSignLocation getLocation()
    {
        return m_location;
    }


    public void setLocation(@NotNull TGRoadSignLocation location)
    {
        m_location = location;
    }


    /**
     * Sign Properties Object
     *
     * @return Sign Properties
     */
    @NotNull
    public TGRoadSignProperties getProperties()
    {
        return m_properties;
    }


    public void setProperties(@NotNull TGRoadSignProperties properties)
    {
        m_properties = properties;
    }


    /**
     * Sign Display Object, which contains the pages of sign contents
     *
     * @return Sign Display Object
     */
    @NotNull
    public TGRoadSignDisplay getDisplay()
    {
        return m_display;
    }


    public void setDisplay(@NotNull TGRoadSignDisplay display)
    {
        m_display = display;
    }


    /**
     * Key of the Situation related to this sign
     *
     * @return Related Situation key
     */
    @NotNull
    public String getRelatedSituationKey()
    {
        return m_relatedSituationKey;
    }


    public void setRelatedSituationKey(@NotNull String relatedSituationKey)
    {
        m_relatedSituationKey = relatedSituationKey;
    }


    public long getLastUpdated()
    {
        return m_lastUpdated;
    }


    public void setLastUpdated(long lastUpdated)
    {
        m_lastUpdated = lastUpdated;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // The capacity of 11 matches the eleven entries written below and only sizes the Bundle.
        Bundle data = new Bundle(11);
        // Both sides look values up by key, so the write order need not match the read order, as
        // with agency name and agency ID here.
        data.putString(SIGN_ID_KEY, m_id);
        data.putString(SIGN_ID_FOR_DISPLAY_KEY, m_idForDisplay);
        data.putString(SIGN_NAME_KEY, m_name);
        data.putString(SIGN_AGENCY_NAME_KEY, m_agencyName);
        data.putString(SIGN_AGENCY_ID_KEY, m_agencyId);
        data.putString(SIGN_STATUS_KEY, m_status);
        data.putParcelable(SIGN_LOCATION_KEY, m_location);
        data.putParcelable(SIGN_PROPERTIES_KEY, m_properties);
        data.putParcelable(SIGN_DISPLAY_KEY, m_display);
        data.putString(SIGN_RELATED_SITUATION_KEY, m_relatedSituationKey);
        data.putLong(SIGN_LAST_UPDATED_KEY, m_lastUpdated);
        // The whole record becomes one Bundle in the parcel, so the reader must make exactly one
        // readBundle call for it.
        parcel.writeBundle(data);
    }
}
