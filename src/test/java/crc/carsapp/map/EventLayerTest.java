package crc.carsapp.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crc.apikit.CollectionUpdateData;
import crc.apikit.Fetchable;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.AlbumTestSupport;
import crc.carsapp.util.AppModuleConfigurator;
import crc.eventreportskit.collections.EventMapFeatureCollection;
import crc.eventreportskit.models.EventMapFeature;
import crc.eventreportskit.models.json.TGEventMapFeature;

/** J4: the event layer draws the server's events in view and follows the map as a finger drags it, dropping what the server removes. */
@RunWith(RobolectricTestRunner.class)
public class EventLayerTest {
    @Rule public TestHost host = new TestHost();

    /** Whether the map shows this many markers (all with their icons loaded) and lines. */
    static boolean drawn(GoogleMap map, int markers, int lines) {
        int shown = 0;
        for (Marker m : map.getMarkers()) if (m.isVisible()) shown++;
        return shown == markers && map.getMarkers().size() == markers && map.getPolylines().size() == lines;
    }

    /** A user's pan: a finger dragged across the map, through the window, until this place is at the map's centre. */
    static void pan(RootActivity activity, GoogleMap map, LatLng to) {
        View mapView = activity.getMapManagerFragment().getView();
        int[] at = new int[2];
        mapView.getLocationInWindow(at);
        float x = at[0] + mapView.getWidth() / 2f, y = at[1] + mapView.getHeight() / 2f;
        Point target = map.getProjection().toScreenLocation(to);
        float dx = mapView.getWidth() / 2f - target.x, dy = mapView.getHeight() / 2f - target.y;
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        TestHost.settle();
    }

    @Test
    public void eventsInViewAreDrawnAndFollowTheCamera() {
        AppModuleConfigurator.getSharedInstance().setFollowMe(true);   // as on a first start
        RootActivity activity = host.start();
        GoogleMap map = AlbumTestSupport.map(activity);
        // begun incidents, construction and closures around Lexington: three markers (the crash, the disabled vehicle and
        // the bridge work, a line drawn as a marker), the I-64 lane closures as one line and the closed US-68 as two
        TestHost.await("map features", () -> drawn(map, 3, 3));
        assertTrue(drawn(map, 3, 3));
        assertNotNull(AlbumTestSupport.markerAt(map, 38.0160, -84.4105));

        pan(activity, map, new LatLng(38.0, -95.0));  // west to Kansas, within the follow-me throttle: nothing there
        assertEquals(38.0, map.getCameraPosition().target.latitude, 0.2);
        assertEquals(-95.0, map.getCameraPosition().target.longitude, 0.2);
        assertFalse(AppModuleConfigurator.getSharedInstance().followMe());
        TestHost.await("map features", () -> drawn(map, 0, 0));
        assertTrue(drawn(map, 0, 0));

        pan(activity, map, new LatLng(38.016, -84.4105));  // back to the crash
        TestHost.await("map features", () -> drawn(map, 3, 3));
        assertNotNull(AlbumTestSupport.markerAt(map, 38.0160, -84.4105));
    }

    /** The collection applies the server's answer to the keys it holds: a changed key updates, an unknown id is removed, the rest added once. */
    @Test
    public void updateMapAddsUpdatesAndRemovesByKey() throws Exception {
        RootActivity activity = host.start();
        EventMapFeatureCollection features = new EventMapFeatureCollection(activity);
        ObjectMapper json = new ObjectMapper();
        for (String key : new String[] {"KY-2101@0", "KY-0000@1"}) {
            String id = key.substring(0, key.indexOf('@'));
            features.getAllModels().add(new EventMapFeature(json.readValue("{\"id\":\"" + id + "\",\"key\":\"" + key
                    + "\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[-84.5,38.0]},\"representation\":{\"color\":\"#000000\"}}", TGEventMapFeature.class)));
        }
        List<CollectionUpdateData<EventMapFeature>> updates = new ArrayList<>();
        features.addListener(new Fetchable.FetchableListener() {
            @SuppressWarnings("unchecked")
            @Override public void onFetchableUpdate(Fetchable f, Object data) { updates.add((CollectionUpdateData<EventMapFeature>) data); }
            @Override public void onFetchableFailure(Fetchable f, int code) { throw new AssertionError("failed " + code); }
        });
        EventMapFeatureCollection.FetchParamsBuilder lexington = new EventMapFeatureCollection.FetchParamsBuilder()
                .setEventClassifications(List.of("incidents", "closures"))
                .setBounds(new LatLngBounds(new LatLng(37.9, -84.7), new LatLng(38.2, -84.3))).setZoom(10);

        features.fetch(lexington.toJSON());
        TestHost.await("collection update", () -> updates.size() == 1);
        assertEquals(List.of("KY-2102", "KY-2301"), ids(updates.get(0).getNewModels()));
        assertEquals(List.of("KY-2101"), ids(updates.get(0).getUpdatedModels()));
        assertEquals(List.of("KY-0000"), ids(updates.get(0).getRemovedModels()));
        assertEquals(List.of("KY-2101", "KY-2102", "KY-2301"), ids(features.getAllModels()));
        assertEquals("KY-2101@1", features.getAllModels().get(0).getKey());

        features.fetch(lexington.toJSON());
        TestHost.await("collection update", () -> updates.size() == 2);
        assertEquals(0, updates.get(1).getChangedCount());
        assertEquals(3, features.getAllModels().size());
    }

    static List<String> ids(List<EventMapFeature> features) {
        List<String> ids = new ArrayList<>();
        for (EventMapFeature f : features) ids.add(f.getId());
        ids.sort(null);
        return ids;
    }
}
