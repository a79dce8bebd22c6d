/*
 * Holds one event report as mutable fields and carries it across Android component or process
 * boundaries by packing every field into a single Bundle. The public constructor fills every
 * @NotNull field with an empty string or a freshly built default object, while the agency
 * attribution and icon start as null. writeToParcel and the private Parcel constructor must stay
 * in step: each field is written and read under the same key constant. CREATOR is the entry point
 * Android uses to rebuild an instance, and nested values such as the location and headline phrase
 * are themselves Parcelable and travel inside the same Bundle.
 */
package crc.eventreportskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.apikit.json.TGLatLngRect;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data Model class for Event Report.
 *
 */
public class TGEventReport implements Parcelable {

    /**
     * Each key is used once when writing and once when reading; a key absent from the Bundle reads
     * back as "" for the id and editor identifier, 0 for priority and null for every object field.
     */
    private static final String EVENT_REPORT_ID_KEY = "id";
    private static final String SITUATION_UPDATE_KEY = "situationUpdateKey";
    private static final String EVENT_DESCRIPTION_KEY = "eventDescription";
    private static final String AGENCY_ATTRIBUTION_KEY = "agencyAttribution";
    private static final String EDITOR_IDENTIFIER_KEY = "editorIdentifier";
    private static final String ICON_KEY = "icon";
    private static final String HEADLINE_PHRASE_KEY = "headlinePhrase";
    private static final String PRIORITY_KEY = "priority";
    private static final String BOUNDS_KEY = "bounds";
    private static final String LOCATION_KEY = "location";
    private static final String UPDATE_TIME_KEY = "updateTime";
    private static final String BEGIN_TIME_KEY = "beginTime";

    /**
     * Android finds this field by name through reflection when unparcelling, so it must stay
     * public, static and named CREATOR even though nothing here refers to it.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TGEventReport> CREATOR = new Parcelable.Creator<TGEventReport>() {

        @Override
        public TGEventReport createFromParcel(@NotNull Parcel source) {
            return new TGEventReport(source);
        }

        @Override
        public TGEventReport[] newArray(int size) {
            return new TGEventReport[size];
        }
    };

    @NotNull
    private String m_id;

    @NotNull
    private TGSituationUpdateKey m_situationUpdateKey;

    @NotNull
    private TGEventDescription m_eventDescription;

    /**
     * Null by default, like m_icon; a null value is written as a null entry and read back as null.
     */
    @Nullable
    private TGAgencyAttribution m_agencyAttribution;

    @NotNull
    private String m_editorIdentifier;

    @Nullable
    private TGIconProperties m_icon;

    @NotNull
    private TGPhraseEnum m_headlinePhrase;

    /**
     * No range is enforced by the setter; the public constructor sets 5, but a Bundle lacking this
     * key would yield 0.
     */
    private int m_priority;

    @NotNull
    private TGLatLngRect m_bounds;

    @NotNull
    private TGLocationModel m_location;

    @NotNull
    private TGDateWithUTCOffset m_updateTime;

    @NotNull
    private TGDateWithUTCOffset m_beginTime;

    /**
     * Constructor for TGEventReport.
     */
    public TGEventReport() {
        // Empty strings and new default objects keep every @NotNull getter non-null for a freshly
        // built report; m_agencyAttribution and m_icon are not set here and stay null.
        m_id = "";
        m_situationUpdateKey = new TGSituationUpdateKey();
        m_eventDescription = new TGEventDescription();
        m_editorIdentifier = "";
        m_headlinePhrase = new TGPhraseEnum();
        m_priority = 5;
        m_bounds = new TGLatLngRect();
        m_location = new TGLocationModel();
        m_updateTime = new TGDateWithUTCOffset();
        m_beginTime = new TGDateWithUTCOffset();
    }

    /**
     * Constructor for TGEventReport.
     */
    private TGEventReport(@NotNull Parcel source) {
        // Passing this class's loader lets the Bundle find the CREATOR of nested Parcelable types
        // such as TGLocationModel and TGLatLngRect when their entries are read.
        Bundle bundle = source.readBundle(TGEventReport.class.getClassLoader());

        // The two-argument getString returns "" both when the key is missing and when null was
        // stored, so m_id stays non-null.
        m_id = bundle.getString(EVENT_REPORT_ID_KEY, "");
        // getParcelable returns an instance rebuilt through that type's CREATOR, or null when the
        // key holds nothing; none of the public constructor's defaults are applied on this path.
        m_situationUpdateKey = bundle.getParcelable(SITUATION_UPDATE_KEY);
        m_eventDescription = bundle.getParcelable(EVENT_DESCRIPTION_KEY);
        m_agencyAttribution = bundle.getParcelable(AGENCY_ATTRIBUTION_KEY);
        m_editorIdentifier = bundle.getString(EDITOR_IDENTIFIER_KEY, "");
        m_icon = bundle.getParcelable(ICON_KEY);
        m_headlinePhrase = bundle.getParcelable(HEADLINE_PHRASE_KEY);
        // getInt yields 0 for a missing key, not the 5 set by the public constructor;
        // writeToParcel always stores this key, so a round trip keeps the written value.
        m_priority = bundle.getInt(PRIORITY_KEY);
        m_bounds = bundle.getParcelable(BOUNDS_KEY);
        m_location = bundle.getParcelable(LOCATION_KEY);
        m_updateTime = bundle.getParcelable(UPDATE_TIME_KEY);
        m_beginTime = bundle.getParcelable(BEGIN_TIME_KEY);
    }

