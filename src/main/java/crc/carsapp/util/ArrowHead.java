/*
 * Draws direction markers for an interpolated point on a Google map: a filled triangle polygon, an
 * open arrow made of two polyline strokes, or a plain circle. Both arrow builders share
 * buildLeftRightCoordinates. It projects the tip to screen pixels, places two wing points 20
 * pixels away at 45° on each side of the heading, and projects them back to LatLng. The arrow is
 * therefore 20 pixels long at the zoom level in use when it is built. Each shape is added to the
 * map right away, and the returned object is what the caller uses to remove it later.
 */
package crc.carsapp.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import crc.apikit.geometries.InterpolatedPoint;
import crc.carsapp.R;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ArrowHead {
    /**
     * This is multiplied by scaledDensity, so a scaledDensity of 2.0 gives a 6 px stroke.
     */
    private static final float DETOUR_ARROW_WIDTH = 3.0f;

    @NotNull
    public static Polygon buildClosedArrowWithPoint(InterpolatedPoint point,
            GoogleMap map, boolean reverseHeadingDirection, Context context) {

        ArrayList<LatLng> coordinates = buildLeftRightCoordinates(point, map, reverseHeadingDirection);

        PolygonOptions polyOptions = new PolygonOptions();
        // The tip is listed first and last, which closes the outline tip, first wing, second wing,
        // tip.
        polyOptions.add(point.getCoordinate());
        polyOptions.add(coordinates.get(0));
        polyOptions.add(coordinates.get(1));
        polyOptions.add(point.getCoordinate());

        // scaledDensity includes the user's font scale as well as the screen density.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        polyOptions.strokeColor(context.getResources().getColor(R.color.detour_polyline));
        polyOptions.strokeWidth(DETOUR_ARROW_WIDTH * scaledDensity);
        polyOptions.fillColor(context.getResources().getColor(R.color.detour_polyline));

        return map.addPolygon(polyOptions);
    }

    @NotNull
    public static ArrayList<Polyline> buildOpenArrowWithPoint(InterpolatedPoint point,
            GoogleMap map, boolean reverseHeadingDirection, Context context) {

        ArrayList<LatLng> coordinates = buildLeftRightCoordinates(point, map, reverseHeadingDirection);

        // Build the polylines between the tip point and the two arrow wing points
        ArrayList<Polyline> polylines = new ArrayList<>();

        // The left stroke runs from the tip to wing 0, and the right stroke from the tip to wing
        // 1. They are two separate polylines rather than one path.
        ArrayList<LatLng> leftPath = new ArrayList<>(2); leftPath.add(point.getCoordinate()); leftPath.add(coordinates.get(0));

        PolylineOptions leftPolylineOptions = new PolylineOptions();
        leftPolylineOptions.addAll(leftPath);
        leftPolylineOptions.color(context.getResources().getColor(R.color.detour_polyline));

        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        leftPolylineOptions.width(DETOUR_ARROW_WIDTH * scaledDensity);
        Polyline leftPolyline = map.addPolyline(leftPolylineOptions);
        polylines.add(leftPolyline);

        ArrayList<LatLng> rightPath = new ArrayList<>(2); rightPath.add(point.getCoordinate()); rightPath.add(coordinates.get(1));

        PolylineOptions rightPolylineOptions = new PolylineOptions();
        rightPolylineOptions.addAll(rightPath);
        rightPolylineOptions.color(context.getResources().getColor(R.color.detour_polyline));
        rightPolylineOptions.width(DETOUR_ARROW_WIDTH * scaledDensity);

        Polyline rightPolyline = map.addPolyline(rightPolylineOptions);
        polylines.add(rightPolyline);

        return polylines;
    }

    //region Private Methods
    @NotNull
    private static ArrayList<LatLng> buildLeftRightCoordinates(InterpolatedPoint point,
            GoogleMap map, boolean reverseHeadingDirection) {

        // The projection reflects the current camera, so where the wings land depends on the zoom
        // and rotation at call time.
        Projection projection = map.getProjection();
        double d2r = Math.PI/180d;

        Point tipPoint = projection.toScreenLocation( point.getCoordinate() );
        // Turns the heading in degrees into a math angle in radians: a heading of 0 gives π/2, 90
        // gives 0, and 180 gives −π/2.
        double direction = -(point.getHeading()-90)*d2r;
        double radianArrowAngle = 45.0 * d2r;

        // The two wings sit 45° on each side of the direction, 90° apart.
        double headAngle1 = direction + radianArrowAngle;
        double headAngle2 = direction - radianArrowAngle;

        // Calculate the 20 unit endpoints of the arrow wings (left and right, left and right being relative
        // to the direction of travel given by the head angle provided by the interpolated point.
        // Use the reverse flag to determine whether the end should start at the arrow tip or end there.
        Point left;
        // Screen y grows downward, hence the + on y. With a heading of 0, headAngle1 is 135°, so
        // the first wing lands at about (tip.x+14, tip.y+14) and the second at (tip.x−14,
        // tip.y+14). Both trail below the tip, so the arrow points up.
        if (!reverseHeadingDirection) {
            left = new Point(
                    (int) (tipPoint.x - 20.0 * Math.cos(headAngle1)),
                    (int) (tipPoint.y + 20.0 * Math.sin(headAngle1))
            );
        }
        else {
            // The signs are flipped, so with a heading of 0 the wings land above the tip, at about
            // (tip.x−14, tip.y−14) and (tip.x+14, tip.y−14), and the arrow points the opposite
            // way.
            left = new Point(
                    (int) (tipPoint.x + 20.0 * Math.cos(headAngle1)),
                    (int) (tipPoint.y - 20.0 * Math.sin(headAngle1))
            );
        }

        // The int casts truncate the offsets toward zero, so 14.14 becomes 14.
        LatLng leftCoordinate = projection.fromScreenLocation(left);

        Point right;
        if (!reverseHeadingDirection) {
            right = new Point(
                    (int) (tipPoint.x - 20.0 * Math.cos(headAngle2)),
                    (int) (tipPoint.y + 20.0 * Math.sin(headAngle2))
            );
        }
        else {
            right = new Point(
                    (int) (tipPoint.x + 20.0 * Math.cos(headAngle2)),
                    (int) (tipPoint.y - 20.0 * Math.sin(headAngle2))
            );
        }

        LatLng rightCoordinate = projection.fromScreenLocation(right);

        // Index 0 comes from headAngle1 and index 1 from headAngle2; both builders read them in
        // that order.
        ArrayList<LatLng> coordinates = new ArrayList<>(2);
        coordinates.add(leftCoordinate);
        coordinates.add(rightCoordinate);

        return coordinates;
    }
    //endregion

    @NotNull
    public static Circle buildCircleWithPoint(InterpolatedPoint point, GoogleMap map, boolean alternateColor) {

        int color = alternateColor ? Color.RED : Color.GREEN;

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(point.getCoordinate());
        // Circle radius is in meters, so the circle has a fixed ground size of 160 m. Its stroke
        // width of 3 is not density-scaled.
        circleOptions.radius(160);

        circleOptions.strokeColor(color);
        circleOptions.fillColor(color);
        circleOptions.strokeWidth(3);

        return map.addCircle(circleOptions);
    }
}
