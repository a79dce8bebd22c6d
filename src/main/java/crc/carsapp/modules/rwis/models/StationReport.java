/*
 * Models one road weather station report: its identity, location, alerts, nearby camera and a raw
 * map from field name to lists of EssValue. filterStationData turns that raw map into a display
 * list of EssField, using a display field collection and a value converter. The temperature,
 * lookup and has-data methods read only that converted list, so they find nothing until
 * filterStationData, setStationReportDataList or a parcel restore has filled it. For parceling, a
 * Bundle of the scalar and list fields is written first, then the raw map by hand; the private
 * constructor reads both back in the same order.
 */
package crc.carsapp.modules.rwis.models;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import crc.apikit.CrcLogger;
import crc.apikit.geometries.GeoJSONGeometry;
import crc.apikit.geometries.GeoJSONGeometryFactory;
import crc.apikit.json.TGGeometry;
import crc.carsapp.modules.cameras.models.Camera;
import crc.carsapp.modules.rwis.collections.RwisDisplayFieldCollection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StationReport implements Parcelable{
    private final String LOG_TAG = "Station Report";

    // JSON keys
    private static final String STATION_GEOMETRY_KEY = "geometry";
    /**
     * These keys double as Bundle keys in writeToParcel and the parcel constructor; the id key
     * also names the JSON property of getStationId.
     */
    private static final String STATION_ID_KEY = "id";
    private static final String STATION_NAME_KEY = "name";
    private static final String STATION_IDENTIFIER_KEY = "stationIdentifier";
    private static final String STATION_LOCATION_KEY = "location";
    private static final String STATION_LAST_UPDATED_KEY = "lastUpdated";
    private static final String STATION_TOP_FIELDS_KEY = "topFields";
    private static final String STATION_ALERTS_KEY = "alerts";
    private static final String STATION_NEARBY_CAMERA_KEY = "nearbyCamera";

    // Parcel-only keys
    private static final String STATION_CONVERTED_DATA_FIELDS_KEY = "convertedData";
    /**
     * The dataUpdated key is also used as the JSON property name of getDataLastUpdatedTimestamp.
     */
    private static final String STATION_TEMPERATURE_UNIT_KEY = "temperatureUnit";
    private static final String STATION_DATA_UPDATED_KEY = "dataUpdated";

    @NotNull private String m_name;
    @NotNull private String m_stationIdentifier;
    @NotNull private RwisLocation m_location;
    private int m_stationId;
    private long m_lastUpdated;
    @NotNull private ArrayList<String> m_topFields;
    @NotNull private ArrayList<RwisAlert> m_alerts;
    /**
     * Each key maps to a list of values; the air temperature logic only ever looks at the first
     * value of a converted field.
     */
    @NotNull private HashMap<String, ArrayList<EssValue>> m_dataFields;
    @Nullable private GeoJSONGeometry m_geometry;

    // Use this guy to store the converted field values
    @Nullable private ArrayList<EssField> m_stationReportDataList;
    @NotNull private String m_temperatureUnitDisplay;
    private long m_dataUpdatedTimestamp; // Last updated in milliseconds
    /**
     * Only the public constructor sets this and it is not written to the parcel, so a copy rebuilt
     * from a parcel holds 0.
     */
    private long m_stationDataLoadedTimestamp; // Our local copy when this station was loaded. Timestamp in milli seconds

    // Camera that is near this station that we would display
    @Nullable private Camera m_nearbyCamera;

    public StationReport () {
        m_name = "";
        m_stationIdentifier = "";
        m_location = new RwisLocation();
        m_topFields = new ArrayList<String>();
        m_alerts = new ArrayList<RwisAlert>();
        m_dataFields = new HashMap<String, ArrayList<EssValue>>();
        m_temperatureUnitDisplay = "";
        m_stationDataLoadedTimestamp = Calendar.getInstance().getTimeInMillis();
    }

    /*
      Piecing back together our class from a parcel
     */
    private StationReport(@NotNull Parcel parcel) {
        // These defaults are mostly replaced by the bundle reads below; the string reads keep ""
        // as their fallback.
        m_name = "";
        m_stationIdentifier = "";
        m_location = new RwisLocation();
        m_topFields = new ArrayList<String>();
        m_alerts = new ArrayList<RwisAlert>();
        m_dataFields = new HashMap<String, ArrayList<EssValue>>();
        m_temperatureUnitDisplay = "";

        // Passing this class's loader lets the bundle rebuild nested Parcelables such as the
        // location, alerts, geometry and camera; the bundle must be read before the raw map
        // because writeToParcel writes it first.
        Bundle fields = parcel.readBundle(StationReport.class.getClassLoader());
        m_stationId = fields.getInt(STATION_ID_KEY);
        m_name = fields.getString(STATION_NAME_KEY, "");
        m_stationIdentifier = fields.getString(STATION_IDENTIFIER_KEY, "");
        m_location = fields.getParcelable(STATION_LOCATION_KEY);
        m_lastUpdated = fields.getLong(STATION_LAST_UPDATED_KEY);
        m_topFields = fields.getStringArrayList(STATION_TOP_FIELDS_KEY);
        m_alerts = fields.getParcelableArrayList(STATION_ALERTS_KEY);
        m_geometry = fields.getParcelable(STATION_GEOMETRY_KEY);
        m_dataUpdatedTimestamp = fields.getLong(STATION_DATA_UPDATED_KEY, 0);
        m_stationReportDataList = fields.getParcelableArrayList(STATION_CONVERTED_DATA_FIELDS_KEY); // Already filtered data
        m_temperatureUnitDisplay = fields.getString(STATION_TEMPERATURE_UNIT_KEY, "");
        m_nearbyCamera = fields.getParcelable(STATION_NEARBY_CAMERA_KEY);

        // The raw data map follows the bundle: entry count, then key, list size and values per entry
        CrcLogger.LOG_ERROR(LOG_TAG, "Reconstructing our station report raw data fields into hash map");
        m_dataFields = new HashMap<String, ArrayList<EssValue>>();
        // Reads the entry count written by writeToParcel; a map written empty yields 0 and leaves
        // the map empty.
        int dataFieldsSize = parcel.readInt();
        for (int k = 0; k < dataFieldsSize; k++) {
            String key = parcel.readString();
            int essValueArraySize = parcel.readInt();
            // Presized to the stored count, which is exactly the number of values that follow for
            // this key.
            ArrayList<EssValue> essValueList = new ArrayList<EssValue>(essValueArraySize);
            for (int v = 0; v < essValueArraySize; v++) {
                // Mirrors writeParcelable in writeToParcel, which stores each value's class
                // together with its data.
                EssValue value = parcel.readParcelable(EssValue.class.getClassLoader());
                essValueList.add(value);
            }
            m_dataFields.put(key, essValueList);
        }
    }

    @JsonProperty(STATION_ID_KEY)
    public int getStationId() {
        return m_stationId;
    }

    public void setStationId(int stationId) {
        m_stationId = stationId;
    }

    @NotNull
    public String getName() {
        return m_name;
    }

    public void setName(@NotNull final String name) {
        m_name = name;
    }

    @NotNull
    public String getStationIdentifier() { return m_stationIdentifier; }

    public void setStationIdentifier(@NotNull String stationIdentifier) { m_stationIdentifier = stationIdentifier; }

    @NotNull
    public RwisLocation getLocation() {
        return m_location;
    }

    public void setLocation(@NotNull final RwisLocation location) {
        m_location = location;
    }

    public long getLastUpdated() {
        return m_lastUpdated;
    }

    public void setLastUpdated(long timestamp) { m_lastUpdated = timestamp; }

    @NotNull
    public ArrayList<String> getTopFields() {
        return m_topFields;
    }

    public void setTopFields(@NotNull final ArrayList<String> topFields) {
        m_topFields = topFields;
    }

    @NotNull
    public HashMap<String, ArrayList<EssValue>> getData() {
        return m_dataFields;
    }

    public void setData(@NotNull final HashMap<String, ArrayList<EssValue>> data) {
        m_dataFields = data;
    }

    @NotNull
    public ArrayList<RwisAlert> getAlerts() { return m_alerts; }

    public void setAlerts(@NotNull final ArrayList<RwisAlert> alerts) { m_alerts = alerts; }

    @JsonIgnore
    @Nullable
    public GeoJSONGeometry getGeometry() { return m_geometry; }

    /**
     * The stored geometry is whatever the factory builds from the TGGeometry, not the argument
     * itself.
     */
    public void setGeometry(@NotNull TGGeometry geometry) { m_geometry = GeoJSONGeometryFactory.createGeoJSONGeometryFromJSONObject(geometry); }

    @JsonProperty(STATION_DATA_UPDATED_KEY)
    public long getDataLastUpdatedTimestamp() { return m_dataUpdatedTimestamp; }

    public void setDataLastUpdatedTimestamp(final long lastUpdatedTimestamp) { m_dataUpdatedTimestamp = lastUpdatedTimestamp; }

    @JsonIgnore
    @Nullable
    public Camera getNearbyCamera() { return m_nearbyCamera; }

    /**
     * Accepts null, which clears the camera.
     */
    public void setNearbyCamera(Camera camera){
        CrcLogger.LOG_INFO(LOG_TAG, "Setting camera for station " + m_stationIdentifier);
        m_nearbyCamera = camera;
    }

    @JsonIgnore
    public void setTemperatureDisplay(@NotNull final String temperatureDisplay) { m_temperatureUnitDisplay = temperatureDisplay; }

    @JsonIgnore
    @Nullable
    public ArrayList<EssField> getStationReportDataList() { return m_stationReportDataList; }

    public void setStationReportDataList(@NotNull final ArrayList<EssField> data) { m_stationReportDataList = data; }

    /**
     * Assumes freezing unless a valid first air temperature value says otherwise; the raw metric
     * value is divided by 10 to get degrees Celsius. For example, raw "-25" gives -2.5 and returns
     * true, raw "15" gives 1.5 and returns false, and exactly 0 counts as freezing because the
     * test is strictly greater than 0. A null raw value is read as "0", and a non-numeric string
     * makes Double.valueOf throw NumberFormatException.
     */
    public boolean isStationBelowFreezing() {
        boolean isStationBelowFreezing = true;
        EssValue value = getAirTemperature();
        if (null != value && value.getValidValue()) {
            // The data is metric
            String temperature = value.getRawValue();
            if (null == temperature)
                temperature = "0";
            Double tempD = Double.valueOf(temperature);
            Double tempInCelsius = tempD / 10.0f;
            if (tempInCelsius > 0)
                isStationBelowFreezing = false;
        }
        return isStationBelowFreezing;
    }

    /**
     * Walks the display fields in the collection's order, so the resulting list follows that order
     * rather than the raw map's order. Fields with no raw data, or whose data fails hasValidData,
     * are logged and left out. For example, a raw map with only TEMP_AIR_TEMPERATURE, checked
     * against a collection of three display fields, yields at most one EssField. The list is
     * replaced as a whole, and the unit is set afterwards, so stationTemperature's fallback uses
     * the same collection's unit.
     */
    public void filterStationData(@NotNull final RwisDisplayFieldCollection rwisDisplayFieldCollection, @NotNull final RwisValueConverter valueConverter, @NotNull final Context context) {
        ArrayList<EssField> filteredDataFields = new ArrayList<EssField>();
        // Only look at the data that is in our field list for our display
        for (RwisDisplayField fieldDisplay : rwisDisplayFieldCollection.getAllModels()) {
            // Filter the incoming data at client level
            ArrayList<EssValue> values = m_dataFields.get(fieldDisplay.getFieldName());
            if (null != values) {
                EssField dataField = new EssField();
                dataField.setName(fieldDisplay.getFieldName());
                dataField.setFieldValues(values);

                if (dataField.hasValidData(fieldDisplay)) {
                    // Get the pretty name for the field
                    String displayName = fieldDisplay.getDisplayName();
                    dataField.setDisplayName(displayName);

                    // The converter receives the whole collection and the context, not just this
                    // field, to produce the display string.
                    String displayValue = valueConverter.convertValueForEssNtcipField(dataField, rwisDisplayFieldCollection, context);
                    dataField.setConvertedDisplayValue(displayValue);
                    filteredDataFields.add(dataField);
                } else {
                    CrcLogger.LOG_INFO(LOG_TAG, "Data field " + dataField.getName() + " does not have a valid value. Filtering it");
                }
            } else {
                CrcLogger.LOG_INFO(LOG_TAG, "Station " + getName() + " does not have a data field for " + fieldDisplay.getFieldName());
            }
        }

        // Keep the display array
        this.m_stationReportDataList = filteredDataFields;

        // Set the unit of the temperature
        setTemperatureDisplay(rwisDisplayFieldCollection.getTemperatureDisplayUnit());
    }

    /**
     * Returns the converted display string of TEMP_AIR_TEMPERATURE; when that field is absent or
     * has no converted value, it returns "--" followed by the unit, e.g. "--F" for a unit of "F",
     * or just "--" before any filtering.
     */
    @NotNull
    public String stationTemperature() {
        String temperature = null;

        EssField temperatureField = findFieldWithName("TEMP_AIR_TEMPERATURE");
        if (null != temperatureField)
            temperature = temperatureField.getConvertedDisplayValue();
        if (null == temperature) {
            temperature = "--" + m_temperatureUnitDisplay;
        }
        return temperature;
    }

    public boolean stationHasAlerts() {
        // True when at least one alert is present; the list is never null unless a setter or
        // parcel restore put null there.
        return m_alerts.size() != 0;
    }

    // Temperature is a valid value
    public boolean stationHasValidTemperatureData() {
        // Only the first value of the converted temperature field is checked for validity.
        boolean hasValidTemperature = false;
        EssValue value = getAirTemperature();
        if (null != value && value.getValidValue())
            hasValidTemperature = true;
        return hasValidTemperature;
    }

    public boolean stationHasData() {
        // False both before filtering and when filtering kept no field.
        boolean stationHasData = true;
        if (null == m_stationReportDataList || m_stationReportDataList.size() == 0)
            stationHasData = false;
        return stationHasData;
    }

    @Nullable
    private EssValue getAirTemperature() {
        // Takes index 0 directly, so a temperature field whose value list is empty throws
        // IndexOutOfBoundsException instead of returning null.
        EssValue atm = null;
        EssField temperatureField = findFieldWithName("TEMP_AIR_TEMPERATURE");
        if (null != temperatureField) {
            if (null != temperatureField.getFieldValues()) {
                atm = temperatureField.getFieldValues().get(0);
            }
        }
        return atm;
    }

    @Nullable
    public EssField findFieldWithName(@NotNull String fieldName) {
        // Linear search that stops at the first field whose name equals fieldName exactly and
        // case-sensitively; it returns null when nothing matches or the converted list is null.
        EssField temperatureField = null;
        if (null != m_stationReportDataList) {
            for (int i = 0; i < m_stationReportDataList.size() && null == temperatureField; i++) {
                EssField field = m_stationReportDataList.get(i);
                if (field.getName().equals(fieldName))
                    temperatureField = field;
            }
        }
        return temperatureField;
    }

    public boolean isFieldPartOfAlert(@NotNull final EssField essField) {
        // Scans every alert's trigger field names and stops at the first name equal to the field's
        // name; alerts whose name list is null are skipped.
        ArrayList<RwisAlert> alertFields = getAlerts();
        boolean isAlertField = false;
        for (int i = 0; i < alertFields.size() && !isAlertField; i++) {
            RwisAlert rwisAlert = alertFields.get(i);
            List<String> alertFieldNameList = rwisAlert.getFieldsThatTriggerAlert();
            if (null != alertFieldNameList) {
                for (int x = 0; x < alertFieldNameList.size() && !isAlertField; x++) {
                    String alertFieldName = alertFieldNameList.get(x);
                    if (alertFieldName.equals(essField.getName()))
                        isAlertField = true;
                }
            }
        }

        return isAlertField;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /*
      Go through the Map by hand after the bundle
     */
    @Override
    public void writeToParcel(@NotNull Parcel out, int flags) {
        // The capacity is only an initial size hint; the Bundle grows to hold all the entries put
        // below.
        Bundle fields = new Bundle(10);
        fields.putInt(STATION_ID_KEY, m_stationId);
        fields.putString(STATION_NAME_KEY, m_name);
        fields.putString(STATION_IDENTIFIER_KEY, m_stationIdentifier);
        fields.putParcelable(STATION_LOCATION_KEY, m_location);
        fields.putLong(STATION_LAST_UPDATED_KEY, m_lastUpdated);
        fields.putStringArrayList(STATION_TOP_FIELDS_KEY, m_topFields);
        fields.putParcelableArrayList(STATION_CONVERTED_DATA_FIELDS_KEY, m_stationReportDataList);
        fields.putParcelableArrayList(STATION_ALERTS_KEY, m_alerts);
        fields.putParcelable(STATION_GEOMETRY_KEY, m_geometry);
        fields.putLong(STATION_DATA_UPDATED_KEY, m_dataUpdatedTimestamp);
        fields.putString(STATION_TEMPERATURE_UNIT_KEY, m_temperatureUnitDisplay);
        fields.putParcelable(STATION_NEARBY_CAMERA_KEY, m_nearbyCamera);
        // The Bundle goes first, followed by the raw map; the parcel constructor reads in exactly
        // this order, so any change on one side must be made on the other.
        out.writeBundle(fields);

        // Now store the raw data
        out.writeInt(m_dataFields.size());
        for (Map.Entry<String, ArrayList<EssValue>> entry : m_dataFields.entrySet()) {
            // Store the key first
            out.writeString(entry.getKey());
            // Prepare the list to know what we get back
            ArrayList<EssValue> valueList = entry.getValue();
            // A null list under any key would throw here, so every map value is expected to be a
            // non-null list.
            int valueListSize = valueList.size();
            out.writeInt(valueListSize);
            for (int v = 0; v < valueListSize; v++) {
                // Write our parcelable interface directly in the stream
                out.writeParcelable(valueList.get(v), 0);
            }
        }
    }

    /**
     * Android uses this creator to rebuild instances from a parcel through the private
     * constructor, and newArray to allocate typed arrays.
     */
    public static final Parcelable.Creator<StationReport> CREATOR
            = new Parcelable.Creator<StationReport>() {
        public StationReport createFromParcel(@NotNull Parcel in) {
            return new StationReport(in);
        }

        public StationReport[] newArray(int size) {
            return new StationReport[size];
        }
    };
}
