/*
 * Renders camera cluster icons in the background for a single list of marker and cluster-size
 * pairs. On the UI thread it then applies each icon to its marker and makes the marker visible.
 * Icons come from the shared ImageCache, keyed by cluster size and drawn at the scaled cluster
 * grid size less two pixels.
 */
package crc.carsapp.util.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.BitmapDescriptor;

import crc.carsapp.modules.cameras.CameraMarkerManager;
import crc.carsapp.util.GoogleMapsMarkerWrapper;
import crc.carsapp.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CreateCameraClusterImageAsyncTask extends AsyncTask<List<CameraClusterAsyncTaskDataWrapper>, Void, List<CameraClusterImageTaskResultWrapper>> {

    @NotNull
    private Context m_context;

    public CreateCameraClusterImageAsyncTask( @NotNull Context context ) {
        m_context = context;
    }

    @Override
    protected List<CameraClusterImageTaskResultWrapper> doInBackground( List<CameraClusterAsyncTaskDataWrapper>... lists ) {
        // execute must receive exactly one list. That list may be empty, which gives an empty
        // result.
        if ( lists.length != 1 ) {
            throw new IllegalArgumentException("A single CameraClusterAsyncTaskDataWrapper should be passed to execute CreateCameraClusterImageAsyncTask");
        }

        ImageCache imageCache = ImageCache.getSharedInstance();
        final int SCALED_GRID_WIDTH = CameraMarkerManager.getScaledClusterGridWidth(m_context);
        final int SCALED_GRID_HEIGHT = CameraMarkerManager.getScaledClusterGridHeight(m_context);

        List<CameraClusterAsyncTaskDataWrapper> dataList = lists[0];

        ArrayList<CameraClusterImageTaskResultWrapper> resultList = new ArrayList<>(dataList.size());

        for ( CameraClusterAsyncTaskDataWrapper dataWrapper : dataList ) {
            GoogleMapsMarkerWrapper markerWrapper = dataWrapper.getMarker();

            // Markers already flagged by GoogleMapsMarkerWrapper.remove are skipped, so no icon is
            // built or applied for them.
            if ( !markerWrapper.isRemoved() ) {
                // Width and height are each the scaled grid size minus two. A cached bitmap of a
                // different size is redrawn, so a change in grid scale refreshes the cache entry
                // for that cluster size.
                BitmapDescriptor iconBitmap = imageCache.getCameraClusterIcon(m_context, dataWrapper.getClusterSize(), SCALED_GRID_WIDTH - 2, SCALED_GRID_HEIGHT - 2);

                resultList.add(new CameraClusterImageTaskResultWrapper(markerWrapper, iconBitmap));
            }
        }

        return resultList;
    }

    @Override
    protected void onPostExecute( List<CameraClusterImageTaskResultWrapper> imageTaskResultWrapper ) {
        for ( CameraClusterImageTaskResultWrapper listItem : imageTaskResultWrapper ) {
            // A marker removed after the background step holds no Marker or options, so setIcon
            // and setVisible do nothing. A runtime exception from the map is swallowed so that one
            // failed marker does not stop the rest.
            try {
                GoogleMapsMarkerWrapper markerWrapper = listItem.m_marker;

                markerWrapper.setIcon(listItem.m_bitmapDescriptor);
                markerWrapper.setVisible(true);
            } catch (RuntimeException e) {
                // We simply ignore this exception.
            }
        }
    }

}
