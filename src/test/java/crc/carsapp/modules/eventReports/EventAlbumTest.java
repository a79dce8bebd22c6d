/*
 * Opens the event album by tapping the crash marker on the map, then checks the album's first
 * page. It checks the page's title, the HTML handed to its WebView, and the small map that places
 * the event. The pager then moves one step away and back again, and the close button finishes the
 * activity. openCrashAlbum is public because EventFeedbackTest uses it to reach the same page.
 */
package crc.carsapp.modules.eventReports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.AlbumTestSupport;

/** J5: a tap on an event marker opens the event album: description, agency, the event's map; next, previous, close. */
@RunWith(RobolectricTestRunner.class)
public class EventAlbumTest {
    @Rule public TestHost host = new TestHost();

    /**
     * Relies on the incidents layer already showing after host.start(), since no layer is switched
     * on here before the marker is looked up by its position.
     */
    public static EventReportAlbumActivity openCrashAlbum(RootActivity activity) {
        GoogleMap map = AlbumTestSupport.map(activity);
        // KY-2101 of stubs/data/events.json: a crash on I-75 (incidents layer, on at start)
        return AlbumTestSupport.tapToAlbum(activity, map, AlbumTestSupport.markerAt(map, 38.016, -84.4105), EventReportAlbumActivity.class);
    }

    /**
     * Reads the page the pager holds at the moment of the call, so the result changes after each
     * next or previous click.
     */
    private static String title(EventReportAlbumActivity album) {
        return ((TextView) album.getCurrentItemFragment().getView().findViewById(R.id.album_view_title)).getText().toString();
    }

    @Test
    public void eventAlbumShowsPagesWithDescriptionAndMap() {
        RootActivity activity = host.start();
        EventReportAlbumActivity album = openCrashAlbum(activity);

        View page = album.getCurrentItemFragment().getView();
        assertEquals("Crash", title(album));
        // The HTML comes from Robolectric's record of the last loadDataWithBaseURL call on that
        // WebView, not from a rendered page.
        String html = shadowOf((WebView) page.findViewById(R.id.album_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Crash on I-75 northbound near Exit 110"));
        // six minutes old: today, or yesterday just after midnight; in the data's zone, Kentucky
        assertTrue(html, html.matches("(?s).*Last updated (today|yesterday,) at [0-9:]+ [AP]M E[SD]T.*"));
        // the page's map shows the event, the loading spinner is gone
        assertEquals(View.VISIBLE, page.findViewById(R.id.mapview_container).getVisibility());
        // getMapAsync hands the map over through a callback, and settle lets that callback run so
        // map[0] is set before markerAt reads it.
        GoogleMap[] map = new GoogleMap[1];
        album.getMapFragment().getMapAsync(m -> map[0] = m);
        TestHost.settle();
        assertNotNull(AlbumTestSupport.markerAt(map[0], 38.016, -84.4105));

        ViewPager pager = album.findViewById(R.id.album_view_pager);
        int start = pager.getCurrentItem();
        // The direction follows whichever button is visible, so the test works wherever the crash
        // sits in the list. For example, at item 0 with next showing, the next click expects item
        // 1 and the previous click returns to 0.
        boolean forward = album.findViewById(R.id.album_next_btn).getVisibility() == View.VISIBLE;
        album.findViewById(forward ? R.id.album_next_btn : R.id.album_previous_btn).performClick();
        TestHost.settle();
        assertEquals(start + (forward ? 1 : -1), pager.getCurrentItem());
        assertTrue(!"Crash".equals(title(album)));
        album.findViewById(forward ? R.id.album_previous_btn : R.id.album_next_btn).performClick();
        TestHost.settle();
        assertEquals("Crash", title(album));

        album.findViewById(R.id.album_close_btn).performClick();
        assertTrue(album.isFinishing());
    }
}
