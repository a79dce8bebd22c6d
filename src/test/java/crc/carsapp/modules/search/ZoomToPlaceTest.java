/*
 * Tests the zoom-to-place mode of the search screen. Typing into the place field fills an
 * autocomplete suggestion list; a picked suggestion is returned to the map screen, which fits its
 * camera to the place. The use-current-location button reverse-geocodes the device position that
 * TestHost.hostAt sets. SearchSupport.openSearch makes the search window visible, which the
 * suggestion popup needs before it can show. Map state is read only after
 * SearchSupport.returnToMap has delivered the result.
 */
package crc.carsapp.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.google.android.gms.maps.model.CameraPosition;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.AlbumTestSupport;
import crc.usertripskit.models.Waypoint;

/** J12 search, zoom to a place: type, pick a suggestion, the map fits the place; "use current location" names the nearest place and centres on the device's position. */
@RunWith(RobolectricTestRunner.class)
public class ZoomToPlaceTest {
    /**
     * The rule supplies the started RootActivity and the settle and hostAt helpers the tests use.
     */
    @Rule public TestHost host = new TestHost();

    @Test
    public void pickedSuggestionFitsThePlaceOnTheMap() {
        RootActivity root = host.start();
        SearchActivity search = SearchSupport.openSearch(root);
        // Switches the search screen to place mode before the place field is used.
        search.findViewById(R.id.search_zoom_to_place_button).performClick();
        TestHost.settle();

        AutoCompleteTextView place = (AutoCompleteTextView) search.findViewById(R.id.your511_edit_waypoint_edittext);
        // Setting the text alone starts the suggestion query; settle lets it finish before the
        // popup is checked.
        place.setText("Rupp");
        TestHost.settle();
        assertTrue("suggestions shown", place.isPopupShowing());
        // The popup's ListView is reached by reflection through the private mPopup field, since
        // AutoCompleteTextView has no public accessor for it.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(place, "mPopup")).getListView();
        assertEquals("Rupp Arena, 430 W Vine St, Lexington, KY, USA", suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        TestHost.settle();

        SearchSupport.returnToMap(root, search);
        CameraPosition camera = AlbumTestSupport.map(root).getCameraPosition();
        assertEquals(38.0496, camera.target.latitude, 0.002);
        assertEquals(-84.5001, camera.target.longitude, 0.002);
        // A zoom above 14 shows that the camera was fitted to the place's small viewport, not
        // merely centred on it.
        assertTrue("zoomed to the arena's viewport: " + camera.zoom, camera.zoom > 14);
    }

    /** A search that matches no place takes the last search's places off the list. */
    @Test
    public void searchWithNoMatchClearsTheSuggestions() {
        SearchActivity search = SearchSupport.openSearch(host.start());
        search.findViewById(R.id.search_zoom_to_place_button).performClick();
        TestHost.settle();
        AutoCompleteTextView place = (AutoCompleteTextView) search.findViewById(R.id.your511_edit_waypoint_edittext);
        place.setText("Rupp");
        TestHost.settle();
        // "Rupp" yields one suggestion, while "Ruppx" yields none, so the adapter must drop to
        // zero instead of keeping the earlier place.
        assertEquals(1, place.getAdapter().getCount());
        place.setText("Ruppx");
        TestHost.settle();
        assertEquals(0, place.getAdapter().getCount());
    }

    /**
     * Shared by both location checks: it opens place mode and taps use-current-location, leaving
     * the caller to read either the result intent or the alert.
     */
    private static SearchActivity useCurrentLocation(RootActivity root) {
        SearchActivity search = SearchSupport.openSearch(root);
        search.findViewById(R.id.search_zoom_to_place_button).performClick();
        TestHost.settle();
        search.findViewById(R.id.your511_use_current_location_button).performClick();
        TestHost.settle();
        return search;
    }

    @Test
    public void currentLocationIsReverseGeocodedAndCentred() {
        // The device position is set before the location is requested, so the lookup starts from
        // these coordinates.
        TestHost.hostAt(38.0224, -84.5049);   // by Kroger Field
        RootActivity root = host.start();
        SearchActivity search = useCurrentLocation(root);
        Waypoint picked = shadowOf(search).getResultIntent().getParcelableExtra("waypoint");
        assertEquals("Kroger Field, 1540 University Dr, Lexington, KY, USA", picked.getAddress());

        SearchSupport.returnToMap(root, search);
        CameraPosition camera = AlbumTestSupport.map(root).getCameraPosition();
        // The 1e-6 tolerance means the camera centres on the device position itself rather than on
        // the named place, and it uses a fixed zoom of 11.
        assertEquals(38.0224, camera.target.latitude, 1e-6);
        assertEquals(-84.5049, camera.target.longitude, 1e-6);
        assertEquals(11f, camera.zoom, 0.01);

        // The same root is reused at a position with no gazetteer place nearby, so no waypoint
        // results and the no_current_location_found alert is shown.
        TestHost.hostAt(38.25, -85.76);   // Louisville: no place of the gazetteer near
        search = useCurrentLocation(root);
        assertEquals(search.getString(R.string.your511_no_current_location_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
