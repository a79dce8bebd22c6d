/*
 * Performs one GET for a Fetchable in the background. It adds optional query parameters to the
 * Fetchable's URL and parses the JSON reply into a list of m_classType. The wrapper goes to
 * processJSONResponse, and its result goes to the Fetchable's listeners on the main thread.
 */
package crc.apikit;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FetchableAsyncTask extends AsyncTask<Map<String, String>, Void, Object> {
    @NotNull
    private Fetchable m_fetchable;

    @NotNull
    private String m_urlString;

    @NotNull
    Class m_classType;

    public FetchableAsyncTask(@NotNull String urlString, @NotNull Fetchable fetchable, @NotNull Class classType) {
        m_urlString = urlString;
        m_fetchable = fetchable;
        m_classType = classType;
    }

    @Nullable
    @Override
    protected Object doInBackground(Map<String, String>... queryParams) {
        //Pull apart the url so we can attach the parameters
        Uri.Builder uriBuilder = Uri.parse(m_urlString).buildUpon();

        // Only the first map given to execute is used. Fetchable's execute(params) with a null map
        // arrives as a one-element array holding null, and a call with no arguments gives an empty
        // array.
        Map<String, String> params = null;
        if (queryParams.length > 0) {
            params = queryParams[0];
        }

        //Append the parameters if they exist
        if (params != null) {
            // Uri.Builder encodes each key and value and keeps any query already in the URL,
            // appending pairs in the map's iteration order.
            for (Map.Entry<String, String> kvPairs : params.entrySet()) {
                uriBuilder.appendQueryParameter(kvPairs.getKey(), kvPairs.getValue());
            }
        }

        ApiResponseWrapper response = NetworkingHelper.jsonGETRequest(uriBuilder.toString(), m_classType);

        return m_fetchable.processJSONResponse(response);
    }

    @Override
    protected void onPostExecute(@Nullable Object data) {
        // Listeners get an update even when the request failed. Whatever processJSONResponse
        // returned, possibly null, is passed on; onFetchableFailure is never called from here.
        m_fetchable.notifyListenersOfUpdate(data);
    }
}
