/*
 * Holds one point placed along a path by GeometryHelper: its screen position, the index of the
 * path vertex before it, the heading of that segment in degrees, and a LatLng that stays null
 * until setCoordinate is called.
 */
package crc.apikit.geometries;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InterpolatedPoint {
    @NotNull
    private Point m_point;

    @Nullable
    private LatLng m_coordinate;

    private int m_predecessor;
    private double m_heading;

    public InterpolatedPoint(@NotNull Point point, int predecessorIndex, double heading) {
        m_point = point;
        m_predecessor = predecessorIndex;
        m_heading = heading;
    }

    public Point getPoint() {
        return m_point;
    }

    public LatLng getCoordinate() {
        return m_coordinate;
    }

    public void setCoordinate(@NotNull LatLng coordinate) {
        m_coordinate = coordinate;
    }

    public int getPredecessor() {
        return m_predecessor;
    }

    public double getHeading() {
        return m_heading;
    }

}
