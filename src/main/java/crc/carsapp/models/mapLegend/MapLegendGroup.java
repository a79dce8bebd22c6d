/*
 * Holds one legend group parsed from a mapLegendGroup tag: the layer ids it applies to and the
 * legend items that MapLegendManager adds to it after it while parsing. The manager shows a group
 * when any of these ids belongs to a selected map layer.
 */
package crc.carsapp.models.mapLegend;

import android.util.AttributeSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Interface for our map legend config for displaying the map legend.
 */

public class MapLegendGroup
{

    /**
     * Empty by default, so a group without an id attribute matches no layer.
     */
    @NotNull
    private List<String> m_layerIds = new ArrayList<>();

    @NotNull
    private final List<MapLegendItem> m_items = new ArrayList<>();

    /**
     * Only the first id attribute is read, and it may list several layer ids separated by "|".
     */
    MapLegendGroup(@NotNull AttributeSet as) throws IOException, XmlPullParserException
    {
        int count = as.getAttributeCount();
        for (int i = 0; i < count; i++)
        {
            String attribute = as.getAttributeName(i);

            if ("id".equals(attribute))
            {
                String multipleIDs = as.getAttributeValue(i);
                // split takes a regex, and a bare "|" would split between every character, so it
                // is quoted; "a|b" becomes ["a", "b"].
                String[] listOfIDs = multipleIDs.split(Pattern.quote("|"));
                this.m_layerIds = Arrays.asList(listOfIDs);
                break;
            }
        }
    }

    /**
     * Items are kept in the order they appear in the legend XML.
     */
    void addMapLegendItem(@NotNull MapLegendItem item)
    {
        this.m_items.add(item);
    }

    /*
    ===============================================================================================
    MapLegendGroup Interface
    ===============================================================================================
    */

    @NotNull
    List<String> getLayerIds()
    {
        return this.m_layerIds;
    }

    @NotNull
    public List<MapLegendItem> getItems()
    {
        return this.m_items;
    }

}
