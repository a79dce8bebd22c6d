/*
 * Fetches Place Details for one place ID through the Fetchable base and keeps the place's viewport
 * bounds and point location on this object. A caller builds it with a place ID and description and
 * calls fetch(Context), which adds the API key and placeid parameters and passes
 * GooglePlaceDetails.class as the type to parse into. When handed a response, processJSONResponse
 * takes its first parsed instance and, only if that instance's status is "OK", copies its geometry
 * into m_bounds and m_location. Parceling carries only description, place ID, bounds and location;
 * status and result return to their defaults.
 */
package crc.carsapp.models.googlePlaces;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.carsapp.R;
import crc.carsapp.models.googlePlaces.json.GoogleGeometry;
import crc.carsapp.models.googlePlaces.json.GooglePlaceDetailsResult;
import crc.carsapp.models.googlePlaces.json.GoogleViewport;
import crc.usertripskit.models.json.GoogleLocation;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GooglePlaceDetails
        extends Fetchable
        implements Parcelable {
    public static final Creator<GooglePlaceDetails> CREATOR = new Creator<GooglePlaceDetails>() {
        @Override
        public GooglePlaceDetails createFromParcel(@NotNull Parcel in) {
            return new GooglePlaceDetails(in);
        }

        @Override
        public GooglePlaceDetails[] newArray(int size) {
            return new GooglePlaceDetails[size];
        }
    };

    private static final String LOG_TAG = "GooglePlaceDetails";

    // JSON properties
    @NotNull
    private String m_status = "";
    /**
     * Starts as an empty result, so getResult().getGeometry() in processJSONResponse has an object
     * to call on even if the JSON sets nothing here.
     */
    @NotNull
    private GooglePlaceDetailsResult m_result = new GooglePlaceDetailsResult();

    // Non-JSON properties
    @NotNull
    private String m_description = "";
    /**
     * Sent as the placeid query parameter; stays empty when the no-argument constructor is used.
     */
    @NotNull
    private String m_placeId = "";
    /**
     * Stays null until a response with status "OK" carries a viewport; it also survives a parcel
     * round trip.
     */
    @Nullable
    private LatLngBounds m_bounds;
    /**
     * Stays null until a response with status "OK" carries a location; it also survives a parcel
     * round trip.
     */
    @Nullable
    private LatLng m_location;

    // Bundle keys
    private static final String GOOGLE_PLACE_DESCRIPTION_KEY = "description";
    private static final String GOOGLE_PLACE_ID_KEY = "placeId";
    private static final String GOOGLE_PLACE_BOUNDS_KEY = "bounds";
    private static final String GOOGLE_PLACE_LOCATION_KEY = "location";
    /**
     * Appended to the google_apis_base string resource in getURL.
     */
    private static final String GOOGLE_PLACE_DETAILS_URL = "/maps/api/place/details/json";

    /**
     * Leaves the place ID empty, so fetch(Context) on such an instance sends an empty placeid.
     */
    public GooglePlaceDetails() {
    }

    @NotNull
    public String getStatus() {
        return m_status;
    }

    public void setStatus(@NotNull String status) {
        m_status = status;
    }

    @NotNull
    public GooglePlaceDetailsResult getResult() {
        return m_result;
    }

    public void setResult(@NotNull GooglePlaceDetailsResult result) {
        m_result = result;
    }

    @Nullable
    @JsonIgnore
    public LatLngBounds getBounds() {
        return m_bounds;
    }

    @Nullable
    @JsonIgnore
    public LatLng getLocation() {
        return m_location;
    }

    @NotNull
    @JsonIgnore
    public String getDescription() {
        return m_description;
    }

    private GooglePlaceDetails(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(GooglePlaceDetails.class.getClassLoader());
        m_description = bundle.getString(GOOGLE_PLACE_DESCRIPTION_KEY, "");
        m_placeId = bundle.getString(GOOGLE_PLACE_ID_KEY, "");
        m_bounds = bundle.getParcelable(GOOGLE_PLACE_BOUNDS_KEY);
        m_location = bundle.getParcelable(GOOGLE_PLACE_LOCATION_KEY);
    }

    public GooglePlaceDetails(@NotNull String placeId, @NotNull String description) {
        m_placeId = placeId;
        m_description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        // Capacity 4 matches the four keys stored.
        Bundle bundle = new Bundle(4);
        bundle.putString(GOOGLE_PLACE_DESCRIPTION_KEY, m_description);
        bundle.putString(GOOGLE_PLACE_ID_KEY, m_placeId);
        bundle.putParcelable(GOOGLE_PLACE_BOUNDS_KEY, m_bounds);
        bundle.putParcelable(GOOGLE_PLACE_LOCATION_KEY, m_location);

        parcel.writeBundle(bundle);
    }

    @Nullable
    @Override
    public String getURL(@NotNull Context context) {
        // For example, a base string "B" yields "B/maps/api/place/details/json".
        return context.getString(R.string.google_apis_base) + GOOGLE_PLACE_DETAILS_URL;
    }

    @Override
    public void fetch(@NotNull Context context) {
        String apiKey = context.getString(R.string.google_maps_places_api_key);
        // Capacity 2 matches the key and placeid entries.
        Map<String, String> defaultParams = new HashMap<>(2);
        defaultParams.put("key", apiKey);
        defaultParams.put("placeid", m_placeId);

        fetch(context, defaultParams);
    }

    @Override
    public void fetch(@NotNull Context context, @Nullable Map<String, String> params) {
        fetch(context, GooglePlaceDetails.class, params);
    }

    /**
     * Stores its results on this object and returns null on every path.
     */
    @Nullable
    @Override
    public Object processJSONResponse(@NotNull ApiResponseWrapper response) {
        if (response.wasRequestSuccessful()) {
            Object instance = response.getFirstInstance();
            if (instance instanceof GooglePlaceDetails) {
                GooglePlaceDetails fetchedSelf = (GooglePlaceDetails) instance;
                // A status other than "OK" leaves bounds and location unchanged and logs nothing.
                if ("OK".equals(fetchedSelf.getStatus())) {
                    GoogleGeometry geometry = fetchedSelf.getResult().getGeometry();
                    GoogleViewport viewport = geometry.getViewport();
                    // A missing viewport keeps any earlier bounds; only the location may still be
                    // updated.
                    if (viewport != null) {
                        LatLng southwest = viewport.getSouthwest().asLatLng();
                        LatLng northeast = viewport.getNortheast().asLatLng();
                        // LatLngBounds rejects a southwest latitude greater than the northeast
                        // latitude, so the corners must arrive in that order.
                        m_bounds = new LatLngBounds(southwest, northeast);
                    }
                    GoogleLocation location = geometry.getLocation();
                    if (location != null) {
                        m_location = location.asLatLng();
                    }
                }
            } else {
                CrcLogger.LOG_ERROR(
                        LOG_TAG,
                        "Response from Google Place Details is not a GooglePlaceDetails instance"
                );
                // Prints "is null" when the instance was null and "is not null" when it was some
                // other type.
                CrcLogger.LOG_ERROR(
                        LOG_TAG,
                        "Response from Google Place Details is " + (instance == null ? "" : "not ") + "null"
                );
            }
        } else {
            CrcLogger.LOG_ERROR(
                    LOG_TAG,
                    "Response from server for Google Place Details failed. Reason is " + response.getErrorMessage()
            );
        }

        return null;
    }
}
