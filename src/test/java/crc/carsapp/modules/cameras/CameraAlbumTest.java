package crc.carsapp.modules.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

/** J7: camera markers from the server, clusters that zoom in when tapped, the camera album with its images and cycling views. */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumTest {
    @Rule public TestHost host = new TestHost();

    // camera 101 of stubs/data/cameras.json: I-75 at Exit 110, views Northbound and Southbound
    private static final double LAT = 38.022, LON = -84.415;

    /** The visible marker that stands for several cameras: a cluster (the map holds no other layer's markers here). */
    private static Marker cluster(GoogleMap map) {
        for (Marker m : map.getMarkers()) if (m.isVisible() && m.getPosition().latitude % 0.001 > 1e-7 && m.getPosition().latitude % 0.001 < 0.001 - 1e-7) return m;
        return null;
    }

    @Test
    public void clusterZoomsInAndCameraAlbumShowsAndCyclesViews() throws Exception {
        RootActivity activity = host.start();
        AlbumTestSupport.toggleLayers(activity, "Incidents", "Construction", "Cameras");
        GoogleMap map = AlbumTestSupport.map(activity);

        // one level out from the statewide view the Lexington cameras crowd into one cluster; a tap on it zooms in
        float zoom = map.getCameraPosition().zoom;
        activity.findViewById(R.id.map_zoom_out_btn).performClick();
        TestHost.settle();
        Marker cluster = cluster(map);
        assertNotNull(cluster);
        assertNull(AlbumTestSupport.markerAt(map, LAT, LON));
        for (int taps = 0; cluster != null; taps++, zoom++, cluster = cluster(map)) {
            map.clickMarker(cluster);
            TestHost.settle();
            assertEquals(zoom, map.getCameraPosition().zoom, 0.01);
        }

        CameraAlbumActivity album = AlbumTestSupport.tapToAlbum(activity, map, AlbumTestSupport.markerAt(map, LAT, LON), CameraAlbumActivity.class);
        View page = ((CameraAlbumItemFragment) album.getCurrentItemFragment()).getView();
        TextView title = page.findViewById(R.id.album_view_title);
        assertEquals("I-75: I-75 at Exit 110 (Winchester Rd) - Northbound", title.getText().toString());
        assertTrue(((ImageView) page.findViewById(R.id.camera_image_view)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, page.findViewById(R.id.no_image_textview).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.cycle_image_button).getVisibility());

        // the page on screen cycles to the camera's next view
        Thread.sleep(album.getResources().getInteger(R.integer.camera_cycle_duration) + 300);
        TestHost.settle();
        assertEquals("I-75: I-75 at Exit 110 (Winchester Rd) - Southbound", title.getText().toString());

        int index = album.findViewById(R.id.album_next_btn).getVisibility() == View.VISIBLE ? 1 : -1;
        int start = ((android.support.v4.view.ViewPager) album.findViewById(R.id.album_view_pager)).getCurrentItem();
        album.findViewById(index > 0 ? R.id.album_next_btn : R.id.album_previous_btn).performClick();
        TestHost.settle();
        assertEquals(start + index, ((android.support.v4.view.ViewPager) album.findViewById(R.id.album_view_pager)).getCurrentItem());
        album.findViewById(index > 0 ? R.id.album_previous_btn : R.id.album_next_btn).performClick();
        TestHost.settle();
        assertEquals(start, ((android.support.v4.view.ViewPager) album.findViewById(R.id.album_view_pager)).getCurrentItem());

        album.findViewById(R.id.album_close_btn).performClick();
        assertTrue(album.isFinishing());
    }
}
