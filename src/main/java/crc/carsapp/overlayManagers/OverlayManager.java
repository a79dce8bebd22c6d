package crc.carsapp.overlayManagers;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import crc.apikit.Fetchable;
import crc.apikit.ModelCollection;
import crc.carsapp.util.GoogleMapsMarkerWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OverlayManager<ModelType> implements Fetchable.FetchableListener{

    @NotNull protected Context m_context;
    //region Variable Declarations
    @NotNull protected GoogleMap m_map;
    @NotNull protected Map<Object, List<GoogleMapsMarkerWrapper>> m_markers = new HashMap<>();
    @NotNull protected Map<Object, List<Polyline>> m_polylines = new HashMap<>();
    @Nullable protected ModelCollection<ModelType> m_modelCollection;
    protected boolean m_shouldDisplayMarkers;
    //endregion

    //region Public Methods

    /**
     * Whether or not the poly line and markers should currently be passed to the map
     * <p/>
     * This property should be switched when the overlay is hidden to avoid allocating resources
     * to overlays that aren't going to be shown.
     * @param shouldDisplayMarkers Should display polylines/markers
     */
    public void setShouldDisplayMarkers(boolean shouldDisplayMarkers) {

        if (m_shouldDisplayMarkers != shouldDisplayMarkers) {
            m_shouldDisplayMarkers = shouldDisplayMarkers;
            if (m_shouldDisplayMarkers && m_modelCollection != null) {

                //Add all the overlays
                List<ModelType> models = m_modelCollection.getAllModels();
                addOverlaysForModels(models);

            } else {
                //Remove all the overlays
                removeAllOverlays();
            }
        }
    }

    /**
     * Removes all markers and polylines from the map
     */
    public void removeAllOverlays() {

        for (Map.Entry<Object, List<GoogleMapsMarkerWrapper>> entry : m_markers.entrySet()) {
            for (GoogleMapsMarkerWrapper marker : entry.getValue()) {
                marker.remove();
            }
        }
        m_markers = new HashMap<>();

        for (Map.Entry<Object, List<Polyline>> entry : m_polylines.entrySet()) {
            for (Polyline polyline : entry.getValue()) {
                polyline.remove();
            }
        }

        m_polylines = new HashMap<>();
    }

    /**
     * Removes all markers and polylines from the map and adds them again
     */
    public void refresh(@NotNull Context context, @NotNull GoogleMap map) {

        //Remove all the overlays
        removeAllOverlays();
        m_context = context;
        m_map = map;

        //Re add overlays via the setsShouldDisplayMarkers flag
        if (m_shouldDisplayMarkers) {
            m_shouldDisplayMarkers = false;

            setShouldDisplayMarkers(true);
        }
    }

    /**
     * This will look for a marker with a particular object and return the ID of the associated model.
     * <p/>
     * Note: This is somewhat less efficient than simply accessing a dictionary with the marker id,
     * because it needs to construct the backwards search.
     * @param overlay The overlay to search for
     * @return The model ID associated with the overlay object
     */
    @Nullable
    public Object getIdForOverlay(@NotNull Object overlay) {

        //Map each index
        for (Map.Entry<Object, List<GoogleMapsMarkerWrapper>> markerEntry : m_markers.entrySet()) {
            List<GoogleMapsMarkerWrapper> entryMarkerList = markerEntry.getValue();
            for (GoogleMapsMarkerWrapper markerWrapper : entryMarkerList) {
                Marker marker = markerWrapper.getMarker();
                if (marker != null && marker.equals(overlay)) {
                    return markerEntry.getKey();
                }
            }
        }

        for (Map.Entry<Object, List<Polyline>> polylineEntry : m_polylines.entrySet()) {
            List<Polyline> entryPolylineCollection = polylineEntry.getValue();
            for (Polyline polyline : entryPolylineCollection) {
                if (polyline.equals(overlay)) {
                    return polylineEntry.getKey();
                }
            }
        }

        return null;
    }
    //endregion

    //region Protected Methods

    /**
     * Sets the collection for the overlay manager and registers as its listener.
     */
    protected void setCollection(@NotNull ModelCollection<ModelType> collection) {

        //Do nothing if the same object.
        if (m_modelCollection != collection) {
            //If existing, remove listener
            if (m_modelCollection != null) {
                m_modelCollection.removeListener(this);
            }

            //Update and add listener
            m_modelCollection = collection;
            m_modelCollection.addListener(this);
        }
    }

    /**
     * The default set of overlays for all the collection objects.
     * <p/>
     * Each subclass is responsible for implementing this
     */
    protected abstract void addOverlaysForModels(List<ModelType> models);

    /**
     * Returns all markers managed by this overlay manager
     */
    protected List<GoogleMapsMarkerWrapper> getAllMarkers() {

        ArrayList<GoogleMapsMarkerWrapper> allMarkers = new ArrayList<>();

        for (Map.Entry<Object, List<GoogleMapsMarkerWrapper>> entry : m_markers.entrySet()) {
            List<GoogleMapsMarkerWrapper> markers = entry.getValue();
            for (GoogleMapsMarkerWrapper marker : markers) {
                allMarkers.add(marker);
            }
        }

        return allMarkers;
    }
    //endregion
}
