/*
 * Holds the text and image resource of one legend entry, read from the attributes of a
 * mapLegendItem tag.
 */
package crc.carsapp.models.mapLegend;

import android.util.AttributeSet;

import org.jetbrains.annotations.NotNull;

/**
 * Supporting interface for keeping track of legend items.
 */

public class MapLegendItem
{

    @NotNull
    private String m_text = "";
    private int m_imageResource;

    /**
     * A missing text attribute keeps the empty string, an image value that is not a resource
     * reference gives 0, other attributes are ignored, and a repeated attribute keeps its last
     * value.
     */
    MapLegendItem(@NotNull AttributeSet as)
    {
        int count = as.getAttributeCount();
        for (int i = 0; i < count; i++)
        {
            String attribute = as.getAttributeName(i);
            if ("text".equals(attribute))
            {
                this.m_text = as.getAttributeValue(i);
            }
            else if ("image".equals(attribute))
            {
                this.m_imageResource = as.getAttributeResourceValue(i, 0);
            }
        }
    }

    /*
    ===============================================================================================
    MapLegendItem Interface
    ===============================================================================================
    */

    @NotNull
    public String getText()
    {
        return this.m_text;
    }

    public int getImageResource()
    {
        return this.m_imageResource;
    }

}
