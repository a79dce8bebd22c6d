/*
 * Asks a URL passed to execute for an integer count, and marks the given map layer model available
 * only when the request succeeds and returns a count above zero.
 */
package crc.carsapp.util.tasks;

import android.os.AsyncTask;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.NetworkingHelper;
import crc.carsapp.models.mapLayer.MapLayerModel;

import org.jetbrains.annotations.NotNull;

public class CheckEventLayerAvailabilityAsyncTask extends AsyncTask<String, Void, Boolean> {
    private MapLayerModel m_mapLayerModel;

    public CheckEventLayerAvailabilityAsyncTask( @NotNull MapLayerModel mapLayerModel ) {
        m_mapLayerModel = mapLayerModel;
    }

    @Override
    protected Boolean doInBackground( String... strings ) {
        // Exactly one URL is required; passing none or several throws before any request is made.
        if ( strings.length != 1 ) {
            throw new IllegalArgumentException("One url string must be passed to execute CheckEventLayerAvailabilityAsyncTask");
        }

        // Starts as true and is cleared by any failure: an unsuccessful request, a missing or
        // non-Integer body, or a count of zero or less.
        Boolean hasEvents = true;
        ApiResponseWrapper response = NetworkingHelper.jsonGETRequest(strings[0], Integer.class);

        if ( !response.wasRequestSuccessful() ) {
            hasEvents = false;
        } else {
            Object responseObject = response.getFirstInstance();

            if (responseObject == null || !(responseObject instanceof Integer)) {
                hasEvents = false;
            } else {
                Integer eventCount = (Integer)responseObject;

                if ( eventCount <= 0 ) {
                    // no events
                    hasEvents = false;
                }
            }
        }

        return hasEvents;
    }

    @Override
    protected void onPostExecute( @NotNull Boolean hasEvents ) {
        // Runs on the UI thread, so the model's availability is updated there.
        m_mapLayerModel.setAvailable(hasEvents);
    }
}
