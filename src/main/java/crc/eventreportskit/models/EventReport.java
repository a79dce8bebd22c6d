package crc.eventreportskit.models;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.SortUtils;
import crc.eventreportskit.EventReportsController;
import crc.eventreportskit.models.json.TGEventReport;
import crc.eventreportskit.models.json.TGIconProperties;
import crc.eventreportskit.models.json.TGLinkDirectionEnum;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an Event Report including its location, description, etc.
 */
public class EventReport extends Fetchable implements Parcelable, Comparable<EventReport> {

    public final static int DEFAULT_EVENT_PRIORITY = 5;
    private final static String TG_EVENT_REPORT_KEY = "tgEventReport";
    private final static String EVENT_MAP_FEATURE_KEY = "eventMapFeature";

    @NotNull
    private TGEventReport m_tgEventReport;

    @Nullable
    private EventMapFeature m_eventMapFeature;

    /**
     * Holds only the id until a fetch replaces the whole report through processJSONResponse.
     */
    public EventReport(@NotNull String id) {
        m_tgEventReport = new TGEventReport();
        m_tgEventReport.setId(id);
    }

    /**
     * The given object is stored by reference, so later changes to it show through this report.
     */
    public EventReport(@NotNull TGEventReport tgEventReport) {
        updateWithTGEventReport(tgEventReport);
    }

    @NotNull
    public String getId() {
        return m_tgEventReport.getId();
    }

    @Nullable
    public String getDescriptionHeader() {
        return m_tgEventReport.getEventDescription().getDescriptionHeader();
    }

    @NotNull
    public String getDescriptionFull() {
        return m_tgEventReport.getEventDescription().getDescriptionFull();
    }

    @Nullable
    public String getIconName() {
        String iconName = null;
        final TGIconProperties iconProperties = m_tgEventReport.getIcon();
        if (iconProperties != null) {
            iconName = iconProperties.getImage();
        }
        return iconName;
    }

    @Nullable
    public String getAgencyName() {
        String name = null;
        if (m_tgEventReport.getAgencyAttribution() != null) {
            name = m_tgEventReport.getAgencyAttribution().getAgencyName();
        }
        return name;
    }

    @Nullable
    public String getAgencyIconURL() {
        String iconURL = null;
        if (m_tgEventReport.getAgencyAttribution() != null) {
            iconURL = m_tgEventReport.getAgencyAttribution().getAgencyIconURL();
        }
        return iconURL;
    }

    @Nullable
    public String getAgencyURL() {
        String url = null;
        if (m_tgEventReport.getAgencyAttribution() != null) {
            url = m_tgEventReport.getAgencyAttribution().getAgencyURL();
        }
        return url;
    }

    public long getLastUpdatedTimestamp() {
        return m_tgEventReport.getUpdateTime().getTime();
    }

    public long getUtcOffset() {
        return m_tgEventReport.getUpdateTime().getUtcOffset();
    }

    public int getPriority() {
        return m_tgEventReport.getPriority();
    }

    @Nullable
    public String getRouteDesignator() {
        return m_tgEventReport.getLocation().getRouteDesignator();
    }

    /**
     * A short text for referencing the event, taken from the event description.
     *
     * @return The tell-me text of the event description, or null.
     */
    @Nullable
    public String getTellMeText() {
        return m_tgEventReport.getEventDescription().getTellMeText();
    }

    /**
     * Reports without a primary point report 0. Within one route designator, compareTo then orders
     * them as if they sat at reference 0.
     */
    public double getPrimaryPointLinearReference() {
        double reference = 0;
        if (m_tgEventReport.getLocation().getPrimaryPoint() != null) {
            reference = m_tgEventReport.getLocation().getPrimaryPoint().getLinearReference();
        }
        return reference;
    }

    /**
     * This method uses the link direction and the route designator of the
     * event to figure out the actual directionality for display purposes.
     *
     * @param abbreviateText Set this to true to use shortened text for the return value.
     * @return The display name of the link direction will be returned if it contains something
     * other than the generic POSITIVE_DIRECTION or NEGATIVE_DIRECTION values, both directions
     * and non-directional values excepted. If the link value is POSITIVE_DIRECTION or NEGATIVE_DIRECTION,
     * the route designator will be checked for an even or odd number and this will determine if
     * you get "East Bound", "West Bound", "North Bound" or "South Bound".
     */
    @NotNull
    public String getLinkDirection(boolean abbreviateText) {
        // A null link direction yields an empty string rather than any direction text.
        final String linkDirection = m_tgEventReport.getLocation().getLinkDirection();
        String directionAsString = "";

        if (linkDirection != null) {

            final TGLinkDirectionEnum linkDirectionEnum = TGLinkDirectionEnum.getLinkDirectionEnumByName(linkDirection);
            // The parity of this number picks the compass axis below. Designators with no digits
            // give 0, which counts as even.
            final int routeNumber = extractRouteNumber();

            switch (linkDirectionEnum) {
                case BOTH_DIRECTIONS:
                    if (abbreviateText) {
                        directionAsString = "Both Directions";
                    } else {
                        directionAsString = "In Both Directions";
                    }
                    break;

                case NOT_DIRECTIONAL:
                    // Assign empty string.
                    break;

                case POSITIVE_DIRECTION:
                    // Even route numbers map to east/west and odd ones to north/south. For
                    // example, "I-80" gives 80, so this branch returns "EB" or "East Bound".
                    // "I-95" gives 95 and returns "NB" or "North Bound".
                    if (routeNumber % 2 == 0) {
                        if (abbreviateText) {
                            directionAsString = "EB";
                        } else {
                            directionAsString = "East Bound";
                        }
                    } else {
                        if (abbreviateText) {
                            directionAsString = "NB";
                        } else {
                            directionAsString = "North Bound";
                        }
                    }
                    break;

                case NEGATIVE_DIRECTION:
                    // Mirrors the positive branch: even routes give west, odd routes give south.
                    if (routeNumber % 2 == 0) {
                        if (abbreviateText) {
                            directionAsString = "WB";
                        } else {
                            directionAsString = "West Bound";
                        }
                    } else {
                        if (abbreviateText) {
                            directionAsString = "SB";
                        } else {
                            directionAsString = "South Bound";
                        }
                    }
                    break;

                default:
                    // Any other enum value uses its display name whether or not abbreviateText is
                    // set.
                    directionAsString = linkDirectionEnum.getDisplayName();
                    break;
            }
        }
        return directionAsString;
    }

