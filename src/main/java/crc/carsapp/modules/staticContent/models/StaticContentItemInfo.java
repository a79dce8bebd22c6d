/*
 * One label/value entry of an info section, with an optional icon. toJSON writes the label and
 * value, plus an icon URL when there is one, and resolves icon paths that start with "/" against
 * the icon_base_path string resource. The Parcel constructor and writeToParcel copy the three
 * fields through a bundle under the same keys as the JSON.
 */
package crc.carsapp.modules.staticContent.models;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import crc.carsapp.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticContentItemInfo implements Parcelable {
    private static final String STATIC_CONTENT_ITEM_LABEL_KEY = "label";
    private static final String STATIC_CONTENT_ITEM_VALUE_KEY = "value";
    private static final String STATIC_CONTENT_ITEM_ICON_KEY = "icon";

    @NotNull private String m_label = "";
    @NotNull private String m_value = "";
    /**
     * Set from the JSON key "icon". It holds either a full URL or a path that begins with "/".
     */
    @Nullable private String m_iconUrl;

    StaticContentItemInfo() { }

    private StaticContentItemInfo(@NotNull Parcel in) {
        // Unbundle the parcel:
        Bundle bundle = in.readBundle(StaticContentItemInfo.class.getClassLoader());

        m_label = bundle.getString(STATIC_CONTENT_ITEM_LABEL_KEY, "");
        m_value = bundle.getString(STATIC_CONTENT_ITEM_VALUE_KEY, "");
        // Left null when no icon was parceled.
        m_iconUrl = bundle.getString(STATIC_CONTENT_ITEM_ICON_KEY);
    }

    @NotNull public String getLabel() {
        return m_label;
    }

    public void setLabel(@NotNull String label) {
        m_label = label;
    }

    @NotNull public String getValue() { return m_value; }

    public void setValue(@NotNull String value) { m_value = value; }

    @JsonProperty(STATIC_CONTENT_ITEM_ICON_KEY) // JSON key is 'icon'
    @Nullable public String getIconUrl() {
        return m_iconUrl;
    }

    public void setIconUrl(@Nullable String iconUrl) { m_iconUrl = iconUrl; }

    public JSONObject toJSON(@NotNull Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(STATIC_CONTENT_ITEM_LABEL_KEY, m_label);
        json.put(STATIC_CONTENT_ITEM_VALUE_KEY, m_value);

        // A null or empty icon leaves the "icon" key out of the output altogether, rather than
        // writing an empty value.
        if ((m_iconUrl != null) && (m_iconUrl.length() > 0)) {
            String urlToSend = null;
            // Only a leading "/" counts as a relative path. For example, "/a.png" becomes the base
            // path followed by "/a.png", while any other value, such as a full URL, is sent
            // unchanged.
            if (m_iconUrl.charAt(0) == '/') {
                // Relative paths are prefixed with the icon base path:
                String baseUrl = context.getString(R.string.icon_base_path);
                urlToSend = baseUrl + m_iconUrl;
            }
            else {
                urlToSend = m_iconUrl;
            }

            json.put(STATIC_CONTENT_ITEM_ICON_KEY, urlToSend);
        }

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
        Bundle bundle = new Bundle(3);
        bundle.putString(STATIC_CONTENT_ITEM_LABEL_KEY, m_label);
        bundle.putString(STATIC_CONTENT_ITEM_VALUE_KEY, m_value);
        bundle.putString(STATIC_CONTENT_ITEM_ICON_KEY, m_iconUrl);

        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<StaticContentItemInfo> CREATOR
            = new Parcelable.Creator<StaticContentItemInfo>() {
        public StaticContentItemInfo createFromParcel(@NotNull Parcel in) {
            return new StaticContentItemInfo(in);
        }

        public StaticContentItemInfo[] newArray(int size) {
            return new StaticContentItemInfo[size];
        }
    };
}
