package crc.carsapp.modules.rwis.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An alert made of a title, the names of the fields that trigger it, and two display flags.
 */
public class RwisAlert implements Parcelable {
    private static final String RWIS_ALERT_TITLE_KEY = "title";
    private static final String RWIS_ALERT_FIELDS_KEY = "fieldsThatTriggerAlert";
    private static final String RWIS_ALERT_SHOW_ALERT_CIRCLE_KEY = "showingAlertCircle";
    private static final String RWIS_ALERT_SHOW_ROAD_SEGMENTS_KEY = "showingRoadSegments";

    private @Nullable String m_title;
    private @Nullable ArrayList<String> m_fieldsThatTriggerAlert;
    private boolean m_showingAlertCircle;
    private boolean m_showingRoadSegments;

    public RwisAlert() {

    }

    //region Getters/Setters
    /**
     * Gets the RwisAlert title
     * @return the RwisAlert title
     */
    public @Nullable String getTitle(){
        return m_title;
    }

    /**
     * Sets the RwisAlert title
     * @param title title of RwisAlert
     */
    public void setTitle(@Nullable String title) {
        m_title = title;
    }

    /**
     * Gets the fields that trigger the RwisAlert
     * @return the list of fields that trigger the RwisAlert
     */
    public @Nullable List<String> getFieldsThatTriggerAlert() {
        // Returns the stored list itself, not a copy, so changes the caller makes affect this
        // alert.
        return m_fieldsThatTriggerAlert;
    }

    /**
     * Sets the fields that trigger the RwisAlert
     * @param fieldsThatTriggerAlert fields that trigger the RwisAlert
     */
    public void setFieldsThatTriggerAlert(@Nullable ArrayList<String> fieldsThatTriggerAlert) {
        // The list is kept as passed. It has to be an ArrayList so writeToParcel can store it with
        // putStringArrayList.
        m_fieldsThatTriggerAlert = fieldsThatTriggerAlert;
    }

    /**
     * Gets if the alert is showing an alert circle
     * @return whether the alert is showing an alert circle
     */
    public boolean getShowingAlertCircle() {
        return m_showingAlertCircle;
    }

    /**
     * Sets if the alert is showing an alert circle
     * @param showingAlertCircle whether the alert is showing an alert circle
     */
    public void setShowingAlertCircle(boolean showingAlertCircle) {
        m_showingAlertCircle = showingAlertCircle;
    }

    /**
     * Gets if the alert is showing road segments
     * @return whether the alert is showing road segments
     */
    public boolean getShowingRoadSegments() {
        return m_showingRoadSegments;
    }

    /**
     * Sets if the alert is showing road segments
     * @param showingRoadSegments whether the alert is showing road segments
     */
    public void setShowingRoadSegments(boolean showingRoadSegments) {
        m_showingRoadSegments = showingRoadSegments;
    }
    //endregion

    //region Parcelable Implementation
    private RwisAlert(@NotNull Parcel in) {
        // A null title comes back as an empty string, because getString with a default also
        // replaces a stored null. A missing or null field list stays null, and missing flags read
        // as false.
        Bundle bundle = in.readBundle(RwisAlert.class.getClassLoader());
        m_title = bundle.getString(RWIS_ALERT_TITLE_KEY, "");
        m_fieldsThatTriggerAlert = bundle.getStringArrayList(RWIS_ALERT_FIELDS_KEY);
        m_showingAlertCircle = bundle.getBoolean(RWIS_ALERT_SHOW_ALERT_CIRCLE_KEY, false);
        m_showingRoadSegments = bundle.getBoolean(RWIS_ALERT_SHOW_ROAD_SEGMENTS_KEY, false);
    }

    public static final Creator<RwisAlert> CREATOR = new Creator<RwisAlert>() {
        @Override
        public RwisAlert createFromParcel(@NotNull Parcel in) {
            return new RwisAlert(in);
        }

        @Override
        public RwisAlert[] newArray(int size) {
            return new RwisAlert[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Keys must match those read in the Parcel constructor. A null list is written as null and
        // read back as null.
        Bundle bundle = new Bundle(4);
        bundle.putString(RWIS_ALERT_TITLE_KEY, m_title);
        bundle.putStringArrayList(RWIS_ALERT_FIELDS_KEY, m_fieldsThatTriggerAlert);
        bundle.putBoolean(RWIS_ALERT_SHOW_ALERT_CIRCLE_KEY, m_showingAlertCircle);
        bundle.putBoolean(RWIS_ALERT_SHOW_ROAD_SEGMENTS_KEY, m_showingRoadSegments);
        dest.writeBundle(bundle);
    }
    //endregion
}