    @Nullable
    public EventMapFeature getEventMapFeature() {
        return m_eventMapFeature;
    }

    public void setEventMapFeature(@Nullable EventMapFeature eventMapFeature) {
        m_eventMapFeature = eventMapFeature;
    }

    /**
     * This is the method that is called by default when calling Collections.sort on a list of event reports.
     */
    @Override
    public int compareTo(@NotNull EventReport otherReport) {
        // Orders by route designator first. Only reports on an equal designator fall through to
        // the linear reference along the route.
        int comparison = SortUtils.routeDesignatorComparison(this.getRouteDesignator(), otherReport.getRouteDesignator());
        if (comparison == 0) {
            comparison = SortUtils.linearReferenceComparator(this.getPrimaryPointLinearReference(), otherReport.getPrimaryPointLinearReference());
        }
        return comparison;
    }

    /**
     * Android looks this field up by the name CREATOR when unparcelling, so it must keep that name
     * and stay public static.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<EventReport> CREATOR = new Parcelable.Creator<EventReport>() {
        public EventReport createFromParcel(@NotNull Parcel in) {
            return new EventReport(in);
        }

        public EventReport[] newArray(int size) {
            return new EventReport[size];
        }
    };

    @Override
    @Nullable
    public String getURL(@NotNull Context context) {
        // Uri.encode escapes every character outside the unreserved set, including '/'. An id such
        // as "a b/c" becomes "a%20b%2Fc" and stays one path segment.
        return EventReportsController.getSharedInstance().getURL() + "/eventReports/" + Uri.encode(this.getId());
    }

    @Override
    public void fetch(@NotNull Context context) {
        fetch(context, TGEventReport.class);
    }

    @Override
    public void fetch(@NotNull Context context, @Nullable Map<String, String> params) {
        fetch(context, TGEventReport.class, params);
    }

    @Nullable
    @Override
    public Object processJSONResponse(@NotNull ApiResponseWrapper response) {
        // A failed request leaves the current report untouched and logs nothing.
        if (response.wasRequestSuccessful()) {
            Object responseObject = response.getFirstInstance();
            // Only a TGEventReport replaces the wrapped report. The instanceof test is already
            // false for null. The attached event map feature is never touched here.
            if ((responseObject != null) && (responseObject instanceof TGEventReport)) {
                final TGEventReport tgEventReport = (TGEventReport) responseObject;
                updateWithTGEventReport(tgEventReport);
                return tgEventReport;
            } else {
                CrcLogger.LOG_ERROR("EventReport", "Error processing JSON Response. Response is not a TGEventReport instance.");
            }
        }

        // Null when nothing was read, so listeners can tell a failed fetch from a read report.
        return null;
    }

    private void updateWithTGEventReport(@NotNull TGEventReport tgEventReport) {
        m_tgEventReport = tgEventReport;
    }

    private EventReport(@NotNull Parcel parcel) {
        // The class loader is needed so the bundle can rebuild the TGEventReport and
        // EventMapFeature values it holds.
        Bundle bundle = parcel.readBundle(EventReport.class.getClassLoader());
        // These keys must match the ones used in writeToParcel, or the fields come back null.
        m_tgEventReport = bundle.getParcelable(TG_EVENT_REPORT_KEY);
        m_eventMapFeature = bundle.getParcelable(EVENT_MAP_FEATURE_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        // Writing both fields into one Bundle keeps the reader keyed by name rather than by write
        // order. A null map feature is stored and read back as null.
        Bundle bundle = new Bundle(2);
        bundle.putParcelable(TG_EVENT_REPORT_KEY, m_tgEventReport);
        bundle.putParcelable(EVENT_MAP_FEATURE_KEY, m_eventMapFeature);
        parcel.writeBundle(bundle);
    }

    /**
     * Extracts the route number from the route designator. As in Route 26, County Route 17, etc.
     *
     * @return An integer representing the route number for the route designator.
     * 0 will be returned if a route number cannot be found.
     */
    private int extractRouteNumber() {
        int numericId = 0;

        final String routeDesignator = getRouteDesignator();
        if (routeDesignator != null) {
            // Matches every run of digits. Letters such as the A in "26A" are dropped.
            Pattern pattern = Pattern.compile("[0-9]+");
            Matcher matcher = pattern.matcher(routeDesignator);

            // May end up with something that looks like 1A, 2B, 3B etc. however we only really care about the 0-9 part.
            // If there are many numbers, keep the last one.
            while (matcher.find()) {
                // Each match overwrites the previous one, so "26A" gives 26 and "US 1 Bus 9" gives
                // 9.
                numericId = Integer.parseInt(matcher.group());
            }
        }
        return numericId;
    }
}
