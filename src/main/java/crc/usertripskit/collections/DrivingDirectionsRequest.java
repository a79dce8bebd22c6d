/*
 * Builds a request to the Google Directions JSON endpoint and turns its response into a
 * GoogleUserTrip. Origin and destination are held as strings, set directly or from a LatLng. Both
 * must be set before the class-based fetch, which passes them to the inherited fetch as query
 * parameters along with sensor=true.
 */
package crc.usertripskit.collections;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.Fetchable;
import crc.usertripskit.models.json.GoogleUserTrip;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DrivingDirectionsRequest extends Fetchable {
    private static final String GOOGLE_DIRECTIONS_URL = "/maps/api/directions/json";

    @Nullable
    private String m_origin;

    @Nullable
    private String m_destination;
    @Override
    @Nullable
    public String getURL(@NotNull Context context) {
        return context.getString(crc.carsapp.R.string.google_apis_base) + GOOGLE_DIRECTIONS_URL;
    }

    public DrivingDirectionsRequest() {
    }

    @Override
    public void fetch( @NotNull Context context ) {
        fetch(context, GoogleUserTrip.class);
    }

    @Override
    public void fetch(@NotNull Context context, @Nullable Map<String,String> params) {
        // The caller's params go straight to the inherited three-argument fetch, so on this path
        // the origin and destination check is skipped and those parameters are not added.
        fetch(context, GoogleUserTrip.class, params);
    }

    @Override
    protected void fetch(@NotNull Context context, Class objectClass ) {
        // Throws instead of sending a request that is missing either end.
        if ( m_origin == null || m_destination == null ) {
            throw new IllegalStateException("An origin and destination are required to query driving directions");
        }

        HashMap<String,String> params = new HashMap<>(3);
        params.put("origin",m_origin);
        params.put("destination",m_destination);
        params.put("sensor", "true");

        super.fetch(context, objectClass, params);
    }

    @Override
    @Nullable
    public Object processJSONResponse( @NotNull ApiResponseWrapper response ) {
        GoogleUserTrip returnValue = null;
        // Returns null for a failed request, an empty response, or an object of another type.
        if ( response.wasRequestSuccessful() ) {
            Object responseObject = response.getFirstInstance();
            if ( responseObject != null ) {
                if ( responseObject instanceof GoogleUserTrip) {
                    returnValue = (GoogleUserTrip) responseObject;
                }
            }
        }
        return returnValue;
    }

    public void setOrigin(@Nullable String origin) {
        m_origin = origin;
    }

    public void setDestination(@Nullable String destination) {
        m_destination = destination;
    }

    public void setOriginLatLng(@Nullable LatLng originLatLng) {
        if ( originLatLng == null) {
            setOrigin(null);
        } else {
            // Six decimals in the US locale keep a period as the decimal separator, so (39.7392,
            // -104.9903) becomes "39.739200,-104.990300".
            setOrigin(String.format(Locale.US, "%.6f,%.6f", originLatLng.latitude, originLatLng.longitude));
        }
    }

    public void setDestinationLocation(@Nullable LatLng destinationLatLng) {
        if (destinationLatLng == null) {
            setDestination(null);
        } else {
            setDestination(String.format(Locale.US, "%.6f,%.6f", destinationLatLng.latitude, destinationLatLng.longitude));
        }
    }
}
