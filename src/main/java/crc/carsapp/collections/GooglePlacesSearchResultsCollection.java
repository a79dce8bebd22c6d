/*
 * Builds a Places autocomplete request and turns the parsed reply into this collection's models.
 * The two-argument fetch reads the API key and the default bounds from string resources, derives a
 * center point and a search radius from them, and passes the parameter map to the map-based fetch.
 * That fetch hands the request to the superclass along with the expected reply class.
 * processJSONResponse then replaces, empties or keeps m_models according to the reply status.
 */
package crc.carsapp.collections;

import android.content.Context;
import android.location.Location;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.ModelCollection;
import crc.carsapp.R;
import crc.carsapp.models.googlePlaces.GooglePlacePredictionResult;
import crc.carsapp.models.googlePlaces.json.GooglePlacePredictionResultCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GooglePlacesSearchResultsCollection represents a collection of result values of a Google Places search.
 * 
 */
public class GooglePlacesSearchResultsCollection extends ModelCollection<GooglePlacePredictionResult> {

    private static final String GOOGLE_AUTOCOMPLETE_URL = "/maps/api/place/autocomplete/json";
    private static final String LOG_TAG = "GooglePlacesSearchResultsCollection";
    
    @Override
    @Nullable
    public String getURL(@NotNull Context context) {
        // The full endpoint is the google_apis_base string resource with this path appended.
        return context.getString(R.string.google_apis_base) + GOOGLE_AUTOCOMPLETE_URL;
    }
    
    /**
     * Start an asynchronous fetch operation.
     * 
     * @see crc.apikit.ModelCollection#fetch(android.content.Context)
     * 
     * @param context The context.
     * @param searchString The search string
     */
    public void fetch(@NotNull Context context, @NotNull String searchString) {
        String apiKey = context.getString(R.string.google_maps_places_api_key);
        // Each bound is stored as a string resource and parsed here, so a resource that is not a
        // number throws NumberFormatException before any request is made.
        double minLatitude = Double.parseDouble(context.getString(R.string.default_bounds_min_lat));
        double minLongitude = Double.parseDouble(context.getString(R.string.default_bounds_min_lon));
        double maxLatitude = Double.parseDouble(context.getString(R.string.default_bounds_max_lat));
        double maxLongitude = Double.parseDouble(context.getString(R.string.default_bounds_max_lon));
        
        float results[] = new float[1];
        // Location.distanceBetween writes the distance in meters between the two opposite corners
        // into results[0], which is the diagonal of the bounding box.
        Location.distanceBetween(minLatitude, minLongitude, maxLatitude, maxLongitude, results);
        
        // The center is the plain average of the corners, e.g. latitudes 39.0 and 40.0 give 39.5.
        double centerLatitude = (minLatitude + maxLatitude) / 2.0d;
        double centerLongitude = (minLongitude + maxLongitude) / 2.0d;
        
        HashMap<String, String> parameters = new HashMap<String, String>(7);
        parameters.put("input", searchString);
        parameters.put("key", apiKey);
        parameters.put("sensor", "false");
        // Locale.US forces a period as the decimal separator on any device locale, so 39.5 and
        // -104.75 are sent as "39.500000,-104.750000".
        parameters.put("location", String.format(Locale.US, "%.6f,%.6f", centerLatitude, centerLongitude));
        // The radius is half the diagonal, rounded to whole meters: a diagonal of 20000.4 m gives
        // "10000".
        parameters.put("radius", String.format(Locale.US, "%.0f", results[0] / 2.0f));
        parameters.put("components", "country:us");
        fetch(context, parameters);
    }
    
    @Override
    public void fetch(@NotNull Context context) {
        // The reply class tells the superclass what type to parse the JSON into;
        // processJSONResponse rejects any other type.
        fetch(context, GooglePlacePredictionResultCollection.class);
    }
    
    @Override
    public void fetch(@NotNull Context context, @Nullable Map<String, String> parameters) {
        fetch(context, GooglePlacePredictionResultCollection.class, parameters);
    }
    
    @Nullable
    @Override
    public CollectionUpdateData<GooglePlacePredictionResult> processJSONResponse(@NotNull ApiResponseWrapper response) {
        // Every failure path below only logs, leaving m_models unchanged.
        if (response.wasRequestSuccessful()) {
            Object responseObject = response.getFirstInstance();
            if (responseObject == null || !(responseObject instanceof GooglePlacePredictionResultCollection)) {
                CrcLogger.LOG_ERROR(LOG_TAG,
                                    "Invalid response type from server. Cannot process prediction results");
            }
            else {
                GooglePlacePredictionResultCollection resultCollection = (GooglePlacePredictionResultCollection) responseObject;
                // Status "OK" replaces the models and "ZERO_RESULTS" empties them. Any other
                // status leaves the previous models in place.
                if ("OK".equals(resultCollection.getStatus())) {
                    ArrayList<GooglePlacePredictionResult> predictions = resultCollection.getPredictions();
                    // A status of OK with no predictions array keeps the previous models.
                    if (predictions != null) {
                        m_models = predictions;
                    }
                }
                else if ("ZERO_RESULTS".equals(resultCollection.getStatus())) {
                    m_models = new ArrayList<GooglePlacePredictionResult>();
                }
                else {
                    CrcLogger.LOG_ERROR(LOG_TAG,
                                        "Google prediction results status is " + resultCollection.getStatus());
                }
            }
        }
        else {
            CrcLogger.LOG_ERROR(LOG_TAG,
                                "Request was not successful for prediction results. Reason is " + response.getErrorMessage());
        }
        // Null is returned on every path, so callers get no update data from this method, even
        // when the models were replaced.
        return null;
    }
    
}
