package crc.carsapp.modules.userTrips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import crc.carsapp.R;
import crc.carsapp.util.GoogleMapsMarkerWrapper;
import crc.usertripskit.UserTripViewHelper;
import crc.usertripskit.models.UserTrip;
import crc.usertripskit.models.Waypoint;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserTripUIHelper {

    private static final String LOG_TAG = "UserTripUIHelper";

    /***
     * Add a user trip to a map
     * @param map Map to add the user trip to
     * @param userTrip User trip to add
     * @param context App context
     */
    public static void addUserTripToMap(@NotNull GoogleMap map,
                                     @NotNull UserTrip userTrip,
                                     @NotNull Context context) {

        // Clear the existing map
        map.clear();

        // Now add the path for this trip
        PolylineOptions polylineOptions = new PolylineOptions();
        // scaledDensity grows with the user's font-size setting as well as screen density, so the
        // line width follows it too.
        float scale = context.getResources().getDisplayMetrics().scaledDensity;

        // A null path skips only the polyline. The waypoints below are still drawn.
        ArrayList<LatLng> path = userTrip.getPath();
        if (path != null) {
            polylineOptions.addAll(path);
            polylineOptions.color(context.getResources().getColor(R.color.highlighted_road));
            // The width is 8 density-scaled pixels. For example, a scaledDensity of 2.0 gives a 16
            // px line.
            polylineOptions.width(8 * scale);

            map.addPolyline(polylineOptions);
        }

        // Pass false here because the map was already cleared above. Clearing again would remove
        // the polyline just added.
        ArrayList<Waypoint> waypoints = userTrip.waypointsForUserTrip();
        displayWaypointsOnMap(map, waypoints, false, context);
    }

    /***
     * Displays the specified waypoints on the map.
     * @param map Google map to display the waypoints on
     * @param waypoints Array of waypoints to display
     * @param clearMapFirst Should the map be cleared first?
     * @param context Android context
     */
    public static void displayWaypointsOnMap(@NotNull GoogleMap map,
                                             @Nullable ArrayList<Waypoint> waypoints,
                                             boolean clearMapFirst,
                                             @NotNull Context context) {

        // Clear the map
        if (clearMapFirst) {
            map.clear();
        }

        // A null or empty list adds no markers. The map is still cleared first if clearMapFirst is
        // set.
        if (waypoints != null) {
            // Add each waypoint
            for (int i = 0; i < waypoints.size(); ++i) {
                Waypoint currentWaypoint = waypoints.get(i);
                // Only the last index is flagged as the end waypoint. A single waypoint is both
                // position 0 and the end.
                displayWaypointOnMap(map, currentWaypoint, i, i == (waypoints.size() - 1), context);
            }
        }
    }

    /***
     * Displays the specified waypoint on the map
     * @param map Google map to display the waypoint on
     * @param waypoint Waypoint to display
     * @param position Position of this waypoint in a list of waypoints
     * @param isEndWaypoint Is this the end waypoint?
     * @param context Android context
     */
    public static void displayWaypointOnMap(@NotNull GoogleMap map,
                                            @NotNull Waypoint waypoint,
                                            int position,
                                            boolean isEndWaypoint,
                                            @NotNull Context context) {
        // The icon comes from UserTripViewHelper, not from generateIconForWaypoint in this class.
        Bitmap markerIcon = UserTripViewHelper.getWaypointIconForPosition(position, isEndWaypoint, context);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(waypoint.getAddress());
        markerOptions.position(waypoint.getCoordinate());
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerIcon));
        markerOptions.visible(true);

        // The wrapper instance is not kept, so this method holds no reference to the marker
        // afterwards.
        new GoogleMapsMarkerWrapper(markerOptions, map);
    }

    /***
     * Generates the color to use for a waypoint
     * @param isEndWaypoint Is this the ending waypoint?
     * @param context Android context
     * @return Color
     */
    @SuppressWarnings("deprecation")
    public static int colorForWaypoint(boolean isEndWaypoint, @NotNull Context context) {
        int color;

        if (isEndWaypoint) {
            color = context.getResources().getColor(R.color.your511_end_waypoint_color);
        } else {
            color = context.getResources().getColor(R.color.your511_start_waypoint_color);
        }

        return color;
    }


    /***
     * Generates an icon to use for this waypoint
     * @param position Position of the waypoint
     * @param isEndWaypoint Is this the end waypoint?
     * @param context App context
     * @return Bitmap to use for the waypoint
     */
    public static Bitmap generateIconForWaypoint(int position, boolean isEndWaypoint, Context context) {

        Bitmap waypointImage;

        if (isEndWaypoint) {
            waypointImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.end_waypoint_icon);
        } else {
            waypointImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.waypoint_icon);
        }

        int waypointImageHeight = waypointImage.getHeight();
        int waypointImageWidth = waypointImage.getWidth();
        // The output is the same size as the decoded drawable, so the letter offsets below scale
        // with that drawable.
        Bitmap icon = Bitmap.createBitmap(waypointImageWidth, waypointImageHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(icon);

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Rect sourceRect = new Rect(0, 0, waypointImageWidth, waypointImageHeight);
        Rect targetRect = new Rect(0, 0, waypointImageWidth, waypointImageHeight);
        canvas.drawBitmap(waypointImage, sourceRect, targetRect, paint);

        // The position maps to a letter: 0 gives "A" and 2 gives "C". It must be 0 to 25, or
        // substring throws StringIndexOutOfBoundsException.
        String letter = new String("ABCDEFGHIJKLMNOPQRSTUVWXYZ").substring(position,position+1);
        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
        // The text size is 24 raw pixels and is not density-scaled.
        paintText.setTextSize(24);
        paintText.setTypeface(Typeface.DEFAULT_BOLD);
        paintText.setColor(context.getResources().getColor(R.color.black));
        // The offsets are fractions of the icon size. For example, a 60x80 icon puts the text at
        // x=16 with its baseline at y≈42.1.
        canvas.drawText(letter, (float) (waypointImageWidth / 3.75), (float) (waypointImageHeight / 1.9), paintText);

        // Return our icon
        return icon;
    }
}
