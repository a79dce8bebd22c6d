package crc.eventreportskit.models;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import crc.apikit.CrcLogger;
import crc.apikit.DistanceAndDirectionPair;
import crc.apikit.geometries.GeoJSONGeometry;
import crc.apikit.geometries.GeoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pie wedge, or a full circle, of a given radius around an origin location, held as a JTS
 * polygon in degrees. It is used to pick event map features. Every setter that changes the shape
 * clears the cached polygon so that getPolygon rebuilds it. The origin must be set before the
 * polygon or any distance is asked for.
 */
public class KnowledgeConeSector {

    private final static double TWO_PI = 2.0 * Math.PI;

    // The degree by which each sub-sector increases is fixed (20 degrees). Because the angle
    // property can be in the range [0,+infinity], the number of subsectors will also vary.
    private final static double SUBSECTOR_ANGLE = 0.3490658503988659;

    // Only event map features with a priority at or below this value are considered
    // when searching for contained event map features.
    private final static int EVENT_MAP_FEATURE_MAX_PRIORITY = 5;

    private final static String LOG_TAG = "KnowledgeConeSector";

    private Location m_originLocation;
    private LatLng m_firstCoordinate;
    private LatLng m_secondCoordinate;
    /**
     * Starts as a full circle until setAngle is given something smaller than 2 PI.
     */
    private double m_angle = TWO_PI;
    private double m_radius;
    private double m_direction;
    @NotNull
    private final GeometryFactory m_geometryFactory = new GeometryFactory();

    @Nullable
    private Polygon m_polygon;

    public Location getOriginLocation() {
        return m_originLocation;
    }

    /**
     * Upon resetting the originLocation, the previous polygon will be invalidated
     * and need to be recalculated.
     *
     * @param location The new originLocation for use in constructing the polygon.
     */
    public void setOriginLocation(@NotNull Location location) {
        m_originLocation = location;
        m_polygon = null;
    }

    /**
     * @param radius The radius of the sector, in meters. Must be non-negative.
     */
    public void setRadius(double radius) {

        // Zero is accepted. Only negative values are rejected.
        if (radius < 0) {
            throw new IllegalArgumentException("Radius must be non-negative");
        }

        m_radius = radius;
        m_polygon = null;
    }

    public void setAngle(double angle) {
        // If the angle spans 360 degrees or more, we'll end up with a circle.
        m_angle = angle;
        m_polygon = null;
    }

    /**
     * @param theta The direction of the sector. It should always be on the
     *              interval [0,2 PI).
     */
    public void setDirection(double theta) {

        // 2 PI itself is rejected.
        if (theta >= TWO_PI) {
            throw new IllegalArgumentException("Direction must be on the interval [0,2 PI)");
        }

        m_direction = theta;
        m_polygon = null;
    }

    public void setDirectionWithCompassBearing(double degrees) {
        // getWedge applies cos to longitude and sin to latitude. The direction must therefore be a
        // Cartesian angle in radians, not a compass bearing in degrees.
        final double direction = GeoUtils.getCartesianAngleFromBearing(degrees);
        setDirection(direction);
    }

    /**
     * Define the corner of an imaginary box, used to constrain the knowledge cone overlay.
     *
     * @param firstCoordinate Must be a LatLng
     */
    public void setFirstCoordinate(@NotNull LatLng firstCoordinate) {
        // The corner coordinates play no part in building the polygon, so setting them does not
        // clear the cached one.
        m_firstCoordinate = firstCoordinate;
    }

    @Nullable
    public LatLng getFirstCoordinate() {
        return m_firstCoordinate;
    }

    /**
     * Define the corner of an imaginary box, used to constrain the knowledge cone overlay.
     * Should always be positioned diagonal to the first coordinate.
     *
     * @param secondCoordinate Must be a LatLng
     */
    public void setSecondCoordinate(@NotNull LatLng secondCoordinate) {
        m_secondCoordinate = secondCoordinate;
    }

    @Nullable
    public LatLng getSecondCoordinate() {
        return m_secondCoordinate;
    }

