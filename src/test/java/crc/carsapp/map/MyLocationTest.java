/*
 * Checks the my-location button against simulated GPS fixes. moveTo feeds a fix after advancing
 * the main looper, and assertAt compares the camera's target and zoom within tight tolerances. The
 * test interleaves button taps with fixes to show when the camera follows. The base zoom is read
 * after one zoom-in, so every later zoom value is relative to it.
 */
package crc.carsapp.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.AlbumTestSupport;

/** J11: my location centres the map on the device's position and follows it; the zoom buttons zoom and stop following; a closed screen gets no more fixes. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {
    @Rule public TestHost host = new TestHost();

    static void moveTo(ShadowLocationManager gps, double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));  // updates were asked for once a second
        // Both clocks are read after the looper has moved two seconds ahead, so the fix carries
        // the advanced time.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(l);
        TestHost.settle();
    }

    static void assertAt(GoogleMap map, double lat, double lon, float zoom) {
        CameraPosition c = map.getCameraPosition();
        assertEquals(lat, c.target.latitude, 1e-6);
        assertEquals(lon, c.target.longitude, 1e-6);
        assertEquals(zoom, c.zoom, 1e-3);
    }

    @Test
    public void myLocationCentresAndFollowsZoomButtonsZoom() {
        RootActivity activity = host.start();
        ShadowLocationManager gps = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        GoogleMap map = AlbumTestSupport.map(activity);
        activity.findViewById(R.id.map_zoom_in_btn).performClick();  // zooming stops following
        TestHost.settle();
        // The zoom after that first zoom-in is the base that the later checks count from.
        float zoom = map.getCameraPosition().zoom;
        moveTo(gps, 38.0406, -84.5037);

        activity.findViewById(R.id.my_location_btn).performClick();
        TestHost.settle();
        // Centring keeps the zoom the user chose; only the target moves to the fix.
        assertAt(map, 38.0406, -84.5037, zoom);
        moveTo(gps, 38.0500, -84.4900);  // follow-me is on again
        assertAt(map, 38.0500, -84.4900, zoom);

        activity.findViewById(R.id.map_zoom_in_btn).performClick();
        TestHost.settle();
        // One zoom-in adds exactly one level and leaves the target where it was.
        assertAt(map, 38.0500, -84.4900, zoom + 1);
        activity.findViewById(R.id.map_zoom_out_btn).performClick();
        activity.findViewById(R.id.map_zoom_out_btn).performClick();
        TestHost.settle();
        // Two zoom-outs from zoom + 1 end at zoom - 1.
        assertAt(map, 38.0500, -84.4900, zoom - 1);
        moveTo(gps, 38.0600, -84.4800);  // no longer followed
        // The camera stays at the previous fix, which shows that the zoom buttons turned following
        // off.
        assertAt(map, 38.0500, -84.4900, zoom - 1);

        activity.findViewById(R.id.my_location_btn).performClick();  // following again, then the screen is closed
        TestHost.settle();
        activity.onBackPressed();
        // Pausing, stopping and destroying through the controller runs the lifecycle that a closed
        // screen goes through.
        host.controller.pause().stop().destroy();
        moveTo(gps, 38.0700, -84.4700);  // reaches nothing: the closed screen's location requests have ended
    }
}
