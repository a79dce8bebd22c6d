/*
 * A titled group of StaticContentItemInfo entries with its own display settings, read from JSON
 * where the entry list sits under "kvPairs". hasInfoWithImage and shouldUIDisplayUserDistance
 * answer questions for the UI from the entries and the settings. toJSON writes the section out
 * with different keys, namely title, displayDistanceUI and items, and builds each item through
 * StaticContentItemInfo.toJSON with the same Context. writeToParcel and the Parcel constructor
 * move the three fields through one bundle.
 */
package crc.carsapp.modules.staticContent.models;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import crc.carsapp.modules.staticContent.models.json.TGDisplaySettings;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticContentItemInfoSection implements Parcelable {
    private static final String STATIC_CONTENT_ITEM_INFO_SECTION_TITLE_KEY = "title";
    private static final String STATIC_CONTENT_ITEM_INFO_SECTION_DISPLAY_SETTINGS_KEY = "displaySettings";
    /**
     * Used both as the JSON key of the entry list and as its bundle key.
     */
    private static final String STATIC_CONTENT_ITEM_INFO_SECTION_KV_PAIRS_KEY = "kvPairs";

    @NotNull private String m_title = "";
    @NotNull private TGDisplaySettings m_displaySettings = new TGDisplaySettings();
    @NotNull private ArrayList<StaticContentItemInfo> m_infoObjects = new ArrayList<>();

    StaticContentItemInfoSection() { }

    private StaticContentItemInfoSection(@NotNull Parcel in) {
        // Unbundle the parcel:
        Bundle bundle = in.readBundle(StaticContentItemInfoSection.class.getClassLoader());

        m_title = bundle.getString(STATIC_CONTENT_ITEM_INFO_SECTION_TITLE_KEY, "");
        m_displaySettings = bundle.getParcelable(STATIC_CONTENT_ITEM_INFO_SECTION_DISPLAY_SETTINGS_KEY);
        m_infoObjects = bundle.getParcelableArrayList(STATIC_CONTENT_ITEM_INFO_SECTION_KV_PAIRS_KEY);
    }

    @NotNull public String getTitle() { return m_title; }

    public void setTitle(@NotNull String title) { m_title = title; }

    @NotNull public TGDisplaySettings getDisplaySettings() { return m_displaySettings; }

    public void setDisplaySettings(@NotNull TGDisplaySettings displaySettings) { m_displaySettings = displaySettings; }

    @JsonProperty(STATIC_CONTENT_ITEM_INFO_SECTION_KV_PAIRS_KEY)
    @NotNull public List<StaticContentItemInfo> getInfoObjects() { return m_infoObjects; }

    /**
     * Named after the JSON key so that Jackson pairs it with the getter's "kvPairs" property.
     */
    public void setKvPairs(@NotNull ArrayList<StaticContentItemInfo> kvPairs) { m_infoObjects = kvPairs; }

    @JsonIgnore
    public boolean shouldUIDisplayUserDistance() { return getDisplaySettings().getDisplayDistance(); }

    // True if any info entry has a non-empty icon URL.
    @JsonIgnore
    public boolean hasInfoWithImage() {
        // Returns false for an empty list and stops at the first entry whose icon is not empty.
        for (StaticContentItemInfo info : m_infoObjects) {
            String iconUrl = info.getIconUrl();
            if ((iconUrl != null) && (iconUrl.length() > 0)){
                return true;
            }
        }

        return false;
    }

    /**
     * The output keys "displayDistanceUI" and "items" differ from the input keys "displaySettings"
     * and "kvPairs".
     */
    public JSONObject toJSON(@NotNull Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(STATIC_CONTENT_ITEM_INFO_SECTION_TITLE_KEY, m_title);
        json.put("displayDistanceUI", getDisplaySettings().getDisplayDistance());

        JSONArray array = new JSONArray();
        for (StaticContentItemInfo contentItem : m_infoObjects) {
            // The context is passed down so each entry can resolve a relative icon path. A
            // JSONException from any entry aborts the whole section.
            array.put(contentItem.toJSON(context));
        }

        json.put("items", array);

        return json;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Uses the same keys that the Parcel constructor reads back.
        Bundle bundle = new Bundle(3);
        bundle.putString(STATIC_CONTENT_ITEM_INFO_SECTION_TITLE_KEY, m_title);
        bundle.putParcelable(STATIC_CONTENT_ITEM_INFO_SECTION_DISPLAY_SETTINGS_KEY, m_displaySettings);
        bundle.putParcelableArrayList(STATIC_CONTENT_ITEM_INFO_SECTION_KV_PAIRS_KEY, m_infoObjects);

        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<StaticContentItemInfoSection> CREATOR
            = new Parcelable.Creator<StaticContentItemInfoSection>() {
        public StaticContentItemInfoSection createFromParcel(@NotNull Parcel in) {
            return new StaticContentItemInfoSection(in);
        }

        public StaticContentItemInfoSection[] newArray(int size) {
            return new StaticContentItemInfoSection[size];
        }
    };
}