    /**
     * Tests if the point resides within the knowledge cone sector.
     *
     * @return True if the given point resides within the sector, false if not.
     */
    public boolean contains(double latitude, double longitude) {

        // JTS takes x as longitude and y as latitude, matching how the polygon's coordinates are
        // filled in.
        final Coordinate coordinate = new Coordinate(longitude, latitude);
        final Coordinate coordinateArray[] = {coordinate};
        final CoordinateSequence coordinateArraySequence = new CoordinateArraySequence(coordinateArray);
        final Point point = new Point(coordinateArraySequence, m_geometryFactory);

        // JTS contains is false for points lying exactly on the boundary. This call may also build
        // the polygon, which needs the origin location.
        return getPolygon().contains(point);
    }

    public boolean contains(@NotNull LatLng latLng) {
        return contains(latLng.latitude, latLng.longitude);
    }

    public boolean contains(@NotNull Location location) {
        return contains(location.getLatitude(), location.getLongitude());
    }

    /**
     * @param eventMapFeatures The list of ALL event map features.
     * @return A list of all event map features that intersect the knowledge cone, with a priority
     * at or below EVENT_MAP_FEATURE_MAX_PRIORITY, sorted by distance and direction.
     */
    public List<EventMapFeature> getContainedEventMapFeatures(@NotNull List<EventMapFeature> eventMapFeatures) {

        final List<EventMapFeature> containedMapFeatures = new ArrayList<>();

        // This call might cause the sector to
        // recalculate the polygon.
        final Polygon polygon = getPolygon();

        for (EventMapFeature eventMapFeature : eventMapFeatures) {

            if (eventMapFeature.getPriority() <= EVENT_MAP_FEATURE_MAX_PRIORITY) {

                // Distance and direction are set on every feature that passes the priority filter,
                // even ones later found outside the cone. The sort below depends on these values.
                eventMapFeature.setDistanceAndDirectionFromUserLocationWithSector(this);

                final Geometry geometry = eventMapFeature.getGeometry();
                // Uses intersects rather than contains, so a line that only partly enters the cone
                // still counts. Features without a geometry are skipped.
                if ((geometry != null) && polygon.intersects(eventMapFeature.getGeometry())) {
                    containedMapFeatures.add(eventMapFeature);
                }
            }
        }

        Collections.sort(containedMapFeatures, EventMapFeature.DISTANCE_AND_DIRECTION_COMPARATOR);

        return containedMapFeatures;
    }

