/*
 * Checks the message-sign layer. Once the layer is toggled on, markers appear at the three SIGNS
 * coordinates. A sign showing a message opens SignsAlbumActivity, whose text cycles through its
 * pages, while tapping the blank sign starts nothing. RoadSignsOverlayManager adds and removes
 * markers as its RoadSignCollection changes. signMarkers is the common measure throughout.
 * Fetching and drawing finish later, so each test waits with TestHost.await on a condition before
 * asserting.
 */
package crc.carsapp.modules.signs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.AlbumTestSupport;
import crc.carsapp.modules.signs.collections.RoadSignCollection;

/** J9 message signs: markers from /signs (stubs/data/signs.json: two signs showing messages, one blank), their album, their rules. */
@RunWith(RobolectricTestRunner.class)
public class SignsLayerTest {
    @Rule public TestHost host = new TestHost();

    /**
     * These are the three sign positions the markers are matched against, within 1e-6 degrees.
     */
    private static final double[][] SIGNS = {{37.98, -84.388}, {38.05, -84.39}, {38.01, -84.515}}; // 0101, 0102 active; 0103 blank

    private static int signMarkers(GoogleMap map) {
        int n = 0;
        // Every visible marker is checked against every position, so two markers at the same sign
        // would raise the count; a hidden marker is not counted.
        for (double[] s : SIGNS) for (Marker m : map.getMarkers())
            if (m.isVisible() && Math.abs(m.getPosition().latitude - s[0]) < 1e-6 && Math.abs(m.getPosition().longitude - s[1]) < 1e-6) n++;
        return n;
    }

    @Test
    public void activeSignOpensAlbumThatCyclesItsPagesInTheSignFont() {
        RootActivity activity = host.start();
        AlbumTestSupport.toggleLayers(activity, "Message Signs");
        GoogleMap map = AlbumTestSupport.map(activity);
        TestHost.await("sign markers", () -> signMarkers(map) == 3);
        assertEquals(3, signMarkers(map));

        SignsAlbumActivity album = AlbumTestSupport.tapToAlbum(activity, map, AlbumTestSupport.markerAt(map, 37.98, -84.388), SignsAlbumActivity.class);
        TextView sign = album.getCurrentItemFragment().getView().findViewById(R.id.sign_text);
        assertEquals("I-75 NB before Exit 110", ((TextView) album.getCurrentItemFragment().getView().findViewById(R.id.album_view_title)).getText().toString());
        assertEquals("CRASH AHEAD\nAT EXIT 110\nRIGHT LANE BLOCKED", sign.getText().toString());
        // The sign text must use a set typeface other than Typeface.DEFAULT.
        assertNotNull(sign.getTypeface());
        assertNotEquals(Typeface.DEFAULT, sign.getTypeface());
        // The test waits for the text to leave the first page, checks the second page, and then
        // waits for the first page to return, which shows that the two pages cycle.
        TestHost.await("next page", () -> !sign.getText().toString().startsWith("CRASH"));
        assertEquals("EXPECT DELAYS\nUSE CAUTION", sign.getText().toString());
        TestHost.await("first page again", () -> sign.getText().toString().startsWith("CRASH"));
        assertEquals("CRASH AHEAD\nAT EXIT 110\nRIGHT LANE BLOCKED", sign.getText().toString());
        album.closeAlbum(null);
    }

    @Test
    public void inactiveSignShowsItsInfoWindowInsteadOfAnAlbum() {
        RootActivity activity = host.start();
        AlbumTestSupport.toggleLayers(activity, "Message Signs");
        GoogleMap map = AlbumTestSupport.map(activity);
        TestHost.await("sign markers", () -> signMarkers(map) == 3);
        Marker blank = AlbumTestSupport.markerAt(map, 38.01, -84.515);
        assertEquals("US-27 SB at New Circle Rd", blank.getTitle());
        map.clickMarker(blank);
        TestHost.settle();
        // Tapping a blank sign starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The overlay manager follows its collection's updates (add, remove) while shown, and adds nothing while hidden. */
    @Test
    public void overlayManagerFollowsLaterFetchesOnlyWhileShown() {
        RootActivity activity = host.start();
        GoogleMap map = AlbumTestSupport.map(activity);
        // A separate collection and manager are built here, so the markers depend only on this
        // manager and not on the layer toggle.
        RoadSignCollection signs = new RoadSignCollection(activity);
        RoadSignsOverlayManager manager = new RoadSignsOverlayManager(activity, map, signs);

        signs.fetch(JsonNodeFactory.instance.objectNode());
        TestHost.await("signs fetched", () -> signs.getAllModels().size() == 3);
        TestHost.settle();
        // After the fetch and settle the manager is not yet displaying, so no sign markers may be
        // drawn.
        assertEquals(0, signMarkers(map));

        manager.setShouldDisplayMarkers(true);
        TestHost.await("sign markers", () -> signMarkers(map) == 3);
        assertEquals(3, signMarkers(map));

        signs.reset();
        // reset removes the markers with no settle or wait needed.
        assertEquals(0, signMarkers(map));
        signs.fetch(JsonNodeFactory.instance.objectNode());
        TestHost.await("sign markers", () -> signMarkers(map) == 3);
        assertEquals(3, signMarkers(map));
        // Counting all markers at the three latitudes, with exact double equality because
        // positions are the same parsed values, shows the refetch left no copies from the first
        // display.
        assertEquals(3, map.getMarkers().stream().filter(m -> m.getPosition().latitude == 37.98 || m.getPosition().latitude == 38.05 || m.getPosition().latitude == 38.01).count());
    }
}
