/*
 * Converts between GeoJSON coordinate arrays, map LatLng values and screen pixels, and places
 * repeated direction points along a map path. getDirectionPoints is the main pipeline:
 * projectPatternOnPath projects the LatLng path to screen points with the map's current
 * Projection, projectPatternOnPointPath walks that pixel path placing a point every repeat
 * distance through interpolateOnPointPath, and each result is projected back to a LatLng. All
 * pixel work uses the projection at call time, so results reflect the camera position when the
 * method runs. The other public methods are standalone conversions that read GeoJSON data or build
 * JTS shapes.
 */
package crc.apikit.geometries;

import android.graphics.Point;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;

import crc.apikit.CrcLogger;
import crc.apikit.json.TGGeometry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

public class GeometryHelper {

    private static final String LOG_TAG = "GeometryHelper";

    @NotNull
    public static LineString createLinestringFromPolyline(
            @NotNull Polyline polyline,
            @NotNull Projection projection,
            @NotNull GeometryFactory jtsFactory
    ) {
        // The JTS line is built in screen pixels from the projection, not in latitude and
        // longitude, so it only matches the map for the current camera.
        List<LatLng> pathOfPolyline = polyline.getPoints();
        int geometryCount = pathOfPolyline.size();

        Coordinate[] coords = new Coordinate[geometryCount];
        for(int i = 0; i < geometryCount; i++) {
            LatLng point = pathOfPolyline.get(i);
            android.graphics.Point drawingPoint = projection.toScreenLocation(point);
            Coordinate coord = new Coordinate(drawingPoint.x, drawingPoint.y);
            coords[i] = coord;
        }

        return jtsFactory.createLineString(coords);
    }

    @NotNull
    public static ArrayList<LatLng> getPrimaryCoordinates(@NotNull TGGeometry geometry, @NotNull GeoJSONGeometryType geometryType) {
        // The list gets one entry for the first three types and one per line for
        // MULTI_LINE_STRING; an unsupported type leaves it empty. GeoJSON order is longitude then
        // latitude, so index 1 feeds LatLng's latitude.
        ArrayList<LatLng> coordinate = new ArrayList<>();
        ArrayNode jsonGeometryCoordinates = geometry.getCoordinates();

        switch (geometryType) {
            case POINT:
                JsonNode jsonlatitude = jsonGeometryCoordinates.get(1);
                JsonNode jsonlongitude = jsonGeometryCoordinates.get(0);
                // asDouble with a default returns 1 for latitude or 0 for longitude when the node
                // cannot be read as a number; a missing node makes get return null and throws
                // instead.
                coordinate.add(new LatLng(jsonlatitude.asDouble(1d) , jsonlongitude.asDouble(0d)));
                break;
            case MULTI_POINT:
                // Only the first point of the multipoint is used, as in EventMapFeature.
                JsonNode firstPoint = jsonGeometryCoordinates.get(0);
                jsonlatitude = firstPoint.get(1);
                jsonlongitude = firstPoint.get(0);
                coordinate.add(new LatLng(jsonlatitude.asDouble(1d) , jsonlongitude.asDouble(0d)));
                break;
            case LINE_STRING:
                // Takes the middle vertex by index, not by length: 5 vertices give index 2, and 4
                // vertices also give index 2.
                int middleIndex = geometry.getCoordinates().size() / 2;
                ArrayNode arrayNode = (ArrayNode) jsonGeometryCoordinates.get(middleIndex);
                jsonlatitude = arrayNode.get(1);
                jsonlongitude = arrayNode.get(0);
                coordinate.add(new LatLng(jsonlatitude.asDouble(1d) , jsonlongitude.asDouble(0d)));
                break;
            case MULTI_LINE_STRING: {
                int count = 0;
                Iterator<JsonNode> linesIterator = jsonGeometryCoordinates.elements();
                while (linesIterator.hasNext()) {
                    JsonNode lineNode = linesIterator.next();
                    // Each line contributes its own middle vertex, chosen by the same size / 2
                    // rule.
                    JsonNode middleNode = lineNode.get(lineNode.size() / 2);
                    jsonlatitude = middleNode.get(1);
                    jsonlongitude = middleNode.get(0);
                    coordinate.add(new LatLng(jsonlatitude.asDouble(1d) , jsonlongitude.asDouble(0d)));

                    count++;
                }
                break;
            }
            default:
                CrcLogger.LOG_WARNING(LOG_TAG, "Trying to get coordinate for unsupported type");
        }

        return coordinate;
    }

