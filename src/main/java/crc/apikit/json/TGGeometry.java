/*
 * Holds a geometry as a type string plus a Jackson ArrayNode of coordinates, and carries it
 * through an Android Parcel. writeToParcel packs both into a Bundle and turns the coordinates into
 * a JSON string with the shared static ObjectMapper. The private Parcel constructor, reached
 * through CREATOR, reads that Bundle back and parses the string into a new ArrayNode. A failure in
 * either direction is logged rather than thrown, and the reading side is left with an empty
 * coordinates array.
 */
package crc.apikit.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import crc.apikit.CrcLogger;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class TGGeometry implements Parcelable
{
    private static final String LOG_TAG = "TGGeometry";
    /**
     * Shared by every instance, both for writing coordinate JSON and for parsing it back.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    private static final String GEOMETRY_TYPE_KEY = "type";
    private static final String GEOMETRY_COORDINATES_KEY = "coordinates";

    // private
    @NotNull
    private String m_type;

    @NotNull
    private ArrayNode m_coordinates;

    public static final Parcelable.Creator<TGGeometry> CREATOR = new Parcelable.Creator<TGGeometry>()
    {
        @Override
        public TGGeometry createFromParcel(@NotNull Parcel in) { return new TGGeometry(in); }

        @Override
        public TGGeometry[] newArray(int size) { return new TGGeometry[size]; }
    };

    public TGGeometry()
    {
        m_type = "";
        m_coordinates = JsonNodeFactory.instance.arrayNode();
    }

    @NotNull
    public String getType()
    {
        return m_type;
    }

    public void setType(@NotNull String type)
    {
        m_type = type;
    }

    @NotNull
    public ArrayNode getCoordinates()
    {
        return m_coordinates;
    }

    public void setCoordinates(@NotNull ArrayNode coordinates)
    {
        m_coordinates = coordinates;
    }

    @Override
	public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags)
    {
        // The capacity of 2 matches the two keys stored in the Bundle: type and coordinates.
        Bundle parcelBundle = new Bundle(2);

        parcelBundle.putString(GEOMETRY_TYPE_KEY, m_type);

        try
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Writing coordinates to Parcel");
            String jsonCoordinates = mapper.writeValueAsString(m_coordinates);
            parcelBundle.putString(GEOMETRY_COORDINATES_KEY, jsonCoordinates);
        }
        catch (IOException e)
        {
            // When serialization fails, the coordinates key is never put. The reader then gets
            // null for it and ends up with an empty array.
            CrcLogger.LOG_ERROR(LOG_TAG, "Unable to write ArrayNode for coordinates to String");
        }

        parcel.writeBundle(parcelBundle);
    }

    private TGGeometry(@NotNull Parcel parcel)
    {
        Bundle parcelBundle = parcel.readBundle(TGGeometry.class.getClassLoader());
        // A missing type key reads back as the empty string, the same value the public constructor
        // uses.
        m_type = parcelBundle.getString(GEOMETRY_TYPE_KEY, "");

        String jsonCoordinates = parcelBundle.getString(GEOMETRY_COORDINATES_KEY);

        // Preset to an empty array so that a missing key or a parse failure below still leaves a
        // non-null value.
        m_coordinates = JsonNodeFactory.instance.arrayNode();

        try
        {
            if (jsonCoordinates != null)
            {
                m_coordinates = mapper.readValue(jsonCoordinates.getBytes(), ArrayNode.class);
            }
            else
            {
                CrcLogger.LOG_ERROR(LOG_TAG, "no coordinates returned for our TGGeometry");
            }
        }
        catch (IOException e)
        {
            CrcLogger.LOG_ERROR(LOG_TAG, "Unable to convert string to ArrayNode for coordinates");
        }
    }
}
