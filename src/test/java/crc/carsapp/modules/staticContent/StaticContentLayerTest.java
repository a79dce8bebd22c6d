/*
 * Tests the rest-area layer. A simulated GPS fix is set first, the layer is toggled on, and
 * tapping one rest-area marker opens StaticContentAlbumActivity. The album page loads an HTML
 * template into a WebView, and the test reads the first info section's JSON from the shared
 * StaticContentCollection. It then calls the page's JavaScript interface directly to request the
 * user's location and checks the distance string pushed back into the page. The expected distance
 * is recomputed from the same directions response.
 */
package crc.carsapp.modules.staticContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import crc.apikit.SharedDataWrapper;
import crc.apikit.geometries.GeoUtils;
import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.AlbumTestSupport;
import crc.carsapp.modules.staticContent.collections.StaticContentCollection;

/** J10 static content: the rest-area layer (stubs/data/static/restareas.json) on the map, its album and the driving distance. */
@RunWith(RobolectricTestRunner.class)
public class StaticContentLayerTest {
    @Rule public TestHost host = new TestHost();

    @Test
    public void restAreaOpensAlbumWithItsSectionsAndDrivingDistance() throws Exception {
        RootActivity activity = host.start();
        // The fix is set before the album opens, so the later distance request has a position to
        // start from; setTime gives it a current timestamp.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.0406);
        here.setLongitude(-84.5037);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        AlbumTestSupport.toggleLayers(activity, "Rest Areas");
        GoogleMap map = AlbumTestSupport.map(activity);
        assertNotNull(AlbumTestSupport.markerAt(map, 38.1228, -84.69));
        // The other rest area is only checked for presence; this marker is the one tapped.
        Marker restArea = AlbumTestSupport.markerAt(map, 38.187, -84.556);
        StaticContentAlbumActivity album = AlbumTestSupport.tapToAlbum(activity, map, restArea, StaticContentAlbumActivity.class);

        View page = album.getCurrentItemFragment().getView();
        assertEquals("I-75 Rest Area (Scott County)", ((TextView) page.findViewById(R.id.album_view_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.map_region).getVisibility());
        WebView web = page.findViewById(R.id.static_content_webview);
        ShadowWebView shadow = shadowOf(web);
        // The page loads the template, which contains fillTemplate, with its base URL; the section
        // data is checked separately below.
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("function fillTemplate(sections)"));
        // The item is looked up by the album's selectedId extra in the collection held by
        // SharedDataWrapper, and its first section is turned into the JSON the page is filled
        // with.
        JSONObject amenities = ((StaticContentCollection) SharedDataWrapper.getInstance().getData()).getItem(album.getIntent().getStringExtra("selectedId"))
            .getInfoSections().get(0).toJSON(album);
        assertEquals("Amenities", amenities.getString("title"));
        assertTrue(amenities.getBoolean("displayDistanceUI"));
        JSONObject restrooms = amenities.getJSONArray("items").getJSONObject(0);
        // Label, value and icon URL are joined so that one comparison checks all three fields of
        // the first amenity.
        assertEquals("Restrooms: Yes http://127.0.0.1:47511/icons/amenity_restrooms.png",
            restrooms.getString("label") + ": " + restrooms.getString("value") + " " + restrooms.getString("icon"));

        // The page's distance button (the WebView runs no script here, so its call is made directly).
        ((StaticContentAlbumItemFragment) shadow.getJavascriptInterface("Android")).requestUserLocation();
        // Settle lets the location and directions requests finish before the page's loaded URL is
        // read.
        TestHost.settle();
        // The same directions query the album makes is fetched here, from the simulated fix to the
        // tapped marker with six decimals each, so the expected miles go through the same
        // getMilesFromMeters and distance_text_format as the page.
        JsonNode trip = new ObjectMapper().readTree(new URL("http://127.0.0.1:47511/google/maps/api/directions/json?origin=38.040600,-84.503700&destination=38.187000,-84.556000&sensor=true"));
        String miles = String.format(album.getString(R.string.distance_text_format), GeoUtils.getMilesFromMeters(trip.at("/routes/0/legs/0/distance/value").asDouble()));
        // The distance is delivered by loading a javascript: URL that calls updateDistanceUI with
        // the formatted miles in quotes.
        assertEquals("javascript:updateDistanceUI(\"" + miles + "\")", shadow.getLastLoadedUrl());
    }
}
