// Stand-in for the geocoding server behind Android's Geocoder: a Robolectric shadow of Geocoder.getFromLocation,
// registered for every run in src/test/resources/robolectric.properties. It reverse-geocodes over the gazetteer that
// the replacement server serves (stubs/data/places.json): the nearest places within 5 km, nearest first, each as an
// Address whose lines are the parts of the place's description, at the asked latitude and longitude; none farther.
package stubserver;

import android.location.Address;
import android.location.Geocoder;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GazetteerGeocoder {
    private static final double REACH = 5000; // metres

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<JsonNode> near = new ArrayList<>();
        for (JsonNode p : GoogleApi.places()) if (metres(p, latitude, longitude) <= REACH) near.add(p);
        near.sort(Comparator.comparingDouble(p -> metres(p, latitude, longitude)));
        List<Address> out = new ArrayList<>();
        for (JsonNode p : near.subList(0, Math.min(maxResults, near.size()))) {
            Address address = new Address(Locale.ENGLISH);
            String[] lines = p.get("description").asText().split(", ");
            for (int i = 0; i < lines.length; i++) address.setAddressLine(i, lines[i]);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            out.add(address);
        }
        return out;
    }

    private static double metres(JsonNode place, double latitude, double longitude) {
        return Http.metres(latitude, longitude, place.get("lat").asDouble(), place.get("lng").asDouble());
    }
}
