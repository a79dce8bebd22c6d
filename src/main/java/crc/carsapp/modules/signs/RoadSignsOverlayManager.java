/*
 * Keeps Google Map markers in step with a road sign collection. Each fetch update adds, removes,
 * then refreshes markers, and m_markers maps each sign ID to a one-element list holding its marker
 * wrapper. Marker images come from one background task per batch of signs. Updates are ignored
 * when the data is null or m_shouldDisplayMarkers is false.
 */
package crc.carsapp.modules.signs;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.carsapp.R;
import crc.carsapp.modules.signs.collections.RoadSignCollection;
import crc.carsapp.modules.signs.models.RoadSign;
import crc.carsapp.overlayManagers.OverlayManager;
import crc.carsapp.util.GoogleMapsMarkerWrapper;
import crc.carsapp.util.tasks.CreateSignMarkerImageAsyncTask;
import crc.carsapp.util.tasks.SignMarkerImageAsyncTaskDataWrapper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RoadSignsOverlayManager extends OverlayManager<RoadSign>
{
    private static final String LOG_TAG = "RoadSignOverlayManager";

    public RoadSignsOverlayManager(@NotNull Context context, @NotNull GoogleMap map, @NotNull RoadSignCollection roadSignCollection)
    {
        m_context = context;
        m_map = map;
        setCollection(roadSignCollection);
    }

    //region Fetchable Delegate Methods

    @Override
    public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object data)
    {
        // Casting a null payload yields null without error, so the cast is safe before the null
        // check below.
        CollectionUpdateData<RoadSign> updateData = (CollectionUpdateData)data;
        // While markers are hidden the whole update is skipped, so no entries are added to or
        // removed from m_markers.
        if (data != null && m_shouldDisplayMarkers)
        {
            addOverlaysForModels(updateData.getNewModels());

            // Removal looks markers up by sign ID, so signs not in m_markers are silently ignored.
            removeOverlaysForModels(updateData.getRemovedModels());

            updateOverlaysForModels(updateData.getUpdatedModels());
        }
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode)
    {
        // A failure is only logged and existing markers stay on the map unchanged.
        CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of road sign collection failed. Error code is " + errorCode);
    }

    @Override
    protected void addOverlaysForModels(@NotNull List<RoadSign> models)
    {
        ArrayList<SignMarkerImageAsyncTaskDataWrapper> backgroundDataList = new ArrayList<SignMarkerImageAsyncTaskDataWrapper>(models.size());
        for (RoadSign sign : models)
        {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(sign.getLatLng());
            markerOptions.visible(false);

            // Set the anchor according the perpendicular axis of the sign
            double perpendicularRadiansOffset = sign.getPerpendicularRadiansOffset();
            // Anchor fractions run from 0 to 1 across the image, (0,0) top-left. Offset 0 gives x
            // = 0.0, y = 0.5 (middle of the left edge). An offset of π/2 gives x = 0.5, y = 1.0
            // (bottom centre).
            double anchorX = Math.cos(perpendicularRadiansOffset) * -0.5 + 0.5;
            double anchorY = Math.sin(perpendicularRadiansOffset) * 0.5 + 0.5;

            markerOptions.anchor((float)anchorX, (float)anchorY);

            // Only inactive signs get a title and an "inactive" snippet; active signs carry no
            // info text.
            if (!sign.isActive())
            {
                markerOptions.title(sign.getName());
                markerOptions.snippet(m_context.getString(R.string.sign_not_active));
            }

            GoogleMapsMarkerWrapper marker = new GoogleMapsMarkerWrapper(markerOptions, m_map);
            ArrayList<GoogleMapsMarkerWrapper> associatedMarker = new ArrayList<GoogleMapsMarkerWrapper>(1);
            associatedMarker.add(marker);
            // The marker is kept in a one-element list under the sign ID, which is where removal
            // and update find it.
            m_markers.put(sign.getId(), associatedMarker);

            SignMarkerImageAsyncTaskDataWrapper dataWrapper = new SignMarkerImageAsyncTaskDataWrapper(marker, sign);
            backgroundDataList.add(dataWrapper);
        }
        // One task builds the images for the whole batch; it runs even when the list is empty.
        new CreateSignMarkerImageAsyncTask(m_context).execute(backgroundDataList);
    }
    //endregion

    private void removeOverlaysForModels(@NotNull List<RoadSign> models)
    {
        for (RoadSign sign : models)
        {
            // remove both returns and drops the entry, so later updates for this ID find nothing.
            List<GoogleMapsMarkerWrapper> markers = m_markers.remove(sign.getId());

            if (markers != null)
            {
                for (GoogleMapsMarkerWrapper marker : markers)
                {
                    marker.remove();
                }
            }
        }
    }

    private void updateOverlaysForModels(@NotNull List<RoadSign> models)
    {
        ArrayList<SignMarkerImageAsyncTaskDataWrapper> backgroundDataList = new ArrayList<SignMarkerImageAsyncTaskDataWrapper>(models.size());
        for (RoadSign sign : models)
        {
            List<GoogleMapsMarkerWrapper> markers = m_markers.get(sign.getId());
            // Signs with no marker yet are skipped here; an update never creates one.
            if (markers != null && markers.size() > 0)
            {
                // Only the first marker in the list is re-anchored and given a new image.
                GoogleMapsMarkerWrapper marker = markers.get(0);

                // Update the anchor according the perpendicular axis of the sign
                double perpendicularRadiansOffset = sign.getPerpendicularRadiansOffset();
                double anchorX = Math.cos(perpendicularRadiansOffset) * -0.5 + 0.5;
                double anchorY = Math.sin(perpendicularRadiansOffset) * 0.5 + 0.5;

                marker.setAnchor((float) anchorX, (float) anchorY);

                SignMarkerImageAsyncTaskDataWrapper dataWrapper = new SignMarkerImageAsyncTaskDataWrapper(marker, sign);
                backgroundDataList.add(dataWrapper);
            }
        }
        new CreateSignMarkerImageAsyncTask(m_context).execute(backgroundDataList);
    }
}
