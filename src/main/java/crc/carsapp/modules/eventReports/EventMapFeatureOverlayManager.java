/*
 * Draws event map features on a Google map and keeps the drawn objects in step with an
 * EventMapFeatureCollection. Fetch results arrive in onFetchableUpdate as removed, updated and new
 * features, and an update is applied as a remove followed by an add. Each feature's markers and
 * polylines are stored under its id in the inherited m_markers and m_polylines maps, which
 * removal, hasMarker and getPolylines all read. Points, and line features whose extent need not
 * always show, become one marker per primary coordinate; all other line features become clickable
 * polylines.
 */
package crc.carsapp.modules.eventReports;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.geometries.GeoJSONGeometryType;
import crc.carsapp.overlayManagers.OverlayManager;
import crc.carsapp.overlayManagers.OverlayQueryable;
import crc.carsapp.util.GoogleMapsMarkerWrapper;
import crc.carsapp.util.ImageCache;
import crc.carsapp.util.tasks.GetMarkerIconImageAsyncTask;
import crc.eventreportskit.collections.EventMapFeatureCollection;
import crc.eventreportskit.models.EventMapFeature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventMapFeatureOverlayManager extends OverlayManager<EventMapFeature> implements Fetchable.FetchableListener, OverlayQueryable
{
    private static final String LOG_TAG = "EventMapFeatureOverlayManager";

    public EventMapFeatureOverlayManager(@NotNull final Context context, @NotNull GoogleMap map, @NotNull final EventMapFeatureCollection eventMapFeatureCollection)
    {
        // m_context supplies the display density and the icon loader's context, and m_map receives
        // every marker and polyline.
        m_context = context;
        m_map = map;

        setCollection(eventMapFeatureCollection);
    }


    @Override
    public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object context)
    {
        // A null context carries no change set and is ignored. Otherwise it is taken to be
        // CollectionUpdateData for this feature type.
        if (context != null)
        {
            final CollectionUpdateData<EventMapFeature> data = (CollectionUpdateData<EventMapFeature>) context;

            // Removals run before additions, so a feature's old overlays are gone before new ones
            // are drawn.
            removeModels(data.getRemovedModels());
            updateModels(data.getUpdatedModels());
            addModels(data.getNewModels());
        }
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int responseCode)
    {
        CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of event map feature collection failed. Error code is " + responseCode);
    }


    public Collection<Polyline> getPolylines()
    {
        // Flattens the per-feature lists into a new list. Changing that list does not change what
        // is tracked or drawn.
        final ArrayList<Polyline> allPolylines = new ArrayList<>();
        final Collection<List<Polyline>> collectionsOfPolylines = m_polylines.values();

        for (final List<Polyline> polylines : collectionsOfPolylines)
        {
            allPolylines.addAll(polylines);
        }

        return allPolylines;
    }

    @Override
    public boolean hasMarker(@Nullable GoogleMapsMarkerWrapper marker)
    {
        boolean hasMarker = false;

        // Scans every feature's marker list with contains, so the cost grows with the total number
        // of markers.
        for (final List<GoogleMapsMarkerWrapper> markers : m_markers.values())
        {
            if (markers.contains(marker))
            {
                hasMarker = true;
                break;
            }
        }

        return hasMarker;
    }

    @Override
    protected void addOverlaysForModels(@NotNull List<EventMapFeature> models)
    {
        final ImageCache    imageCache          = ImageCache.getSharedInstance();
        // scaledDensity turns a feature's line width into pixels; for example, width 4 at density
        // 2.0 gives 8.
        final float         displayDensity      = m_context.getResources().getDisplayMetrics().scaledDensity;

        for (final EventMapFeature mapFeature : models)
        {
            final GeoJSONGeometryType geoJSONType = mapFeature.getGeometryType();

            // A line feature is drawn as markers only when its extent is not always visible. Lines
            // whose extent must always show fall through to the polyline branch below.
            if (geoJSONType == GeoJSONGeometryType.POINT || geoJSONType == GeoJSONGeometryType.MULTI_POINT        ||
                    ((geoJSONType == GeoJSONGeometryType.LINE_STRING || geoJSONType == GeoJSONGeometryType.MULTI_LINE_STRING) && !mapFeature.isExtentAlwaysVisible()))
            {
                final List<LatLng> points = mapFeature.getPrimaryCoordinates();
                final List<GoogleMapsMarkerWrapper> markers = new ArrayList<>();

                for (final LatLng point : points)
                {
                    // An anchor of 0.5, 0.5 centres the icon on the coordinate.
                    final MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).position(point);
                    final String markerIconName = mapFeature.getIconName();
                    Bitmap markerBitmap = null;

                    // A feature with no icon name gets the map's default marker. A named icon
                    // missing from the cache makes the marker start hidden.
                    if (markerIconName != null)
                    {
                        markerBitmap = imageCache.getImage(markerIconName);

                        if (markerBitmap != null)
                        {
                            final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markerBitmap);

                            markerOptions.icon(bitmapDescriptor);
                        }
                        else
                        {
                            markerOptions.visible(false);
                        }
                    }

                    GoogleMapsMarkerWrapper marker = new GoogleMapsMarkerWrapper(markerOptions, m_map);

                    markers.add(marker);

                    if (markerBitmap == null && markerIconName != null)
                    {
                        // This runs only on a cache miss. The task is given the marker and this
                        // manager along with the icon name.
                        new GetMarkerIconImageAsyncTask(m_context, marker, this).execute(markerIconName);
                    }
                }

                // put replaces any list already stored for this id without taking its markers off
                // the map, so old overlays must be removed first, as updateModels does.
                m_markers.put(mapFeature.getId(), markers);
            }
            else if (geoJSONType == GeoJSONGeometryType.LINE_STRING || geoJSONType == GeoJSONGeometryType.MULTI_LINE_STRING)
            {
                final List<List<LatLng>> polylines = mapFeature.getPath();
                final List<Polyline> mapPolylines = new ArrayList<>(polylines.size());

                for (final List<LatLng> points : polylines)
                {
                    final PolylineOptions options = new PolylineOptions();

                    options.addAll(points);

                    // scale the line width by the display density
                    options.width(mapFeature.getLineWidth() * displayDensity);
                    options.color(mapFeature.getLineColor());
                    // Clickable polylines can be reported to the map's polyline click handling.
                    options.clickable(true);

                    Polyline polyline = m_map.addPolyline(options);

                    mapPolylines.add(polyline);
                }

                m_polylines.put(mapFeature.getId(), mapPolylines);
            }
        }
    }

    private void addModels(List<EventMapFeature> models)
    {
        // When markers are turned off nothing is drawn, polylines included. Updated features are
        // then removed and not re-added.
        if (m_shouldDisplayMarkers)
        {
            addOverlaysForModels(models);
        }
    }

    private void removeModels(@NotNull List<EventMapFeature> models)
    {
        for (final EventMapFeature mapFeature : models)
        {
            // Both maps are cleared for the id. A feature that was never drawn leaves both lookups
            // null and is skipped.
            String modelId = mapFeature.getId();
            List<GoogleMapsMarkerWrapper> markers = m_markers.remove(modelId);
            List<Polyline> polylines = m_polylines.remove(modelId);

            if (markers != null)
            {
                for (final GoogleMapsMarkerWrapper marker : markers)
                {
                    marker.remove();
                }
            }

            if (polylines != null)
            {
                for (final Polyline polyline : polylines)
                {
                    polyline.remove();
                }
            }
        }
    }

    private void updateModels(@NotNull List<EventMapFeature> models)
    {
        // Removing first keeps addOverlaysForModels from replacing tracked lists while the old
        // markers are still on the map.
        removeModels(models);
        addModels(models);
    }
}
