/*
 * Keeps map markers in step with the static content layers the user turns on or off. The
 * constructor makes one collection per static content layer, keyed by layer id, and passes itself
 * as each collection's listener. updateOverlays shows or removes a layer's markers, fetching the
 * layer first when it has no items. A fetch that completes later redraws the layer only while it
 * is still selected. Markers are tracked by item id in one map shared by all layers, which also
 * answers the marker lookups of OverlayQueryable.
 */
package crc.carsapp.modules.staticContent;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.carsapp.collections.MapLayerCollection;
import crc.carsapp.models.mapLayer.MapLayerModel;
import crc.carsapp.modules.staticContent.collections.StaticContentCollection;
import crc.carsapp.modules.staticContent.models.StaticContentItem;
import crc.carsapp.overlayManagers.OverlayQueryable;
import crc.carsapp.util.GoogleMapsMarkerWrapper;
import crc.carsapp.util.ImageCache;
import crc.carsapp.util.tasks.GetMarkerIconImageAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StaticLayersMarkerManager implements Fetchable.FetchableListener,
                                                  OverlayQueryable // Interface
{
    // Private Member Variables
    private static final String LOG_TAG = "StaticLayersMarkerManager";

    @NotNull private Context m_context;

    @NotNull private GoogleMap m_googleMap;

    /**
     * Built once in the constructor from the static content layers, keyed by layer id.
     */
    @NotNull private HashMap<String, StaticContentCollection> m_staticLayerItemCollections;

    /**
     * Collections whose layer is currently shown; onFetchableUpdate redraws only these.
     */
    @NotNull private List<StaticContentCollection> m_selectedLayers;
    /**
     * Marker wrappers keyed by item id across all layers, so an id present in two layers shares
     * one entry.
     */
    @NotNull private HashMap<String, GoogleMapsMarkerWrapper> m_usedOverlays;

    // Public API
    public StaticLayersMarkerManager(@NotNull Context context, @NotNull GoogleMap googleMap)
    {
        m_context = context;
        m_googleMap = googleMap;

        MapLayerCollection layerCollection =
                MapLayerCollection.getSharedInstance(m_context);

        List<MapLayerModel> staticContentLayers =
                layerCollection.getLayersByType(MapLayerModel.LAYER_TYPE.STATIC_CONTENT, true);
        int layerCount = staticContentLayers.size();

        m_staticLayerItemCollections = new HashMap<String, StaticContentCollection> (layerCount);

        for (MapLayerModel layer : staticContentLayers)
        {
            StaticContentCollection collection =
                    new StaticContentCollection(m_context, layer, this);

            m_staticLayerItemCollections.put(layer.getId(), collection);
        }

        int collectionCount = m_staticLayerItemCollections.size();

        m_selectedLayers = new ArrayList<StaticContentCollection>(collectionCount);

        m_usedOverlays = new HashMap<String, GoogleMapsMarkerWrapper>();
    }

    public void updateOverlays(@NotNull MapLayerModel mapLayer)
    {
        StaticContentCollection collection =
                m_staticLayerItemCollections.get(mapLayer.getId());

        // The layer's own selected flag decides between showing and removing.
        boolean layerNeedsToBeAdded = mapLayer.isSelected();

        if (layerNeedsToBeAdded)
        {
            List<StaticContentItem> items = collection.getAllModels();

            // If we have not loaded this data yet, do so now and
            // add the overlays when loading is complete
            if (items.size() == 0)
            {
                collection.fetch(m_context);
            }

            // Called even when there are no items yet, because it puts the collection into
            // m_selectedLayers. That is what lets onFetchableUpdate draw the items once they
            // arrive.
            displayOverlaysForCollection(collection);
        }
        else
        {
            removeOverlaysForCollection(collection);
        }
    }

    // FetchableListener
    // -----------------
    //
    @Override
    public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object data)
    {
        // Only collections created in the constructor have this manager as listener, so the cast
        // matches them.
        StaticContentCollection staticContentCollection =
                (StaticContentCollection)fetchable;

        // If the collection is currently being displayed, this will
        // reload the data.
        boolean overlaysAreDisplayed =
                areOverlaysDisplayedForCollection(staticContentCollection);

        // A layer switched off before its fetch finished is not drawn.
        if (overlaysAreDisplayed)
        {
            displayOverlaysForCollection(staticContentCollection);
        }
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode)
    {
        CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of static marker collection failed. Error code is " +
                                           errorCode);
    }

    // OverlayQueryable
    // ----------------
    //
    @Override
    public boolean hasMarker(@Nullable GoogleMapsMarkerWrapper marker)
    {
        // Every stored wrapper is non-null, so a null argument returns false.
        return m_usedOverlays.values().contains(marker);
    }

    @Nullable
    public String getIdForOverlay(@NotNull Marker markerForCompare)
    {
        String returnValue = null;

        // Linear scan over all tracked markers. The first wrapper whose marker equals the given
        // one supplies its item id, and null means the marker belongs to none of these layers.
        for (Map.Entry<String, GoogleMapsMarkerWrapper> entry : m_usedOverlays.entrySet())
        {
            GoogleMapsMarkerWrapper markerWrapper = entry.getValue();
            Marker marker = markerWrapper.getMarker();

            // Wrappers whose marker is null are skipped.
            if (marker != null && marker.equals(markerForCompare))
            {
                returnValue = entry.getKey();
                break;
            }
        }

        return returnValue;
    }




    // Static Layers Specific API
    @Nullable
    public StaticContentCollection getCollectionForMarkerId(@NotNull String id)
    {
        StaticContentCollection returnCollection = null;

        // Searches every collection, not only the selected ones. HashMap order is unspecified, so
        // if two collections held the same id, either one could be returned.
        for (StaticContentCollection collection : m_staticLayerItemCollections.values())
        {
            StaticContentItem item = collection.getItem(id);

            if (item != null)
            {
                returnCollection = collection;
                break;
            }
        }

        return returnCollection;
    }

    // Private API
    private void displayOverlaysForCollection(@NotNull StaticContentCollection collection)
    {
        // Guarded so that a collection is listed once, however often it is redisplayed.
        if (!m_selectedLayers.contains(collection))
        {
            m_selectedLayers.add(collection);
        }

        ImageCache imageCache = ImageCache.getSharedInstance();

        for (StaticContentItem item : collection.getAllModels())
        {
            GoogleMapsMarkerWrapper overlay = null;
            Bitmap iconBitmap = null;
            String iconName = item.getIconName();
            String itemId = item.getId();

            // Existing wrappers are updated in place, so redisplaying after a fetch does not add a
            // second marker for the same item.
            overlay = m_usedOverlays.get(itemId);
            if (overlay == null)
            {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(item.getLatLng());
                // A centered anchor puts the middle of the icon on the item's position.
                markerOptions.anchor(0.5f, 0.5f);

                if (iconName != null)
                {
                    iconBitmap = imageCache.getImage(iconName);
                    if (iconBitmap != null)
                    {
                        BitmapDescriptor iconDescriptor =
                                BitmapDescriptorFactory.fromBitmap(iconBitmap);
                        markerOptions.icon(iconDescriptor);
                    }
                    else
                    {
                        // Without a cached icon, the marker starts hidden instead of showing the
                        // default pin while the icon is fetched below.
                        markerOptions.visible(false);
                    }
                }

                overlay = new GoogleMapsMarkerWrapper(markerOptions, m_googleMap);
            }
            else
            {
                if (iconName != null)
                {
                    iconBitmap = imageCache.getImage(iconName);
                    if (iconBitmap != null)
                    {
                        BitmapDescriptor iconDescriptor =
                                BitmapDescriptorFactory.fromBitmap(iconBitmap);
                        overlay.setIcon(iconDescriptor);
                    }
                    else
                    {
                        // On a cache miss the existing marker is hidden, the same rule as for a
                        // new one.
                        overlay.setVisible(false);
                    }
                }

                // Moves the marker to the item's coordinates from the latest data.
                overlay.setPosition(item.getLatLng());
            }

            // Both conditions are needed, because iconBitmap is also null when the item has no
            // icon name, and then nothing should be fetched.
            if (iconBitmap == null && iconName != null)
            {
                // Asynchronously pull image to be used for the icon
                // and set it on the marker
                new GetMarkerIconImageAsyncTask(m_context, overlay, this).execute(iconName);
            }

            // Putting an existing wrapper overwrites its entry with itself; a new wrapper starts
            // being tracked here.
            m_usedOverlays.put(itemId, overlay);
        }
    }

    private void removeOverlaysForCollection(@NotNull StaticContentCollection collection)
    {
        // Removed from the selection first, so a fetch completing afterwards does not redraw the
        // layer.
        m_selectedLayers.remove(collection);

        for (StaticContentItem item : collection.getAllModels())
        {
            String itemId = item.getId();

            // Only the markers of items now in the collection are removed; dropping the entry also
            // stops hasMarker and getIdForOverlay from reporting them.
            GoogleMapsMarkerWrapper overlay = m_usedOverlays.remove(itemId);
            if (overlay != null)
            {
                overlay.remove();
            }
        }
    }

    private boolean areOverlaysDisplayedForCollection(@NotNull StaticContentCollection collection)
    {
        return m_selectedLayers.contains(collection);
    }
}
