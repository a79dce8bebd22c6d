/*
 * Turns a parsed GeoJSON geometry object into a GeoJSONGeometry backed by JTS shapes. The public
 * method branches on the type string, reads the nested coordinate arrays and builds a Point,
 * MultiPoint, LineString or MultiLineString, and the two line cases share
 * createLineStringFromJSONArray. Each position array gives x from element 0 and y from element 1,
 * and any further elements are ignored.
 */
package crc.apikit.geometries;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import crc.apikit.json.TGGeometry;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public class GeoJSONGeometryFactory {
    /**
     * Any type string other than the four handled, including null, ends in
     * IllegalArgumentException. A position with fewer than two elements makes get return null, so
     * asDouble throws NullPointerException.
     */
    public static GeoJSONGeometry createGeoJSONGeometryFromJSONObject(@NotNull TGGeometry geometry) {
        GeoJSONGeometryType type;
        Geometry linestring;
        GeometryFactory jtsFactory = new GeometryFactory();
        ArrayNode jsonLinestring = geometry.getCoordinates();

        if ("Point".equals(geometry.getType())) {
            type = GeoJSONGeometryType.POINT;

            // A CoordinateArraySequence of size 1 already holds one Coordinate, and getCoordinate
            // returns that same object, so setting x and y writes straight into the sequence.
            CoordinateSequence coordSeq = new CoordinateArraySequence(1);
            Coordinate coord = coordSeq.getCoordinate(0);
            coord.x = jsonLinestring.get(0).asDouble();
            coord.y = jsonLinestring.get(1).asDouble();
            linestring = new Point(coordSeq, jtsFactory);
        } else if("MultiPoint".equals(geometry.getType())) {
            type = GeoJSONGeometryType.MULTI_POINT;
            int geometryCount = jsonLinestring.size();
            // The array is sized from the JSON element count and count fills it in iteration
            // order, so the MultiPoint keeps the source order; an empty array yields an empty
            // MultiPoint.
            Point[] multipoint = new Point[geometryCount];

            Iterator<JsonNode> linestringIter = jsonLinestring.elements();
            int count = 0;
            while(linestringIter.hasNext()) {
                JsonNode geometryArray = linestringIter.next();

                CoordinateSequence coordSeq = new CoordinateArraySequence(1);
                Coordinate coord = coordSeq.getCoordinate(0);
                coord.x = geometryArray.get(0).asDouble();
                coord.y = geometryArray.get(1).asDouble();

                multipoint[count] = new Point(coordSeq, jtsFactory);
                count++;
            }
            linestring = new MultiPoint(multipoint, jtsFactory);
        } else if("LineString".equals(geometry.getType())) {
            type = GeoJSONGeometryType.LINE_STRING;
            linestring = createLineStringFromJSONArray(jsonLinestring, jtsFactory);
        } else if("MultiLineString".equals(geometry.getType())) {
            type = GeoJSONGeometryType.MULTI_LINE_STRING;
            // Each element is itself an array of positions, converted line by line in source
            // order.
            int lineStringCount = jsonLinestring.size();
            LineString[] multiLineString = new LineString[lineStringCount];

            int count = 0;
            Iterator<JsonNode> linestringIter = jsonLinestring.elements();
            while(linestringIter.hasNext()) {
                JsonNode lineString = linestringIter.next();
                multiLineString[count] = createLineStringFromJSONArray(lineString, jtsFactory);
                count++;
            }
            linestring = new MultiLineString(multiLineString, new GeometryFactory());
        }  else {
            throw new IllegalArgumentException("Trying to instantiate GeoJSONGeometry without geometry type");
        }

        return new GeoJSONGeometry(linestring, type);
    }

    /**
     * Builds one LineString from an array of positions in order; e.g. [[1,2],[3,4]] gives
     * coordinates (1,2) then (3,4).
     */
    private static LineString createLineStringFromJSONArray(@NotNull JsonNode lineString, @NotNull GeometryFactory factory) {
        int lineSize = lineString.size();
        CoordinateSequence coordSeq = new CoordinateArraySequence(lineSize);

        for (int n = 0; n < lineSize; n++) {
            JsonNode point = lineString.get(n);

            Coordinate coord = coordSeq.getCoordinate(n);
            coord.x = point.get(0).asDouble();
            coord.y = point.get(1).asDouble();
        }

        return new LineString(coordSeq, factory);
    }

    /**
     * Private so the class is only used through its static method.
     */
    private GeoJSONGeometryFactory() {

    }
}
