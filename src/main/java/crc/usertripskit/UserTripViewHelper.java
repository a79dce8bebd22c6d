/*
 * Static helpers that turn trip data into display values: waypoint positions into letters and
 * lettered icon bitmaps, addresses into short names and trip titles, coordinates into waypoints by
 * reverse geocoding, and seconds, meters and milliseconds into duration, distance and clock
 * strings. The methods share no state; getWaypointIconForPosition builds on letterForWaypoint, and
 * tripNameFromWaypoints builds on shortAddress. Times of day are handled as seconds or
 * milliseconds from the device's local midnight, using the default Calendar.
 */
package crc.usertripskit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import crc.apikit.CrcLogger;
import crc.usertripskit.models.Waypoint;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserTripViewHelper {

    private static final String LOG_TAG = "UserTripViewHelper";

    public static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static final double METERS_PER_MILE = 1609.34;

    /**
     * Get the corresponding letter for the given waypointPosition.
     * Valid values are 0-25. 0 corresponds to A. Later in the method we'll take the corresponding
     * letter from the ALPHABET string.
     */
    public static String letterForWaypoint( int waypointPosition ) {
        String letter = "";
        // Positions of 26 or more are logged and give the empty string; for example, 2 gives "C".
        if (waypointPosition >= ALPHABET.length()) {
            CrcLogger.LOG_ERROR(LOG_TAG,"Waypoint position greater than 26. This is not supported");
        } else {
            letter = ALPHABET.substring(waypointPosition, waypointPosition + 1);
        }
        return letter;
    }

    public static Bitmap getWaypointIconForPosition(int position, boolean isEndWaypoint, @NotNull Context context ) {
        String resourceName;
        if ( isEndWaypoint ) {
            resourceName = "end_waypoint_icon_";
        } else {
            resourceName = "waypoint_icon_";
        }
        // The lowercase letter completes a drawable name, so position 1 with isEndWaypoint true
        // gives "end_waypoint_icon_b". An out-of-range position leaves the name as just the
        // prefix.
        String letter = UserTripViewHelper.letterForWaypoint(position).toLowerCase(Locale.US);
        resourceName += letter;
        Bitmap icon;
        try {
            Class res = R.drawable.class;
            // The drawable id is read by reflection from the static field of R.drawable with that
            // name, and getInt(null) works because the field is static. A name with no field
            // throws NoSuchFieldException, which is caught below.
            Field field = res.getField(resourceName);
            int drawableId = field.getInt(null);
            icon = BitmapFactory.decodeResource(context.getResources(), drawableId);
        } catch ( Exception e ) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Failure to get drawable id for icon " + position + ". Resource name is " + resourceName
                    + ". Reason is " + e);
            // Any failure in the lookup falls back to the generic unlettered icon of the same
            // kind.
            if (isEndWaypoint) {
                icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.end_waypoint_icon);
            } else {
                icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.waypoint_icon);
            }
        }
        return icon;
    }

    @NotNull
    public static String shortAddress(@NotNull String fullAddress) {
        // Trimming first removes trailing line breaks, so they do not become a trailing comma. The
        // remaining line breaks are then treated as separators, just like commas.
        String strippedString = fullAddress.trim();
        strippedString = strippedString.replaceAll("[\n\r]",",");
        int pos = strippedString.indexOf(",");
        String shortAddress;
        // Only the text before the first separator is kept, so the two lines "12 Main St" and
        // "Denver, CO" give "12 Main St". With no comma, or a comma at index 0, the whole trimmed
        // string is returned.
        if ( pos > 0 ) {
            shortAddress = strippedString.substring(0,pos);
        } else {
            shortAddress = strippedString;
        }
        return shortAddress;
    }

    /**
     * Form the name from the address of the first and last Waypoint
     */
    @NotNull
    public static String tripNameFromWaypoints(@Nullable ArrayList<Waypoint> waypoints, @NotNull Context context) {
        String title;
        // A title needs both ends, so a null list or fewer than two waypoints gives the default
        // trip name. Middle waypoints are ignored, giving a title such as "12 Main St to 40 Oak
        // Ave".
        if (waypoints != null && waypoints.size() > 1) {
            String start = shortAddress(waypoints.get(0).getAddress());
            String end = shortAddress(waypoints.get(waypoints.size() - 1).getAddress());
            title = start + " to " + end;
        } else {
            title = context.getString(R.string.your511_edit_trip_default_trip_name);
        }
        return title;
    }

    /**
     * Note that this is a synchronous operation and should NOT be called directly on the UI thread
     */
    @Nullable
    public static Waypoint waypointFromCoordinate(LatLng latLng, @NotNull Context context) {
        Geocoder gcd = new Geocoder(context, Locale.ENGLISH);
        Waypoint waypoint = null;
        try {
            // Asks for at most one result, and Geocoder blocks on this call. An IOException, such
            // as no network or no geocoding service, is printed and leaves the result null.
            List<Address> addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);
                waypoint = new Waypoint();
                waypoint.setCoordinate(latLng);
                // The waypoint is marked major and keeps the given coordinate rather than the
                // Address's own position.
                waypoint.setMajor(true);
                StringBuilder fullAddress = new StringBuilder();
                // Joins every address line with ", ". getMaxAddressLineIndex is -1 when there are
                // no lines, so the loop is skipped and the address is empty.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    fullAddress.append(returnedAddress.getAddressLine(i));
                    if (i < returnedAddress.getMaxAddressLineIndex()) {
                        fullAddress.append(", ");
                    }
                }

                waypoint.setAddress(fullAddress.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return waypoint;
    }

    @NotNull
    public static String intervalToLocalizedDuration(double interval, @NotNull Context context) {
        String localizedDuration = "";
        // The interval is in seconds and is truncated. For example, 90061 gives days 1, hours
        // (90061-86400)/3600 = 1 and minutes 1501 % 60 = 1, so "1 day, 1 hour, 1 minute". Seconds
        // are dropped, so anything under 60 gives an empty string.
        int time = (int)interval;
        int days = time / (60 * 60 * 24);
        int hours = (time - (days * 60 * 60 * 24)) / (60 * 60);
        int minutes = (time / 60) % 60;

        if ( days > 0 ) {
            String daysString;
            if (days == 1) {
                daysString = context.getString(R.string.day_time_unit);
            } else {
                daysString = context.getString(R.string.days_time_unit);
            }
            localizedDuration = days + " " + daysString;
        }

        if ( hours > 0 ) {
            String hoursString;
            if ( hours == 1 ) {
                hoursString = context.getString(R.string.hour_time_unit);
            } else {
                hoursString = context.getString(R.string.hours_time_unit);
            }

            // A separator is added only after an earlier unit was written, so zero-valued units
            // are skipped without stray commas; 3600 gives just "1 hour".
            if (localizedDuration.length() > 0) {
                localizedDuration += ", ";
            }
            localizedDuration += hours + " " + hoursString;
        }

        if ( minutes > 0 ) {
            String minutesString;
            if ( minutes == 1) {
                minutesString = context.getString(R.string.minute_time_unit);
            } else {
                minutesString = context.getString(R.string.minutes_time_unit);
            }
            if (localizedDuration.length() > 0 ) {
                localizedDuration += ", ";
            }
            localizedDuration += minutes + " " + minutesString;
        }
        return localizedDuration;
    }

    @NotNull
    public static String distanceInMetersToLocalizedDistance(double distanceInMeters, @NotNull Context context) {
        // Meters become miles shown with at most one decimal, in the default locale's format. For
        // example, 16093.4 gives "10" and 2414.01 gives "1.5", each followed by the unit string.
        double distanceInMiles = distanceInMeters / METERS_PER_MILE;
        DecimalFormat df = new DecimalFormat("#0.#");
        String convertedValue = df.format(distanceInMiles);
        return convertedValue + " " + context.getString(R.string.miles_time_unit);
    }

    /**
     * Convert the given timeInMilliseconds into a human readable time string.
     */
    @NotNull
    static public String convertTimeToString(long timeInMilliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long lastMidnightTimestamp = calendar.getTime().getTime();

        // The argument is an offset from today's local midnight, not an epoch time. For example,
        // 45000000 ms (12.5 hours) formats as "12:30 PM" in 12-hour US style.
        long ourTime = lastMidnightTimestamp + timeInMilliseconds;
        calendar.setTimeInMillis(ourTime);
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa",  Locale.US);

        return dateFormat.format(date);
    }

    public static long secondsSinceMidnight( @NotNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Seconds within the minute are dropped, so 14:05:59 gives 14*3600 + 5*60 = 50700.
        return (hour * 60 * 60) + (minute * 60);
    }

    public static Date todayAtTimeOfDay(double secondsSinceMidnight) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Peels off whole hours, then minutes, then seconds, truncating any fraction, so 50730.9
        // gives 14, 5 and 30. Values of 86400 or more give an hour of 24 or more, which the
        // default lenient Calendar rolls into a later day.
        int hour = (int)(secondsSinceMidnight / (60.0 * 60.0));
        secondsSinceMidnight -= hour * 60 * 60;
        int minute = (int)(secondsSinceMidnight / 60.0);
        secondsSinceMidnight -= minute * 60;
        int second = (int)secondsSinceMidnight;

        CrcLogger.LOG_INFO("Utils","hour = " + hour + " minute = " + minute + " seconds = " + second );
        // The date fields come from now, so the result falls on today in the device's time zone,
        // with milliseconds cleared.
        calendar.set( Calendar.HOUR_OF_DAY, hour );
        calendar.set( Calendar.MINUTE, minute );
        calendar.set( Calendar.SECOND, second );
        calendar.set( Calendar.MILLISECOND, 0 );

        return calendar.getTime();
    }
}
