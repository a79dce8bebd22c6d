/*
 * Parses the map_legend XML resource once into legend groups, then works out which groups to show
 * from the layers currently selected in the shared MapLayerCollection. The shown list is cached.
 * Every model change reported by the collection clears the cache and notifies the optional
 * LegendManagerListener, and the next getDisplayedMapLegendGroups call rebuilds the list from the
 * current selection.
 */
package crc.carsapp.models.mapLegend;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.collections.MapLayerCollection;
import crc.carsapp.models.mapLayer.MapLayerModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Manager for the parsing and querying the map legend.
 */

public class MapLegendManager implements MapLayerCollection.MapLayerCollectionListener
{

    // =============================================================================================
    //  logging tag
    // =============================================================================================
    private static final String LOG_TAG = "MapLegendManager";

    // =============================================================================================
    //  instance variables
    // =============================================================================================
    @NotNull
    private List<MapLegendGroup> m_allMapLegendGroups;
    /**
     * Null means the list is stale and is rebuilt on the next request.
     */
    @Nullable
    private List<MapLegendGroup> m_displayedMapLegendGroups;
    @Nullable
    private LegendManagerListener m_legendManagerListener;


    // =============================================================================================
    //  constructor
    // =============================================================================================
    public MapLegendManager(@NotNull Context context)
    {
        MapLayerCollection mapLayerCollection = MapLayerCollection.getSharedInstance(context);
        // The manager becomes the collection's change listener, so later layer changes reset the
        // shown groups.
        mapLayerCollection.addModelChangeListener(this);

        Resources res = context.getResources();
        XmlResourceParser parser = res.getXml(R.xml.map_legend);

        this.m_allMapLegendGroups = new ArrayList<>();

        MapLegendGroup currentMapLegendGroup = null;

        try
        {
            int evt;
            // The scan is flat: each mapLegendItem joins the most recently opened mapLegendGroup
            // whatever the nesting, so the file must open a group before its first item.
            while ((evt = parser.next()) != XmlPullParser.END_DOCUMENT)
            {
                if (evt != XmlPullParser.START_TAG)
                {
                    continue;
                }

                String name = parser.getName();

                if ("mapLegendGroup".equals(name))
                {
                    currentMapLegendGroup = new MapLegendGroup(parser);
                    this.m_allMapLegendGroups.add(currentMapLegendGroup);
                }

                if ("mapLegendItem".equals(name))
                {
                    MapLegendItem newItem = new MapLegendItem(parser);
                    assert currentMapLegendGroup != null;
                    currentMapLegendGroup.addMapLegendItem(newItem);
                }

            }
        }
        catch (XmlPullParserException e)
        {
            // Parse and read errors are logged and rethrown unchecked, so the constructor fails;
            // the finally block closes the parser on every path.
            CrcLogger.LOG_ERROR(LOG_TAG, "Error parsing map legend XML" + e);
            throw new RuntimeException("Error parsing legend XML", e);
        }
        catch (IOException e)
        {
            CrcLogger.LOG_ERROR(LOG_TAG, "Error reading map legend XML" + e);
            throw new RuntimeException("Error reading legend XML", e);
        }
        finally
        {
            parser.close();
        }
    }

    // =============================================================================================
    //  helpers
    // =============================================================================================

    /**
     * What to do when our legend needs to updated
     */
    public interface LegendManagerListener
    {
        /**
         * Sent after the shown groups have been cleared; the listener should call
         * getDisplayedMapLegendGroups to get the rebuilt list.
         */
        void onLegendManagerChangeDisplayedGroups(@NotNull MapLegendManager legendManager);
    }

    public void setLegendManagerListener(@Nullable LegendManagerListener legendManagerListener)
    {
        this.m_legendManagerListener = legendManagerListener;
    }

    @NotNull
    public List<MapLegendGroup> getDisplayedMapLegendGroups(@NotNull Context context)
    {
        // With selected layer ids "a" and "c", a group with ids ["b", "c"] is shown and a group
        // with ["d"] is not; groups keep their XML order.
        if (this.m_displayedMapLegendGroups == null)
        {
            MapLayerCollection mapLayerCollection = MapLayerCollection.getSharedInstance(context);
            List<MapLayerModel> selectedMapLayers = mapLayerCollection.getSelectedLayers();
            ArrayList<String> selectedLayerIds = new ArrayList<>(selectedMapLayers.size());
            for (MapLayerModel layerModel : selectedMapLayers)
            {
                selectedLayerIds.add(layerModel.getId());
            }

            // The selected-layer count is only a capacity hint.
            this.m_displayedMapLegendGroups = new ArrayList<>(selectedLayerIds.size());

            for (MapLegendGroup group : this.m_allMapLegendGroups)
            {
                List<String> groupLayerIds = group.getLayerIds();
                for (String id : groupLayerIds)
                {
                    if (selectedLayerIds.contains(id))
                    {
                        this.m_displayedMapLegendGroups.add(group);
                        // The break adds each group at most once, even when several of its ids are
                        // selected.
                        break;
                    }
                }
            }
        }
        return this.m_displayedMapLegendGroups;
    }

    // =============================================================================================
    //  private interface
    // =============================================================================================

    private void setDisplayedMapLegendGroups(@Nullable List<MapLegendGroup> displayedMapLegendGroups)
    {
        // Compared by reference, so resetting a cache that is already null sends no callback;
        // several model changes before the next rebuild produce a single notification.
        if (this.m_displayedMapLegendGroups != displayedMapLegendGroups)
        {
            this.m_displayedMapLegendGroups = displayedMapLegendGroups;
            if (this.m_legendManagerListener != null)
            {
                this.m_legendManagerListener.onLegendManagerChangeDisplayedGroups(this);
            }
        }
    }

    // =============================================================================================
    //  model change listener
    // =============================================================================================
    @Override
    public void onMapLayerCollectionModelChange(@NotNull MapLayerCollection mapLayerCollection,
                                                @NotNull MapLayerModel mapLayerModel)
    {
        // Any layer change the collection reports clears the cache, without checking whether it
        // affects a legend group.
        this.setDisplayedMapLegendGroups(null /* reset */);
    }
}
