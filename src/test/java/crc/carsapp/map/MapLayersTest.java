/*
 * Checks the layer menu end to end. The rows are read back through the adapter, and a row counts
 * as selected when its indicator image was built from the selected drawable. The map's drawn
 * markers and lines are compared against the counts used by the event layer test. Turning
 * Construction off must remove its features and stay off after the activity is closed and
 * relaunched, and turning it back on must restore all three markers and lines.
 */
package crc.carsapp.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.AlbumTestSupport;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** J2: the layers button opens the menu; a tap switches a layer off or on, the map drops or draws it, the choice is back after a restart. */
@RunWith(RobolectricTestRunner.class)
public class MapLayersTest {
    @Rule public TestHost host = new TestHost();

    /** The layer names the menu shows, with "+" before the selected ones. */
    static List<String> menu(RootActivity activity) {
        ListView list = ((StickyListHeadersListView) activity.findViewById(R.id.layer_menu)).getWrappedList();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter rather than read from the screen, so rows
            // scrolled out of view are still listed.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.menu_item_textview);
            // Selection is read from the resource id the indicator's drawable came from, through
            // the Robolectric shadow.
            boolean on = shadowDrawable(row.findViewById(R.id.selected_indicator)) == R.drawable.layer_menu_item_selected;
            rows.add((on ? "+" : "") + name.getText());
        }
        return rows;
    }

    static int shadowDrawable(View image) {
        return Shadows.shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapSwitchesLayerOnTheMapAndChoiceSurvivesRestart() {
        RootActivity activity = host.start();
        GoogleMap map = AlbumTestSupport.map(activity);
        TestHost.await("map features", () -> EventLayerTest.drawn(map, 3, 3));

        activity.findViewById(R.id.layer_button).performClick();
        TestHost.settle();
        StickyListHeadersListView menu = activity.findViewById(R.id.layer_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(List.of("+Incidents", "+Construction", "+Closures", "Traffic Speeds", "Cameras", "Weather Stations",
                "Message Signs", "Rest Areas"), menu(activity));

        // Position 1 is Construction, in the order asserted above.
        menu.getWrappedList().performItemClick(null, 1, 1);
        TestHost.settle();
        assertEquals("Construction", menu(activity).get(1));
        // the construction line (I-64) and marker (US-60) are gone; incidents and the closure stay
        TestHost.await("map features", () -> EventLayerTest.drawn(map, 2, 2));
        assertTrue(EventLayerTest.drawn(map, 2, 2));

        // Closing the controller destroys the first activity, so the relaunch must read the choice
        // from storage rather than from memory.
        host.controller.close();
        activity = host.launch();
        GoogleMap restarted = AlbumTestSupport.map(activity);
        activity.findViewById(R.id.layer_button).performClick();
        TestHost.await("map features", () -> EventLayerTest.drawn(restarted, 2, 2));
        // Only the first three rows are compared, since those hold the changed layer.
        assertEquals(List.of("+Incidents", "Construction", "+Closures"), menu(activity).subList(0, 3));
        assertTrue(EventLayerTest.drawn(restarted, 2, 2));

        ((StickyListHeadersListView) activity.findViewById(R.id.layer_menu)).getWrappedList().performItemClick(null, 1, 1);
        TestHost.settle();
        // Tapping again restores the selection and, once the fetch is done, all three markers and
        // three lines.
        assertEquals("+Construction", menu(activity).get(1));
        TestHost.await("map features", () -> EventLayerTest.drawn(restarted, 3, 3));
        assertTrue(EventLayerTest.drawn(restarted, 3, 3));
    }
}
