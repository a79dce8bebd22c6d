/*
 * Builds the HTML for an event report description. It loads a template from the assets, strips
 * configured phrases from the full description, and fills the template with the cleaned text and
 * an attribution line. The attribution line joins an optional agency icon, a "Last updated" phrase
 * and an agency name or link, each switched by boolean resources, with URLs and names
 * HTML-escaped. getStringForDate phrases the update time relative to midnight in the configured
 * origin timezone. If the template cannot be read, the result is null.
 */
package crc.carsapp.util;

import android.content.Context;
import android.text.TextUtils;

import crc.apikit.CrcLogger;
import crc.apikit.InputStreamHelper;
import crc.carsapp.R;
import crc.eventreportskit.models.EventReport;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventReportHTMLHelper {

    //region Variable Declarations
    private static final String LOG_TAG = "EventReportHTMLHelper";
    /**
     * Equals 86,400,000, which still fits in int arithmetic before it is widened to long.
     */
    private static final long MILLS_PER_DAY = 1000 * 60 * 60 * 24;
    //endregion

    //region Public Methods
    @Nullable
    public static String buildHTMLForEventReportDescription(
            @NotNull Context context, @NotNull EventReport eventReport) {

        // Stays null when the template read throws IOException.
        String htmlString = null;

        try {
            InputStream inputStream = context.getAssets().open("eventGalleryDescription.html");

            String template = InputStreamHelper.getStringFromInputStream(inputStream);

            // Remove strings listed in the suppressed_description_strings resource

            String descriptionFull = eventReport.getDescriptionFull();

            // The entries are removed one after another, in array order.
            String[] suppressedStatements = context.getResources()
                    .getStringArray(R.array.suppressed_description_strings);
            for (String statement : suppressedStatements) {
                // Pattern.quote makes each entry match literally, so "(see map)" is removed as
                // plain text rather than read as a regex group.
                statement = Pattern.quote(statement);
                descriptionFull = descriptionFull.replaceAll(statement, "");
            }

            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognize.
            String originTimezoneAsString = context.getString(R.string.events_origintimezone);
            boolean hideTimestamp = context.getResources().getBoolean(R.bool.events_hidetimestamp);
            boolean hideAgencyAttribution = context.getResources().getBoolean(R.bool.events_hideagencyattribution);

            // The template supplies two %s slots, filled with the description first and then the
            // attribution. Any other % in the template must be written %%. The description is
            // inserted without HTML escaping.
            htmlString = String.format(
                    template,
                    descriptionFull,
                    getAttributionHTMLForEventReport(eventReport, originTimezoneAsString, hideTimestamp, hideAgencyAttribution)
            );
        } catch (IOException e) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Error reading event description template" + e);
        }
        return htmlString;
    }
    //endregion

    //region Private Methods
    @NotNull
    private static String getAttributionHTMLForEventReport(@NotNull EventReport eventReport,
            String originTimezoneAsString, boolean hideTimestamp, boolean hideAgencyAttribution) {

        // With every part shown, the result looks like " <img src=\"…\">  Last updated today at
        // 09:05 AM PST  by  <a href=\"…\">Name</a>".
        StringBuilder sb = new StringBuilder();

        if (!hideAgencyAttribution){
            String agencyIconURL = eventReport.getAgencyIconURL();
            // A null or empty icon URL adds no image tag.
            if (agencyIconURL != null && agencyIconURL.length() > 0) {
                sb.append(" <img src=\"").append(TextUtils.htmlEncode(agencyIconURL)).append("\"> ");
            }
        }

        if (!hideTimestamp){
            sb.append(" Last updated ").append(getStringForDate(eventReport.getLastUpdatedTimestamp(), originTimezoneAsString)).append(" ");
        }

        if (!hideAgencyAttribution){
            String agencyName = eventReport.getAgencyName();

            // " by " is added only when a name exists; the name becomes a link only when an agency
            // URL is present as well.
            if (agencyName != null && agencyName.length() > 0) {
                sb.append(" by ");

                String agencyURL = eventReport.getAgencyURL();
                if (agencyURL != null && agencyURL.length() > 0) {
                    sb.append(" <a href=\"").append(TextUtils.htmlEncode(agencyURL)).append("\">").append(TextUtils.htmlEncode(agencyName)).append("</a>");
                } else {
                    sb.append(TextUtils.htmlEncode(agencyName));
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returns a string in the following format:
     * today at 12:30 PM PST
     * yesterday, at 06:30 AM PST
     * on June 21
     */
    @NotNull
    public static String getStringForDate(long lastUpdatedTimestamp, String originTimezoneAsString){
        // This method builds the strings to display when an event was updated. Dates are
        // build relative to the midnight in the event timezone.

        // Build the midnight calendar
        Calendar originCalendar = new GregorianCalendar();
        TimeZone originTimeZone = TimeZone.getTimeZone(originTimezoneAsString);
        originCalendar.setTimeZone(originTimeZone);
        // The calendar starts at the current time, so zeroing these fields gives today's midnight
        // in the origin zone.
        originCalendar.set(Calendar.HOUR_OF_DAY, 0);
        originCalendar.set(Calendar.MINUTE, 0);
        originCalendar.set(Calendar.SECOND, 0);
        originCalendar.set(Calendar.MILLISECOND, 0);
        long lastMidnightTimestamp = originCalendar.getTime().getTime();

        // Convert the timestamp to the origin timezone
        originCalendar.setTimeInMillis(lastUpdatedTimestamp);
        Date convertedLastUpdatedDate = originCalendar.getTime();
        // The daylight flag is taken at the update's instant, so a summer update is labelled PDT
        // and a winter one PST, for example.
        String timezoneAsString = originCalendar.getTimeZone().getDisplayName(originTimeZone.inDaylightTime(convertedLastUpdatedDate), TimeZone.SHORT, Locale.US);

        String result;
        // If updated today
        if (lastUpdatedTimestamp > lastMidnightTimestamp){
            result = "today at ";
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
            dateFormat.setTimeZone(originTimeZone);
            result += dateFormat.format(convertedLastUpdatedDate);
            result += " ";
            result += timezoneAsString;
        }
        // If updated yesterday
        else if ((lastMidnightTimestamp - lastUpdatedTimestamp) < MILLS_PER_DAY){
            result = "yesterday, at ";
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
            dateFormat.setTimeZone(originTimeZone);
            result += dateFormat.format(convertedLastUpdatedDate);
            result += " ";
            result += timezoneAsString;
        } else {
            result = "on ";
            // Older updates show the month and day only, such as "on June 21", with no year or
            // time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd", Locale.US);
            dateFormat.setTimeZone(originTimeZone);
            result += dateFormat.format(convertedLastUpdatedDate);
        }

        return result;
    }
    //endregion

}
