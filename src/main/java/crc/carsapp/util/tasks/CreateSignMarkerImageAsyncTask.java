/*
 * Builds road sign marker icons in the background for a single list of sign and marker pairs. On
 * the UI thread it then applies each icon to its marker and makes the marker visible. Icons come
 * from the shared ImageCache, which reuses one bitmap for every sign with the same active state
 * and perpendicular offset.
 */
package crc.carsapp.util.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.BitmapDescriptor;

import crc.carsapp.modules.signs.models.RoadSign;
import crc.carsapp.util.GoogleMapsMarkerWrapper;
import crc.carsapp.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CreateSignMarkerImageAsyncTask extends AsyncTask<List<SignMarkerImageAsyncTaskDataWrapper>, Void, List<SignsMarkerImageTaskResultWrapper>> {

    @NotNull
    private Context m_context;

    public CreateSignMarkerImageAsyncTask( @NotNull Context context ) {
        m_context = context;
    }

    @Override
    protected List<SignsMarkerImageTaskResultWrapper> doInBackground( List<SignMarkerImageAsyncTaskDataWrapper>... lists ) {
        // execute must receive exactly one list; an empty list simply yields no results.
        if ( lists.length != 1 ) {
            throw new IllegalArgumentException("A single SignMarkerImageAsyncTaskDataWrapper should be passed to execute CreateSignMarkerImageAsyncTask");
        }

        ImageCache imageCache = ImageCache.getSharedInstance();

        List<SignMarkerImageAsyncTaskDataWrapper> dataList = lists[0];

        ArrayList<SignsMarkerImageTaskResultWrapper> resultList = new ArrayList<>(dataList.size());

        for ( SignMarkerImageAsyncTaskDataWrapper dataWrapper : dataList ) {
            RoadSign sign = dataWrapper.getRoadSign();
            // Removed markers are not skipped here. Their icons are still built and cached, but
            // applying them later does nothing, because a removed wrapper holds no marker or
            // options.
            BitmapDescriptor iconBitmap = imageCache.getSignIconForRoadSign(m_context, sign);

            resultList.add(new SignsMarkerImageTaskResultWrapper(dataWrapper.getMarker(), iconBitmap));
        }

        return resultList;
    }

    @Override
    protected void onPostExecute( List<SignsMarkerImageTaskResultWrapper> imageTaskResultWrapper ) {
        for ( SignsMarkerImageTaskResultWrapper listItem : imageTaskResultWrapper ) {
            // Runtime exceptions from the map are caught per item, so the remaining markers still
            // get their icons.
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
