package crc.carsapp.modules.floodgates.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.jetbrains.annotations.NotNull;

/*
    Floodgate class used to wrap the JSON needed to represent a floodgated road.
 */
public class FloodgateItem implements Parcelable, TickerTapeItem {
    // Keys needed for Parcelable
    private static final String FLOODGATE_ID_KEY = "id";
    /**
     * These keys are shared by writeToParcel and the Parcel constructor, and renaming one side
     * breaks the round trip.
     */
    private static final String FLOODGATE_PRIMARY_KEY_KEY = "floodgatePk";
    private static final String FLOODGATE_TITLE_KEY = "title";
    private static final String FLOODGATE_MESSAGE_KEY = "message";

    // Needed for models that conform to the Parcelable interface
    public static final Creator<FloodgateItem> CREATOR = new Creator<FloodgateItem>() {
        // Creator required by Parcelable. It rebuilds items through the private Parcel
        // constructor.
        @Override
        public FloodgateItem createFromParcel(@NotNull Parcel source) { return new FloodgateItem(source); }
        @Override
        public FloodgateItem[] newArray(int size) { return new FloodgateItem[size]; }
    };

    /*
        JSON properties that represent a floodgate road item.
     */
    @NotNull
    private String m_floodgateTitle = "";
    private String m_floodgateMessage = "";
    private int m_floodgatePk = 0;
    private int m_id = 0;

    /**
     * Public no-arg constructor, so the item can be created empty and filled through the setters.
     */
    public FloodgateItem() {
        super();
    }

    /**
     * Reads the bundle written by writeToParcel. An int whose key is absent comes back as 0.
     */
    private FloodgateItem(@NotNull Parcel in) {
        Bundle bundle = in.readBundle(FloodgateItem.class.getClassLoader());

        m_id = bundle.getInt(FLOODGATE_ID_KEY);
        m_floodgatePk = bundle.getInt(FLOODGATE_PRIMARY_KEY_KEY);
        // Falls back to an empty string when the key is absent, so the @NotNull title stays
        // non-null.
        m_floodgateTitle = bundle.getString(FLOODGATE_TITLE_KEY, "");
        m_floodgateMessage = bundle.getString(FLOODGATE_MESSAGE_KEY);
    }

    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    public int getFloodgatePk() {
        return m_floodgatePk;
    }

    public void setFloodgatePk(int floodgatePk) {
        m_floodgatePk = floodgatePk;
    }

    @NotNull
    public String getFloodgateTitle() {
        return m_floodgateTitle;
    }

    public void setFloodgateTitle(@NotNull String floodgateTitle) {
        m_floodgateTitle = floodgateTitle;
    }

    public String getFloodgateMessage() {
        return m_floodgateMessage;
    }

    public void setFloodgateMessage(@NotNull String floodgateMessage) {
        m_floodgateMessage = floodgateMessage;
    }

    /*
        Overrides interface method. Gets our title string.

        @return Our title string
     */
    @JsonIgnore
    @Override
    public String getTitle() {
        // @JsonIgnore keeps Jackson from treating these TickerTapeItem accessors as extra JSON
        // properties beside the floodgate fields.
        return m_floodgateTitle;
    }

    /*
        Overrides interface method. Gets our display message.

        @return Our display string
     */
    @JsonIgnore
    @Override
    public String getMessage() {
        return m_floodgateMessage;
    }

    /*
        Needed to implement the Parcelable interface
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
        Implemented to provide custom parcelable behavior for our model class instead
        of the default Android behavior.
     */
    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Sized for the four values written below, which match the four keys the Parcel
        // constructor reads.
        Bundle bundle = new Bundle(4);
        bundle.putInt(FLOODGATE_ID_KEY, m_id);
        bundle.putInt(FLOODGATE_PRIMARY_KEY_KEY, m_floodgatePk);
        bundle.putString(FLOODGATE_TITLE_KEY, m_floodgateTitle);
        bundle.putString(FLOODGATE_MESSAGE_KEY, m_floodgateMessage);
        dest.writeBundle(bundle);
    }

    /*
        Copies the local properties of the FloodgateItem instance to a new object.

        @return The new FloodgateItem instance.
     */
    @NotNull
    public FloodgateItem copy() {
        // Strings are immutable, so copying the references is enough to make the new item
        // independent of this one.
        FloodgateItem item = new FloodgateItem();
        item.setId(m_id);
        item.setFloodgatePk(m_floodgatePk);
        item.setFloodgateTitle(m_floodgateTitle);
        item.setFloodgateMessage(m_floodgateMessage);
        return item;
    }
}