    /**
     * This is a unique identifier for any given Event.
     *
     * @return  reportId
     *
     */
    @NotNull
    public String getId() {
        return m_id;
    }

    public void setId(@NotNull String reportId) {
        m_id = reportId;
    }

    @NotNull
    public TGSituationUpdateKey getSituationUpdateKey() {
        return m_situationUpdateKey;
    }

    public void setSituationUpdateKey(@NotNull TGSituationUpdateKey situationUpdateKey) {
        m_situationUpdateKey = situationUpdateKey;
    }

    @NotNull
    public TGEventDescription getEventDescription() {
        return m_eventDescription;
    }

    public void setEventDescription(@NotNull TGEventDescription eventDescription) {
        m_eventDescription = eventDescription;
    }

    @Nullable
    public TGAgencyAttribution getAgencyAttribution() {
        return m_agencyAttribution;
    }

    public void setAgencyAttribution(@Nullable TGAgencyAttribution agencyAttribution) {
        m_agencyAttribution = agencyAttribution;
    }

    @NotNull
    public String getEditorIdentifier() {
        return m_editorIdentifier;
    }

    public void setEditorIdentifier(@NotNull String editorIdentifier) {
        m_editorIdentifier = editorIdentifier;
    }

    @Nullable
    public TGIconProperties getIcon() {
        return m_icon;
    }

    public void setIcon(@Nullable TGIconProperties icon) {
        m_icon = icon;
    }

    @NotNull
    public TGPhraseEnum getHeadlinePhrase() {
        return m_headlinePhrase;
    }

    public void setHeadlinePhrase(@NotNull TGPhraseEnum headlinePhrase) {
        m_headlinePhrase = headlinePhrase;
    }

    /**
     * Priority of the event; defaults to 5.
     *
     */
    public int getPriority() {
        return m_priority;
    }

    public void setPriority(int priority) {
        m_priority = priority;
    }

    /**
     * Bounding box for the event
     *
     */
    @NotNull
    public TGLatLngRect getBounds() {
        return m_bounds;
    }

    public void setBounds(@NotNull TGLatLngRect bounds) {
        m_bounds = bounds;
    }

    @NotNull
    public TGLocationModel getLocation() {
        // Returns the held object itself, so changes made on it alter this report's location
        // directly.
        return m_location;
    }

    public void setLocation(@NotNull TGLocationModel location) {
        m_location = location;
    }

    @NotNull
    public TGDateWithUTCOffset getUpdateTime() {
        return m_updateTime;
    }

    public void setUpdateTime(@NotNull TGDateWithUTCOffset updateTime) {
        m_updateTime = updateTime;
    }

    @NotNull
    public TGDateWithUTCOffset getBeginTime() {
        return m_beginTime;
    }

    /**
     * When the event began.
     *
     * @param beginTime the begin time of the event
     */
    public void setBeginTime(@NotNull TGDateWithUTCOffset beginTime) {
        m_beginTime = beginTime;
    }

    @Override
    public int describeContents() {
        // 0 means none of the written contents includes a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Capacity 12 matches the twelve put calls below, one per field; adding a field means
        // adding a key, a put here and a matching get in the Parcel constructor.
        Bundle bundle = new Bundle(12);
        bundle.putString(EVENT_REPORT_ID_KEY, m_id);
        bundle.putParcelable(SITUATION_UPDATE_KEY, m_situationUpdateKey);
        bundle.putParcelable(EVENT_DESCRIPTION_KEY, m_eventDescription);
        bundle.putParcelable(AGENCY_ATTRIBUTION_KEY, m_agencyAttribution);
        bundle.putString(EDITOR_IDENTIFIER_KEY, m_editorIdentifier);
        bundle.putParcelable(ICON_KEY, m_icon);
        bundle.putParcelable(HEADLINE_PHRASE_KEY, m_headlinePhrase);
        bundle.putInt(PRIORITY_KEY, m_priority);
        bundle.putParcelable(BOUNDS_KEY, m_bounds);
        bundle.putParcelable(LOCATION_KEY, m_location);
        bundle.putParcelable(UPDATE_TIME_KEY, m_updateTime);
        bundle.putParcelable(BEGIN_TIME_KEY, m_beginTime);

        // The whole report goes into the parcel as one Bundle, so the read side needs a single
        // readBundle call and the order of the puts does not matter.
        dest.writeBundle(bundle);
    }
}
