/*
 * Pairs a map marker with the road sign whose image belongs on it, so both travel as one value.
 * The fields are set only in the constructor and read through package-private getters.
 */
package crc.carsapp.util.tasks;

import crc.carsapp.modules.signs.models.RoadSign;
import crc.carsapp.util.GoogleMapsMarkerWrapper;

import org.jetbrains.annotations.NotNull;

public class SignMarkerImageAsyncTaskDataWrapper
{
    @NotNull
    private GoogleMapsMarkerWrapper m_marker;
    @NotNull
    private RoadSign m_roadSign;

    public SignMarkerImageAsyncTaskDataWrapper(@NotNull GoogleMapsMarkerWrapper marker, @NotNull RoadSign roadSign)
    {
        m_marker = marker;
        m_roadSign = roadSign;
    }

    @NotNull
    GoogleMapsMarkerWrapper getMarker()
    {
        return m_marker;
    }

    @NotNull
    RoadSign getRoadSign()
    {
        return m_roadSign;
    }
}
