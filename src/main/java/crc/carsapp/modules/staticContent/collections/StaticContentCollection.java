/*
 * A list of static content items for one map layer, loaded from that layer's static items URL
 * through the ModelCollection fetch methods. The map-layer constructor records the URL and layer
 * id, registers the listener and starts a fetch. processJSONResponse then takes the parsed
 * StaticContentCollection from the response, copies its hide-map flag, adopts its item list, gives
 * each item an id built from the layer id, and sorts the list. getItem finds items by those ids.
 * Parceling carries only the id, URL and display settings, so the items themselves are not in the
 * parcel.
 */
package crc.carsapp.modules.staticContent.collections;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.ModelCollection;
import crc.carsapp.models.mapLayer.MapLayerModel;
import crc.carsapp.modules.staticContent.models.StaticContentItem;
import crc.carsapp.modules.staticContent.models.json.TGDisplaySettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StaticContentCollection extends ModelCollection<StaticContentItem> implements Parcelable {
    private static final String LOG_TAG = "StaticContentCollection";

    private static final String STATIC_CONTENT_COLLECTION_ID_KEY = "id";
    private static final String STATIC_CONTENT_COLLECTION_URL_KEY = "url";
    private static final String STATIC_CONTENT_COLLECTION_DISPLAY_SETTINGS_KEY = "displaySettings";

    /**
     * Also used as the prefix of every item id assigned in processJSONResponse.
     */
    @NotNull private String m_id = ""; // Corresponds to the id of the associated MapLayer
    @NotNull private String m_url = "";
    @NotNull private TGDisplaySettings m_displaySettings = new TGDisplaySettings();

    public StaticContentCollection() { super(); }

    public StaticContentCollection(@NotNull Context context, @NotNull MapLayerModel mapLayer, @NotNull Fetchable.FetchableListener listener) {
        super();

        // With no static items URL, only an error is logged: the listener is not added and no
        // fetch starts, so the caller gets no callback.
        String url = mapLayer.getStaticItemsURL();
        if (url != null) {
            m_url = url;
            // The id is set before the fetch starts because processJSONResponse builds the item
            // ids from it.
            m_id = mapLayer.getId();
            // The listener is registered before fetch so it is in place when the results are
            // handled.
            addListener(listener);
            fetch(context, StaticContentCollection.class);
        }
        else {
            CrcLogger.LOG_ERROR(LOG_TAG, "StaticLayerItemCollection requires a URL");
        }
    }

    /**
     * Reads back only what writeToParcel wrote. The items stay out, and the restored URL is what a
     * later fetch would use to reload them.
     */
    private StaticContentCollection(@NotNull Parcel in) {
        // Unbundle the parcel:
        Bundle bundle = in.readBundle(StaticContentCollection.class.getClassLoader());
        m_id = bundle.getString(STATIC_CONTENT_COLLECTION_ID_KEY, "");
        m_url = bundle.getString(STATIC_CONTENT_COLLECTION_URL_KEY, "");
        m_displaySettings = bundle.getParcelable(STATIC_CONTENT_COLLECTION_DISPLAY_SETTINGS_KEY);
    }

    @NotNull public String getId() {
        return m_id;
    }

    public void setId(@NotNull String id) {
        this.m_id = id;
    }

    @NotNull public TGDisplaySettings getDisplaySettings() {
        return m_displaySettings;
    }

    public void setDisplaySettings(@NotNull TGDisplaySettings displaySettings) {
        this.m_displaySettings = displaySettings;
    }

    @NotNull public ArrayList<StaticContentItem> getRecords() {
        return m_models;
    }

    public void setRecords(@NotNull ArrayList<StaticContentItem> records) {
        this.m_models = records;
    }

    /**
     * Read through from the display settings, so Jackson skips it as a property of its own.
     */
    @JsonIgnore
    public boolean getShouldHideMap() { return m_displaySettings.getHideMap(); }

    public void setShouldHideMap(boolean shouldHideMap) { m_displaySettings.setHideMap(shouldHideMap); }

    /**
     * Returns the URL taken from the map layer, or "" if the map-layer constructor found none or
     * the default constructor was used.
     */
    @Nullable @Override @JsonIgnore
    public String getURL(@NotNull Context context) {
        return this.m_url;
    }

    /**
     * Passes this class as the response type, the same type that processJSONResponse checks the
     * first response instance against.
     */
    @Override
    public void fetch(@NotNull Context context) {
        fetch(context, StaticContentCollection.class);
    }

    @Override
    public void fetch(@NotNull Context context, @Nullable Map<String, String> params) {
        fetch(context, StaticContentCollection.class, params);
    }

    @Nullable @Override
    public CollectionUpdateData<StaticContentItem> processJSONResponse(@NotNull ApiResponseWrapper response) {
        // Stays null when the response has no StaticContentCollection instance, and the current
        // items are then left untouched.
        CollectionUpdateData<StaticContentItem> updateData = null;

        // Get the single instance:
        Object obj = response.getFirstInstance();

        if (obj != null && obj instanceof StaticContentCollection) {
            StaticContentCollection data = (StaticContentCollection)obj;

            // Save the hide map information:
            setShouldHideMap(data.getShouldHideMap());

            // The old list reference is kept before m_models is reassigned, and it goes to the
            // update data as its third argument.
            ArrayList<StaticContentItem> oldItems = getRecords();

            m_models = (ArrayList<StaticContentItem>)data.getAllModels();

            // Give the records unique Ids:
            for (int i = 0; i < m_models.size(); i++) {
                StaticContentItem item = m_models.get(i);
                // Ids follow response order, because they are assigned before sorting. For
                // example, layer id "roads" gives "roads0", "roads1" and so on, and after sorting
                // "roads1" may come first.
                String str = String.format("%s%d", m_id, i);
                item.setId(str);
            }

            // Sort the records:
            Collections.sort(m_models);

            // At this point the list is ordered by StaticContentItem.compareTo, which compares
            // route designator first and then linear reference.
            updateData = new CollectionUpdateData<>(m_models, null, oldItems);
        }

        return updateData;
    }

    @Nullable @JsonIgnore
    public StaticContentItem getItem(@NotNull String id) {
        StaticContentItem found = null;

        // Linear scan in which the first match wins. The method returns null for an empty list or
        // an unknown id.
        for (StaticContentItem item : m_models) {
            if (id.equals(item.getId())) {
                found = item;
                break;
            }
        }

        return found;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The keys must match the ones the Parcel constructor reads; the order inside the bundle
        // does not matter.
        Bundle bundle = new Bundle(3);
        bundle.putString(STATIC_CONTENT_COLLECTION_ID_KEY, m_id);
        bundle.putString(STATIC_CONTENT_COLLECTION_URL_KEY, m_url);
        bundle.putParcelable(STATIC_CONTENT_COLLECTION_DISPLAY_SETTINGS_KEY, m_displaySettings);

        dest.writeBundle(bundle);
    }

    /**
     * Android needs this static CREATOR to rebuild the collection from a parcel through the
     * private constructor.
     */
    public static final Parcelable.Creator<StaticContentCollection> CREATOR
            = new Parcelable.Creator<StaticContentCollection>() {
        public StaticContentCollection createFromParcel(@NotNull Parcel in) {
            return new StaticContentCollection(in);
        }

        public StaticContentCollection[] newArray(int size) {
            return new StaticContentCollection[size];
        }
    };
}
