package crc.apikit.geometries;

/**
 * The GeoJSON geometry types the app reads ("Point", "MultiPoint", "LineString", "MultiLineString");
 * UNKNOWN stands for any other or a missing geometry.
 */
public enum GeoJSONGeometryType {
    POINT, MULTI_POINT, LINE_STRING, MULTI_LINE_STRING, UNKNOWN
}
