/*
 * Builds one group of map layers from an XML parser positioned on the group's start tag. It reads
 * the title attribute, then creates a MapLayerModel for each nested mapLayer element until it
 * reaches the group's matching end tag. The group registers itself as listener of every model it
 * creates, so availability and selection changes pass up through it to the group's own listener.
 * An availability change also drops the cached available-layer list, so the next
 * getAvailableLayers call rebuilds it.
 */
package crc.carsapp.models.mapLayer;

import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlPullParserException;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

/**
 * Parses out a Map Layer group from our app config xml.
 */

public class MapLayerGroup implements MapLayerModel.MapLayerModelListener
{

    /**
     * Lazily built cache of the layers that were available when it was filled; null means it must
     * be rebuilt from m_layers.
     */
    private ArrayList<MapLayerModel> m_availableLayers;
    private final ArrayList<MapLayerModel> m_layers;
    private String m_title;
    private MapLayerGroupListener m_listener;

    /**
     * The parser must sit on the group's START_TAG; on return it sits on the matching END_TAG, and
     * selectedIDs is handed unchanged to every layer model.
     */
    public MapLayerGroup(@NotNull XmlResourceParser p, @Nullable List<String> selectedIDs,
                         @NotNull MapLayerGroupListener listener)
            throws XmlPullParserException, IOException
    {
        this.m_listener = listener;

        int attributeCount = p.getAttributeCount();
        for (int i = 0; i < attributeCount; i++)
        {
            String attribute = p.getAttributeName(i);
            if ("title".equals(attribute))
            {
                this.m_title = p.getAttributeValue(i);
                // Only the first title attribute is used; without one the title stays null.
                break;
            }
        }

        this.m_layers = new ArrayList<>();

        // Depth counter that starts at 1 for the group's own start tag, already consumed; e.g.
        // group, mapLayer, /mapLayer, /group moves it 1, 2, 1, 0 and the loop ends.
        int startCount = 1;

        while (startCount != 0)
        {
            int evt = p.next();
            if (evt == START_TAG)
            {
                String xmlTag = p.getName();

                if ("mapLayer".equals(xmlTag))
                {
                    // The model only reads the current tag's attributes and does not advance the
                    // parser, so this start tag is still counted below; tags of any other name are
                    // counted too, keeping the depth correct.
                    MapLayerModel newModel = new MapLayerModel(p, selectedIDs, this);
                    m_layers.add(newModel);
                }
                startCount++;
            }
            else if (evt == END_TAG)
            {
                startCount--;
            }
        }
    }

    @Nullable
    public String getTitle()
    {
        return this.m_title;
    }

    @NotNull
    public ArrayList<MapLayerModel> getLayers()
    {
        return this.m_layers;
    }

    @NotNull 
    public ArrayList<MapLayerModel> getAvailableLayers()
    {
        // Callers get the same list instance until an availability change clears it.
        if (this.m_availableLayers == null) // store the available ones for faster access later
        {
            this.m_availableLayers = new ArrayList<>(m_layers.size());
            for (MapLayerModel layerModel : m_layers)
            {
                if (layerModel.isAvailable())
                {
                    this.m_availableLayers.add(layerModel);
                }
            }
        }

        return this.m_availableLayers;
    }

    // implementing ModelListener

    @Override
    public void onMapLayerAvailabilityChanged(@NotNull MapLayerModel model)
    {
        // Cleared before forwarding, so a listener that calls getAvailableLayers from the callback
        // gets a freshly built list.
        this.m_availableLayers = null;
        this.m_listener.onMapLayerAvailabilityChanged(model);
    }

    @Override
    public void onMapLayerSelectionChanged(@NotNull MapLayerModel model)
    {
        // Selection does not affect the availability cache, so it is only forwarded.
        this.m_listener.onMapLayerSelectionChanged(model);
    }

    // MapLayerModelGroup listener

    public interface MapLayerGroupListener extends MapLayerModel.MapLayerModelListener
    {

    }

}
