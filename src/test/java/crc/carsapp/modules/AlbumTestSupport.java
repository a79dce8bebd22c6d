package crc.carsapp.modules;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.models.mapLayer.MapLayerModel;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** What the album tests do on the map screen: switch layers in the layers menu, find and tap markers, open the album started. */
public final class AlbumTestSupport {
    private AlbumTestSupport() { }

    /** Taps the named layers in the layers menu (each tap switches one on or off), then closes the menu. */
    public static void toggleLayers(RootActivity activity, String... names) {
        activity.findViewById(R.id.layer_button).performClick();
        TestHost.settle();
        ListView list = ((StickyListHeadersListView) activity.findViewById(R.id.layer_menu)).getWrappedList();
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MapLayerModel && name.equals(((MapLayerModel) item).getDisplayName())) {
                    list.performItemClick(null, i, i);
                }
            }
            TestHost.settle();
        }
        activity.findViewById(R.id.layer_button).performClick();
        TestHost.settle();
    }

    public static GoogleMap map(RootActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        activity.getMapManagerFragment().getMapAsync(m -> map[0] = m);
        TestHost.settle();
        return map[0];
    }

    /** The visible marker at this position, or null. */
    public static Marker markerAt(GoogleMap map, double lat, double lon) {
        for (Marker m : map.getMarkers()) {
            LatLng p = m.getPosition();
            if (m.isVisible() && Math.abs(p.latitude - lat) < 1e-6 && Math.abs(p.longitude - lon) < 1e-6) return m;
        }
        return null;
    }

    /** Taps the marker, lets the app answer and opens the album activity it started. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A tapToAlbum(RootActivity activity, GoogleMap map, Marker marker, Class<A> album) {
        map.clickMarker(marker);
        TestHost.settle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no album started", intent);
        A opened = Robolectric.buildActivity(album, intent).setup().get();
        TestHost.settle();
        return opened;
    }
}