    @NotNull
    public DistanceAndDirectionPair getDistanceAndDirectionFromGeometry(@NotNull GeoJSONGeometry geoJSONGeometry) {

        Location geometryLocation = new Location("");
        // Unsupported geometry types keep this maximum distance and a direction of 0.
        double distance = Double.MAX_VALUE;
        double direction = 0;

        switch (geoJSONGeometry.getType()) {

            case POINT:
                Point point = (Point) geoJSONGeometry.getGeometry();
                geometryLocation.setLatitude(point.getY());
                geometryLocation.setLongitude(point.getX());
                // distanceTo gives meters. bearingTo gives degrees from north and is normalised
                // below.
                distance = m_originLocation.distanceTo(geometryLocation);
                direction = m_originLocation.bearingTo(geometryLocation);
                break;

            case MULTI_POINT:
                MultiPoint multiPoint = (MultiPoint) geoJSONGeometry.getGeometry();
                // JTS returns the first point's coordinate here, so only that point is measured.
                Coordinate c = multiPoint.getCoordinate();
                geometryLocation.setLatitude(c.y);
                geometryLocation.setLongitude(c.x);
                distance = m_originLocation.distanceTo(geometryLocation);
                direction = m_originLocation.bearingTo(geometryLocation);
                break;

            case LINE_STRING:
                LineString lineString = (LineString) geoJSONGeometry.getGeometry();
                int numLineStringPoints = lineString.getNumPoints();
                // The direction points at the middle vertex. With 5 points that is index 2, and
                // with 4 points it is also index 2. The distance is the nearest vertex, not the
                // nearest point along the segments.
                int midPointIndex = numLineStringPoints / 2;
                for (int i = 0; i < numLineStringPoints; i++) {
                    Point geometryPoint = lineString.getPointN(i);
                    geometryLocation.setLatitude(geometryPoint.getY());
                    geometryLocation.setLongitude(geometryPoint.getX());
                    distance = Math.min(distance, m_originLocation.distanceTo(geometryLocation));
                    if (i == midPointIndex) {
                        direction = m_originLocation.bearingTo(geometryLocation);
                    }
                }
                break;

            case MULTI_LINE_STRING:
                MultiLineString multiLineString = (MultiLineString) geoJSONGeometry.getGeometry();
                // Only the first line of the collection is measured. Any further lines are
                // ignored.
                LineString multiStringLine = (LineString) multiLineString.getGeometryN(0);
                int numMultiLineStringPoints = multiStringLine.getNumPoints();
                int midPointIdx = numMultiLineStringPoints / 2;
                for (int i = 0; i < numMultiLineStringPoints; i++) {
                    Point pointAt = multiStringLine.getPointN(i);
                    geometryLocation.setLatitude(pointAt.getY());
                    geometryLocation.setLongitude(pointAt.getX());

                    distance = Math.min(distance, m_originLocation.distanceTo(geometryLocation));
                    if (i == midPointIdx) {
                        direction = m_originLocation.bearingTo(geometryLocation);
                    }
                }
                break;

            default:
                CrcLogger.LOG_WARNING(LOG_TAG, "Calculating distance to unsupported geometry");
                break;
        }

        // Android gives neg 180 to pos 180 for the bearing degree range, however
        // it's more useful for us to think of bearing degrees as being 0 to 360.
        if (direction < 0) {
            // For example, a bearing of -90 becomes 270.
            direction += 360;
        }

        return new DistanceAndDirectionPair(distance, direction);
    }

    public String toString() {
        return this.getClass().getName() + " angle:" + m_angle + " radius:" + m_radius + " direction:" + m_direction + " originLocation:(" + m_originLocation.getLatitude() + "," + m_originLocation.getLongitude() + ")";
    }

    /**
     * Lazily builds the polygon, with coordinates in degrees.
     *
     * @return A Polygon representing a pie wedge centred on the direction if the angle is less than 2PI,
     * otherwise a circle around the origin location.
     */
    @NotNull
    public Polygon getPolygon() {

        if (m_polygon == null) {
            // Any angle of 2 PI or more, however large, gives the same circle.
            if (m_angle < TWO_PI) {
                m_polygon = getWedge();
            } else {
                m_polygon = getCircle();
            }
        }

        return m_polygon;
    }