    @NotNull
    public static ArrayList<InterpolatedPoint> getDirectionPoints(
            ArrayList<LatLng> linePath,
            GoogleMap map,
            double pixelOffset,
            double pixelEndOffset,
            double pixelRepeat,
            boolean stretchToFitPath
    ) {
        // When stretchToFitPath is set, the pixel arguments are divided by the path's on-screen
        // length to become fractions of it; e.g. 20 px on a 200 px path gives 0.1. Otherwise the
        // values go on unchanged and projectPatternOnPath reads them as fractions.
        double offset = pixelOffset;
        double endOffset = pixelEndOffset;
        double repeat = pixelRepeat;
        if (stretchToFitPath) {
            double pixelLength = getPixelLength(linePath, map);
            offset /= pixelLength;
            endOffset /= pixelLength;
            repeat /= pixelLength;
        }
        return projectPatternOnPath(linePath, offset, endOffset, repeat, map);
    }

    @NotNull
    public static ArrayList<LatLng> getPathFromGeoJSONCoordinates(@NotNull JSONArray jsonCoordinates) {
        // optJSONArray returns null for an entry that is not an array, which then throws here;
        // optDouble returns NaN for a missing number.
        int geometryCount = jsonCoordinates.length();
        ArrayList<LatLng> mapPoints = new ArrayList<>(geometryCount);

        for(int i = 0; i < geometryCount; i++) {
            JSONArray jsonCoordinate = jsonCoordinates.optJSONArray(i);
            LatLng activeCoordinate = new LatLng(jsonCoordinate.optDouble(1), jsonCoordinate.optDouble(0));
            mapPoints.add(activeCoordinate);
        }

        return mapPoints;
    }

    /**
     * Sums the straight-line pixel length of each consecutive segment; fewer than two points give
     * 0.
     */
    private static double getPointPathPixelLength(List<Point> path) {
        double pathLength = 0;

        if (path.size() >= 2) {

            Point lastPoint = path.get(0);

            for (int i = 1; i < path.size(); i++) {

                Point point = path.get(i);
                pathLength += GeoUtils.distanceTo(lastPoint, point);

                lastPoint = point;
            }
        }

        return pathLength;
    }

    /**
     * Same sum as getPointPathPixelLength, but each LatLng is projected to screen pixels first.
     */
    private static double getPixelLength(ArrayList<LatLng> linePath, GoogleMap map) {

        double pathLength = 0;

        if (linePath.size() >= 2) {

            Projection projection = map.getProjection();
            Point lastPoint = projection.toScreenLocation(linePath.get(0));

            for (int i = 1; i < linePath.size(); i++) {

                Point point = projection.toScreenLocation(linePath.get(i));
                pathLength += GeoUtils.distanceTo(lastPoint, point);

                lastPoint = point;
            }
        }

        return pathLength;
    }

    @NotNull
    private static Point interpolateBetweenPoints(Point firstPoint, Point secondPoint, double ratio) {

        Point result;
        if (secondPoint.x != firstPoint.x) {

            double x = firstPoint.x * (1 - ratio) + secondPoint.x * ratio;
            double y = firstPoint.y * (1 - ratio) + secondPoint.y * ratio;

            result = new Point((int) x, (int) y);
        } else {
            double x = firstPoint.x;
            double y = firstPoint.y + ratio * (secondPoint.y - firstPoint.y);
            result = new Point((int) x, (int) y);
        }
        return result;
    }

    @Nullable
    private static InterpolatedPoint interpolateOnPointPath(List<Point> path, double ratio) {

        InterpolatedPoint result = null;

        if (path.size() >= 2) {

            Point subResult;
            double bearing;
            int predecessorIndex;

            if (ratio <= 0) {

                // Start of path
                subResult = path.get(0);

                predecessorIndex = 0;
                bearing = GeoUtils.computeAngle(path.get(0), path.get(1));

            } else if (ratio >= 1) {

                // End of path
                subResult = path.get(path.size() - 1);

                predecessorIndex = path.size() - 2;
                bearing = GeoUtils.computeAngle(path.get(path.size() - 2), path.get(path.size() - 1));

            } else if (path.size() == 2) {

                // Interpolate between two points linearly
                subResult = interpolateBetweenPoints(path.get(0), path.get(1), ratio);

                predecessorIndex = 0;
                bearing = GeoUtils.computeAngle(path.get(0), path.get(1));

            } else {

                // Interpolate on a path among 3 points or more

                // Find the correct pair of points
                Point lastPoint = null;
                Point nextPoint = null;

                // Partial length of path sections
                double sectionStartRatio = 0;
                double sectionEndRatio = 0;

                // Initialize the algorithm
                double pathLength = getPointPathPixelLength(path);
                lastPoint = path.get(0);
                nextPoint = lastPoint;
                sectionEndRatio = 0;
                double partialPathLength = 0;

                // Traverse the path from the beginning
                int nextPointIndex = 1;
                // Advances segment by segment until the cumulative fraction reaches ratio;
                // afterwards lastPoint and nextPoint bracket the target and nextPointIndex is one
                // past nextPoint.
                while (nextPointIndex < path.size() && sectionEndRatio < ratio) {

                    sectionStartRatio = sectionEndRatio;

                    lastPoint = nextPoint;
                    nextPoint = path.get(nextPointIndex);

                    // Increase partial path length with the current section
                    partialPathLength += GeoUtils.distanceTo(lastPoint, nextPoint);
                    sectionEndRatio = partialPathLength / pathLength;

                    nextPointIndex++;
                }

                // Interpolate between the correct pair of points
                // at partial position
                double subRatio = (ratio - sectionStartRatio) / (sectionEndRatio - sectionStartRatio);
                subResult = interpolateBetweenPoints(lastPoint, nextPoint, subRatio);

                predecessorIndex = nextPointIndex - 2;
                bearing = GeoUtils.computeAngle(lastPoint, nextPoint);
            }

            result = new InterpolatedPoint(subResult, predecessorIndex, bearing);
        }

        return result;
    }

