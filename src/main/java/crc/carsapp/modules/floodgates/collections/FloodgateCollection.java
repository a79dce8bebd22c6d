package crc.carsapp.modules.floodgates.collections;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.ModelCollection;
import crc.carsapp.R;
import crc.carsapp.modules.floodgates.models.FloodgateItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
    Class used to fetch all the current statewide floodgate items from the server.
 */
public class FloodgateCollection extends ModelCollection<FloodgateItem> implements Parcelable {
    // Used to identify this class for logging purposes
    private static final String LOG_TAG = "FloodgateCollection";

    // Keys needed for Parcelable
    private static final String FLOODGATE_ITEMS_KEY = "floodgateItems";

    // Needed for models that conform to the Parcelable interface
    public static final Creator<FloodgateCollection> CREATOR = new Creator<FloodgateCollection>() {
        public FloodgateCollection createFromParcel(Parcel pc) {
            return new FloodgateCollection(pc);
        }
        public FloodgateCollection[] newArray(int size) {
            return new FloodgateCollection[size];
        }
    };

    /**
     * Public no-arg constructor, so the collection can be created empty before its first fetch.
     */
    public FloodgateCollection() {
        super();
    }

    /**
     * Rebuilds the collection from the bundle that writeToParcel stores under FLOODGATE_ITEMS_KEY.
     * FloodgateItem's class loader is passed so the bundle can recreate FloodgateItem entries.
     */
    private FloodgateCollection(@NotNull Parcel in) {
        Bundle bundle = in.readBundle(FloodgateItem.class.getClassLoader());
        m_models = bundle.getParcelableArrayList(FLOODGATE_ITEMS_KEY);
    }

    @Nullable
    @Override
    public String getURL(@NotNull Context context) {
        String baseUrl = context.getString(R.string.tgfloodgates_api_base);
        // The path starts with a slash, so a base value that ends in one yields a doubled slash.
        return baseUrl + "/floodgates/statewide";
    }

    @Override
    public void fetch(@NotNull Context context) {
        // Passes FloodgateItem.class so the parent class builds response items of that type.
        fetch(context, FloodgateItem.class);
    }

    @Override
    public void fetch(@NotNull Context context, @Nullable Map<String, String> params) {
        fetch(context, FloodgateItem.class, params);
    }

    /*
        Implemented to get our fetched items from the ApiResponseWrapper and store them
        locally.

        @param response -

        @return A new CollectionUpdateData object that contains the new local models as well as
        the old models that the model held on to before the update.
     */
    @Nullable
    @Override
    public CollectionUpdateData<FloodgateItem> processJSONResponse(@NotNull ApiResponseWrapper response) {
        // Stays null when the request failed or no usable list came back, so a null result means
        // the models were not replaced.
        CollectionUpdateData<FloodgateItem> collectionUpdateData = null;
        if (response.wasRequestSuccessful()) {
            ArrayList<FloodgateItem> floodgateItems = null;
            try {
                // The runtime check covers only the ArrayList type, since element types are
                // erased. An entry of another type would fail later, when it is read as a
                // FloodgateItem.
                floodgateItems = (ArrayList<FloodgateItem>) response.getObjectArray();

            } catch (ClassCastException ex) {
                CrcLogger.LOG_ERROR(LOG_TAG, "Unable to cast response to list of FloodgateItem instances");
            }

            // On failure m_models keeps the previous list.
            if (floodgateItems != null) {
                // Keeps the previous list before the swap so the update data can report both old
                // and new models.
                List<FloodgateItem> oldFloodgateItems = m_models;

                m_models = floodgateItems;
                collectionUpdateData = new CollectionUpdateData<>(m_models, null, oldFloodgateItems);

            } else {
                CrcLogger.LOG_ERROR(LOG_TAG, "No floodgate items in our response from server");
            }
        }

        return collectionUpdateData;
    }

    /*
        Needed to implement the Parcelable interface
     */
    @Override
    public int describeContents() { return 0; }
    /*
    Implemented to provide custom parcelable behavior for our model class instead
    of the default Android behavior.
 */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Holds one entry. The key must match the one the Parcel constructor reads.
        Bundle bundle = new Bundle(1);
        bundle.putParcelableArrayList(FLOODGATE_ITEMS_KEY, m_models);

        out.writeBundle(bundle);
    }
}
