/*
 * Keeps one Google Maps marker per RWIS station, keyed by station ID, in step with the updates
 * that a RwisCollection delivers to onFetchableUpdate. Each update first removes the markers of
 * reports that dropped out. Then, when markers are shown, addOverlaysForModels creates or moves
 * markers for the new reports. Icons come from RwisValueConverter for each report, and the marker
 * map, map, context and display flag are inherited from OverlayManager.
 */
package crc.carsapp.modules.rwis;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.carsapp.modules.rwis.collections.RwisCollection;
import crc.carsapp.modules.rwis.models.RwisValueConverter;
import crc.carsapp.modules.rwis.models.StationReport;
import crc.carsapp.overlayManagers.OverlayManager;
import crc.carsapp.util.GoogleMapsMarkerWrapper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RwisMarkerManager extends OverlayManager<StationReport> {

    private static final String LOG_TAG = "RwisMarkerManager";
    @NotNull
    private RwisValueConverter m_valueConverter;

    public RwisMarkerManager(@NotNull Context context, @NotNull GoogleMap map,
                             @NotNull RwisCollection rwisCollection) {

        m_context = context;
        m_map = map;
        setCollection(rwisCollection);
        m_valueConverter = new RwisValueConverter();
    }

    @Override
    protected void addOverlaysForModels(@NotNull List<StationReport> models) {

        for (StationReport stationReport : models) {

            int stationId = stationReport.getStationId();
            // The icon is resolved for every report but only used when a new marker is built; an
            // existing marker keeps the icon it was created with and is only moved.
            int resourceId = m_valueConverter.iconResourceIdForStation(stationReport);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(resourceId);
            GoogleMapsMarkerWrapper marker = null;

            // m_markers maps a station ID to a list of markers, and this class only ever stores a
            // one-element list, so the first entry is the station's marker.
            List<GoogleMapsMarkerWrapper> markers = m_markers.get(stationId);

            if (markers != null && markers.size() > 0) {
                marker = markers.get(0);
            }

            if (marker == null) {

                MarkerOptions options =
                        new MarkerOptions()
                                .position(stationReport.getLocation().getPosition())
                                .icon(icon)
                                .anchor(.5f, .5f);

                marker = new GoogleMapsMarkerWrapper(options, m_map);
                ArrayList<GoogleMapsMarkerWrapper> associatedMarker =
                        new ArrayList<>(1);

                associatedMarker.add(marker);

                m_markers.put(stationReport.getStationId(), associatedMarker);

            } else {

                marker.setPosition(stationReport.getLocation().getPosition());
            }
        }
    }

    @Override
    public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object data) {

        // A null payload has nothing to add or remove, so the markers are left as they are.
        if(data == null) {
            return;
        }

        CollectionUpdateData<StationReport> updateData =
                (CollectionUpdateData<StationReport>) data;

        // Removals run before additions. A station listed in both would otherwise have its marker
        // reused by addOverlaysForModels and then deleted here, leaving it off the map.
        List<StationReport> removed = updateData.getRemovedModels();

        for(StationReport stationReport : removed) {

            int id = stationReport.getStationId();
            List<GoogleMapsMarkerWrapper> markers = m_markers.remove(id);

            if (markers != null) {

                for (GoogleMapsMarkerWrapper marker : markers) {
                    marker.remove();
                }
            }
        }

        // When markers are hidden, removed stations still lose their markers, but no new ones are
        // created.
        if(m_shouldDisplayMarkers) {
            addOverlaysForModels(updateData.getNewModels());
        }
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode) {

        // Failures are only logged; markers already on the map stay where they are.
        CrcLogger.LOG_ERROR(LOG_TAG,
                "Fetch of Station Report collection failed. Error code is " + errorCode);
    }
}