    @NotNull
    private static ArrayList<InterpolatedPoint> projectPatternOnPointPath(List<Point> path, double startOffsetRatio, double endOffsetRatio, double repeatRatio) {

        ArrayList<InterpolatedPoint> result = new ArrayList<>();

        // Calculate pixel length
        double pathPixelLength = getPointPathPixelLength(path);

        // Calculate repeat in pixels
        double repeatPixels = repeatRatio * pathPixelLength;

        // Calculate start point
        InterpolatedPoint activePoint = interpolateOnPointPath(path, startOffsetRatio);

        // Calculate end offset
        double endOffsetPixels = 0;
        if (endOffsetRatio > 0) {
            endOffsetPixels = endOffsetRatio * getPointPathPixelLength(path);
        }

        if (repeatRatio > 0 && activePoint != null) {

            result.add(activePoint);

            // Prepare a part of the full path to be used for further calculations
            int predecessorIndex = activePoint.getPredecessor();

            // subList is a view, so set replaces that vertex in pointPath itself with the placed
            // point; pointPath is built locally by projectPatternOnPath, so the caller's LatLng
            // list is untouched.
            List<Point> remainder = path.subList(predecessorIndex, path.size());
            remainder.set(0, activePoint.getPoint());

            double remainderPixelLength = getPointPathPixelLength(remainder);

            // Example: a straight 100 px path with start 0, repeat 0.25 and no end offset yields
            // points at 0, 25, 50, 75 and 100 px, since the last step has exactly 25 px left and
            // the test uses <=.
            while (repeatPixels <= remainderPixelLength - endOffsetPixels && activePoint != null) {

                // The fixed pixel step is turned into a fraction of the shorter remainder because
                // interpolateOnPointPath works in ratios.
                double remainderRatio = repeatPixels / remainderPixelLength;
                activePoint = interpolateOnPointPath(remainder, remainderRatio);

                if (activePoint != null) {

                    result.add(activePoint);

                    // Prepare a part of the full path to be used for further calculations
                    predecessorIndex = activePoint.getPredecessor();

                    remainder = remainder.subList(predecessorIndex, remainder.size());
                    remainder.set(0, activePoint.getPoint());

                    remainderPixelLength = getPointPathPixelLength(remainder);
                }
            }
        }

        return result;
    }

    @NotNull
    private static ArrayList<InterpolatedPoint> projectPatternOnPath(ArrayList<LatLng> path, double startOffsetRatio, double endOffsetRatio, double repeatRatio, GoogleMap map) {

        // Prepare an array of Coordinates in screen co-ordinates for calculations
        Projection projection = map.getProjection();
        ArrayList<Point> pointPath = new ArrayList<>(path.size());
        for (int i = 0; i < path.size(); i++) {

            // Screen points use the projection as it is now; the same projection converts results
            // back below, so both directions agree.
            Point pathPoint = projection.toScreenLocation(path.get(i));
            pointPath.add(pathPoint);
        }

        // Get interpolated points
        ArrayList<InterpolatedPoint> result = projectPatternOnPointPath(pointPath, startOffsetRatio, endOffsetRatio, repeatRatio);

        // Transform the points into Coordinates
        for (int i = 0; i < result.size(); i++) {

            InterpolatedPoint iPoint = result.get(i);
            // Fills in the LatLng that each InterpolatedPoint leaves null until this step.
            LatLng coordinate = projection.fromScreenLocation(iPoint.getPoint());
            iPoint.setCoordinate(coordinate);
        }

        return result;
    }
}
