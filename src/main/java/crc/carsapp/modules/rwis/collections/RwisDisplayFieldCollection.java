/*
 * Loads the RWIS display field settings and answers lookups on them by field name.
 * processJSONResponse replaces the whole field list on success and sets the loaded flag.
 * RwisCollection checks that flag to decide whether to request the fields again. The list can be
 * parcelled, but the flag is left out.
 */
package crc.carsapp.modules.rwis.collections;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.ModelCollection;
import crc.carsapp.R;
import crc.carsapp.modules.rwis.models.RwisDisplayField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RwisDisplayFieldCollection extends ModelCollection<RwisDisplayField>
                                        implements Parcelable {

    private static final String RWIS_FIELD_DISPLAY_COLLECTION_FIELDS_KEY = "displayFields";

    private static String LOG_TAG = "RwisFieldDisplayCollection";

    /**
     * Only a successfully parsed response sets this to true, and nothing sets it back to false on
     * the same object. Unparcelling does not set it, so a restored collection reports false even
     * with its fields present.
     */
    private boolean m_fieldsLoaded;

    public static final Parcelable.Creator<RwisDisplayFieldCollection> CREATOR =
            new Parcelable.Creator<RwisDisplayFieldCollection>() {

                public RwisDisplayFieldCollection createFromParcel(Parcel in) {
                    return new RwisDisplayFieldCollection(in);
                }

                public RwisDisplayFieldCollection[] newArray(int size) {
                    return new RwisDisplayFieldCollection[size];
                }
            };

    public boolean fieldsHaveLoaded() {
        return m_fieldsLoaded;
    }

    public RwisDisplayFieldCollection() {
        super();
        m_fieldsLoaded = false;
    }

    /**
     * Unparceling constructor
     */
    private RwisDisplayFieldCollection(@NotNull Parcel parcel) {

        super();
        // The RwisDisplayField class loader lets the Bundle rebuild the parcelled fields.
        m_models = parcel.readBundle(RwisDisplayField.class.getClassLoader())
                .getParcelableArrayList(RWIS_FIELD_DISPLAY_COLLECTION_FIELDS_KEY);
    }

    @Override
    @Nullable
    public String getURL(@NotNull Context context) {
        return context.getString(R.string.tgrwis_api_base) + "/config/fieldsDisplay";
    }

    @Override
    public void fetch(@NotNull Context context) {
        fetch(context, RwisDisplayField.class);
    }

    @Override
    public void fetch(@NotNull Context context, @Nullable Map<String, String> params) {
        fetch(context, RwisDisplayField.class, params);
    }

    @Override
    @Nullable
    public CollectionUpdateData<RwisDisplayField> processJSONResponse(@NotNull ApiResponseWrapper response) {

        CollectionUpdateData<RwisDisplayField> updateData = null;

        if(response.wasRequestSuccessful()) {

            ArrayList<RwisDisplayField> newFields = null;

            try {

                // Only the ArrayList type is checked at runtime, since element types are erased.
                newFields = (ArrayList<RwisDisplayField>) response.getObjectArray();

            } catch (ClassCastException e) {

                CrcLogger.LOG_ERROR(LOG_TAG,
                                  "Unable to cast response to list of RwisDisplayField instances");
            }

            if (newFields != null) {

                // The old list goes into the update data beside the new one, so listeners receive
                // both.
                List<RwisDisplayField> oldFields = m_models;
                m_models = newFields;

                // The flag is set only here, after a non-null list, so an empty but valid list
                // still counts as loaded.
                m_fieldsLoaded = true;
                updateData = new CollectionUpdateData<RwisDisplayField>(m_models, null, oldFields);

            } else {

                CrcLogger.LOG_ERROR(LOG_TAG, "No RWISFieldDisplay instances returned in our response");
            }

        } else {

            CrcLogger.LOG_ERROR(LOG_TAG, "Request was not successful to retrieve RwisFieldDisplay. " +
                               "Reason is " + response.getErrorMessage());
        }

        // Null means nothing changed: on any failure m_models and the flag keep their values.
        return updateData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        // Only the field list is written; the loaded flag is not.
        Bundle bundle = new Bundle(1);
        bundle.putParcelableArrayList(RWIS_FIELD_DISPLAY_COLLECTION_FIELDS_KEY,
                                      m_models);

        parcel.writeBundle(bundle);
    }

    @Nullable
    public RwisDisplayField findRwisFieldDisplayWithName(@NotNull String dataFieldName) {

        RwisDisplayField matchingField = null;

        if(m_models != null) {

            // The loop stops at the first match, so with duplicate names the earliest field wins.
            // A name that is not found, or a null list, gives null.
            for (int i = 0; i < m_models.size() && matchingField == null; i++) {

                RwisDisplayField currentField = m_models.get(i);

                if (currentField.getFieldName().equals(dataFieldName)) {
                    matchingField = currentField;
                }
            }
        }

        return matchingField;
    }

    @NotNull
    public String getTemperatureDisplayUnit() {

        String temperatureUnits = null;
        RwisDisplayField temperatureField
                = findRwisFieldDisplayWithName("TEMP_AIR_TEMPERATURE");

        if(temperatureField != null) {
            temperatureUnits = temperatureField.getUnitsDisplay();
        }

        // A missing field or a field without units falls back to the text NOT FOUND, so this
        // method never returns null.
        if(temperatureUnits == null) {

            CrcLogger.LOG_ERROR(LOG_TAG, "Unable to find display units for temperature.");
            temperatureUnits = "NOT FOUND";
        }

        return temperatureUnits;
    }
}
