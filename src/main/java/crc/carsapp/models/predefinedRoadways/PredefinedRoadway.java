package crc.carsapp.models.predefinedRoadways;

import org.jetbrains.annotations.NotNull;

/**
 * Pairs a route designator with a FIPS code. Both are set once in the constructor, and the class
 * has no setters.
 */
public class PredefinedRoadway
{

    @NotNull private String m_routeDesignator;

    private int m_fips;

    // Roads should only be created by a factory and not by external application elements
    PredefinedRoadway(@NotNull String routeDesignator, int fips)
    {
        m_routeDesignator = routeDesignator;
        m_fips = fips;
    }

    /**
     * Get Route Designation
     *
     * @return Route Designation of the roadway
     */
    @NotNull
    public String getRouteDesignator()
    {
        return m_routeDesignator;
    }

    public int getFips()
    {
        return m_fips;
    }

}
