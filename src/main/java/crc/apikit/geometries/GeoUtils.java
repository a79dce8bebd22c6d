/*
 * Static helpers for map math: unit conversion, zoom level and pixel-distance estimates,
 * bearing-to-angle conversion, metres per degree at a latitude, and angle and distance between
 * screen points.
 */
package crc.apikit.geometries;

import android.graphics.Point;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.log;
import static java.lang.Math.pow;
import static java.lang.Math.toRadians;

public class GeoUtils {

    public static final double EQUATOR_LENGTH = 4.0075016e7;
    public static final double METERS_PER_MILE = 1609.34;

    public static double getMilesFromMeters(double meters) {
        return meters / METERS_PER_MILE;
    }

    /**
     * Solves 2^(zoom+8) = EQUATOR_LENGTH * screenWidthPx * cos(latitude) / metersWide, the inverse
     * of getScreenPointsForDistanceAtLatitudeAndZoom; e.g. at latitude 0, 256 px showing
     * EQUATOR_LENGTH metres gives log2(256) - 8 = 0.
     */
    public static double getZoomForMetersWide(double metersWide,
                                              double screenWidthPx,
                                              double latitude) {
        double latitudinalAdjustment = cos(PI * latitude / 180.0);
        double arg = EQUATOR_LENGTH * screenWidthPx * latitudinalAdjustment / metersWide;
        return (log(arg) / log(2.0)) - 8.0;
    }

    /**
     * May be used to convert distances to Google Map coordinates.
     */
    public static double getScreenPointsForDistanceAtLatitudeAndZoom(
            double distanceInMeters,
            double atLatitude,
            double atZoom
    ) {
        double latitudinalAdjustment = cos(PI * atLatitude / 180.0);
        return pow(2, (8 + atZoom)) * distanceInMeters / EQUATOR_LENGTH / latitudinalAdjustment;
    }

    /**
     * Google Map does not know mathematical directions where 0 degrees correspond to pointing to the east
     * (whereas 90 degrees point to the north). Therefore the bearings of the arrows need to be adjusted
     */
    public static double getCartesianAngleFromBearing(double bearing) {
        // Wraps only once into [0, 360), which is enough for bearings in (-270, 450]; e.g. bearing
        // 180 gives -90, then 270 degrees, returned as 3π/2 radians.
        double angle = 90 - bearing;

        if (angle >= 360) {
            angle -= 360;
        }
        else if (angle < 0) {
            angle += 360;
        }

        return toRadians(angle);
    }

    public static double getLatitudinalMetersPerDegreeAtLatitude(double latitude) {
        double radiansLatitude = toRadians(latitude);

        // At latitude 0 this gives 111132.954 - 559.822 + 1.175 = 110574.307 metres per degree.
        return 111132.954 - 559.822 * cos(2 * radiansLatitude) + 1.175 * cos(4 * radiansLatitude);
    }

    public static double getLongitudinalMetersPerDegreeAtLatitude(double latitude) {
        return 2.0003931000507675e7 * cos(toRadians(latitude)) / 180;
    }

    /**
     * Returns degrees with 90 added to the atan2 result; with screen y growing downward, a segment
     * pointing up gives 0 and one pointing right gives 90, so angles run clockwise.
     */
    public static double computeAngle(Point fromPoint, Point toPoint){

        return Math.atan2(toPoint.y - fromPoint.y,
                toPoint.x- fromPoint.x) * 180 / PI + 90;
    }

    public static double distanceTo(Point fromPoint, Point toPoint){
        final double xDiff = toPoint.x- fromPoint.x;
        final double yDiff = toPoint.y - fromPoint.y;

        return Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }
}