    @NotNull
    private Polygon getWedge() {

        final double latitude = m_originLocation.getLatitude();
        final double longitude = m_originLocation.getLongitude();

        //
        // Define our coordinates in degrees. This conversion needs to
        // be made in order to apply the radius.
        //

        // Number of pie-shaped subsectors making up the wedge.
        int numWedgeSubSectors = Math.max(1, (int) Math.floor(m_angle / SUBSECTOR_ANGLE));
        // The slots are: the origin, the start edge, numWedgeSubSectors - 1 middle points, the end
        // edge, and a closing copy of the origin. A 90 degree wedge gives floor(1.5708 / 0.3491) =
        // 4 subsectors, so 7 coordinates.
        CoordinateArraySequence coordinates = new CoordinateArraySequence(numWedgeSubSectors + 3);

        // Degrees are derived per axis because meters per degree of longitude shrink away from the
        // equator. For example, at about 111,000 meters per degree, a 1,000 m radius spans about
        // 0.009 degrees.
        double latMetersPerDegree = GeoUtils.getLatitudinalMetersPerDegreeAtLatitude(latitude);
        double latDegrees = m_radius / latMetersPerDegree;

        double lngMetersPerDegree = GeoUtils.getLongitudinalMetersPerDegreeAtLatitude(latitude);
        double lngDegrees = m_radius / lngMetersPerDegree;

        // Midpoint (or originLocation of the pie wedge).
        Coordinate c = coordinates.getCoordinate(0);
        c.x = longitude;
        c.y = latitude;

        // The wedge starts at half the angle to the right of the direction.
        double startingSubsectorAngle = m_direction - (m_angle / 2);

        c = coordinates.getCoordinate(1);
        c.x = longitude + (Math.cos(startingSubsectorAngle) * lngDegrees);
        c.y = latitude + (Math.sin(startingSubsectorAngle) * latDegrees);

        // Add the middle points to the coordinates array.
        // We start at the third coordinate of the array since the first coordinate is the origin
        // and the second one is the starting edge of the wedge.
        for (int subSectorNum = 0; subSectorNum < numWedgeSubSectors - 1; subSectorNum++) {

            c = coordinates.getCoordinate(subSectorNum + 2);
            double theta = startingSubsectorAngle + (SUBSECTOR_ANGLE * (subSectorNum + 1));
            c.x = longitude + (Math.cos(theta) * lngDegrees);
            c.y = latitude + (Math.sin(theta) * latDegrees);
        }

        // The end edge uses the exact angle, so the last slice can be wider than 20 degrees. With
        // direction 0 and 90 degrees, the points fall at -45, -25, -5, 15 and 45 degrees, which
        // makes the last slice 30 degrees.
        double lastCoordinateAngle = m_direction + (m_angle / 2);
        c = coordinates.getCoordinate((numWedgeSubSectors + 1));
        c.x = longitude + (Math.cos(lastCoordinateAngle) * lngDegrees);
        c.y = latitude + (Math.sin(lastCoordinateAngle) * latDegrees);

        // Set the last coordinate back to the midpoint (or origin of the wedge).
        c = coordinates.getCoordinate((numWedgeSubSectors + 2));
        c.x = longitude;
        c.y = latitude;

        // A JTS LinearRing must start and end on the same coordinate. That is why the last slot
        // repeats the origin.
        LinearRing lr = new LinearRing(coordinates, m_geometryFactory);
        return new Polygon(lr, null, m_geometryFactory);
    }

    @NotNull
    private Polygon getCircle() {

        double latitude = m_originLocation.getLatitude();
        double longitude = m_originLocation.getLongitude();

        // The + 1 is intentional. The last coordinate needs to end up being adjacent to
        // the first coordinate, thus completing the polygon's boundary.
        int circleSubSectors = (int) Math.floor(TWO_PI / SUBSECTOR_ANGLE);
        CoordinateArraySequence coordinates = new CoordinateArraySequence(circleSubSectors + 1);

        // Both values hold the radius expressed in degrees along each axis. They are computed the
        // same way as in getWedge.
        final double latDegreesPerMeter = m_radius / GeoUtils.getLatitudinalMetersPerDegreeAtLatitude(latitude);
        final double lngDegreesPerMeter = m_radius / GeoUtils.getLongitudinalMetersPerDegreeAtLatitude(latitude);

        for (int subSectorNum = 0; subSectorNum < circleSubSectors; subSectorNum++) {

            Coordinate c = coordinates.getCoordinate(subSectorNum);
            // Points start due east (theta 0) and step 20 degrees counterclockwise.
            double theta = SUBSECTOR_ANGLE * subSectorNum;
            c.x = longitude + (Math.cos(theta) * lngDegreesPerMeter);
            c.y = latitude + (Math.sin(theta) * latDegreesPerMeter);
        }

        final Coordinate firstCoordinate = coordinates.getCoordinate(0);
        final Coordinate lastCoordinate = coordinates.getCoordinate(circleSubSectors);
        // Copying the first point into the extra slot closes the ring, which LinearRing requires.
        lastCoordinate.setCoordinate(firstCoordinate);

        LinearRing lr = new LinearRing(coordinates, m_geometryFactory);

        return new Polygon(lr, null, m_geometryFactory);
    }
}
