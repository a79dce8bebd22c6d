package crc.carsapp.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.AlbumTestSupport;
import crc.usertripskit.models.Waypoint;

/** J12 search, zoom to a place: type, pick a suggestion, the map fits the place; "use current location" centres on the host's position. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZoomToPlaceTest.HostGeocoder.class)
public class ZoomToPlaceTest {
    @Rule public TestHost host = new TestHost();

    @Test
    public void pickedSuggestionFitsThePlaceOnTheMap() {
        RootActivity root = host.start();
        SearchActivity search = SearchSupport.openSearch(root);
        search.findViewById(R.id.search_zoom_to_place_button).performClick();
        TestHost.settle();

        AutoCompleteTextView place = (AutoCompleteTextView) search.findViewById(R.id.your511_edit_waypoint_edittext);
        place.setText("Rupp");
        TestHost.settle();
        assertTrue("suggestions shown", place.isPopupShowing());
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(place, "mPopup")).getListView();
        assertEquals("Rupp Arena, 430 W Vine St, Lexington, KY, USA", suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        TestHost.settle();

        SearchSupport.returnToMap(root, search);
        CameraPosition camera = AlbumTestSupport.map(root).getCameraPosition();
        assertEquals(38.0496, camera.target.latitude, 0.002);
        assertEquals(-84.5001, camera.target.longitude, 0.002);
        assertTrue("zoomed to the arena's viewport: " + camera.zoom, camera.zoom > 14);
    }

    @Test
    public void currentLocationIsReverseGeocodedAndCentred() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.0525);
        here.setLongitude(-84.4944);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(here);
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "300 N Broadway");
        address.setAddressLine(1, "Lexington, KY 40508");
        HostGeocoder.addresses = Collections.singletonList(address);

        RootActivity root = host.start();
        SearchActivity search = SearchSupport.openSearch(root);
        search.findViewById(R.id.search_zoom_to_place_button).performClick();
        TestHost.settle();
        search.findViewById(R.id.your511_use_current_location_button).performClick();
        TestHost.settle();
        Waypoint picked = shadowOf(search).getResultIntent().getParcelableExtra("waypoint");
        assertEquals("300 N Broadway, Lexington, KY 40508", picked.getAddress());

        SearchSupport.returnToMap(root, search);
        CameraPosition camera = AlbumTestSupport.map(root).getCameraPosition();
        assertEquals(38.0525, camera.target.latitude, 1e-6);
        assertEquals(-84.4944, camera.target.longitude, 1e-6);
        assertEquals(11f, camera.zoom, 0.01);
    }

    /** The host's Geocoder: answers reverse look-ups with the address the test gives. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            for (Address a : addresses) { a.setLatitude(latitude); a.setLongitude(longitude); }
            return addresses;
        }
    }
}
