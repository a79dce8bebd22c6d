/*
 * Exercises the roadway-choice mode of the search screen under the mcc999 resource set. Each test
 * starts the map screen through the TestHost rule, opens search with SearchSupport, switches to
 * roadway choice, and then either types a road name or taps a predefined road. Results are read
 * from three places: the list adapter's rows, the result intent the search screen sets, and the
 * GoogleMap's highlighted polylines and camera once SearchSupport.returnToMap has handed that
 * result back. TestHost.settle follows every interaction so that queued work finishes before
 * anything is asserted.
 */
package crc.carsapp.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.AlbumTestSupport;

/**
 * J13 search, choose a roadway. The choice is offered when accounts are disabled: qualifier mcc999 selects
 * res/values-mcc999 (publicaccounts_enabled false).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class ChooseRoadwayTest {
    /**
     * The rule supplies host.start(), which returns the running RootActivity that every test
     * begins from.
     */
    @Rule public TestHost host = new TestHost();

    private SearchActivity openChooseRoadway(RootActivity root) {
        SearchActivity search = SearchSupport.openSearch(root);
        // The pick-route button must already be hidden before the roadway button is clicked, so a
        // wrong resource set makes the test fail here rather than later.
        assertEquals(View.GONE, search.findViewById(R.id.search_pick_route_button).getVisibility());
        search.findViewById(R.id.search_choose_roadway_button).performClick();
        TestHost.settle();
        return search;
    }

    /**
     * The text is set first and then the search editor action is sent, as the keyboard's search
     * key would send it; settle lets the lookup and any list or alert it produces finish.
     */
    private static void searchFor(SearchActivity search, String text) {
        EditText road = (EditText) search.findViewById(R.id.search_roadway_edittext);
        road.setText(text);
        road.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.settle();
    }

    /** The listed results as "designator: count label", in list order (the header row left out). */
    private static String results(SearchActivity search) {
        ListView list = (ListView) search.findViewById(R.id.search_list_view);
        StringBuilder out = new StringBuilder();
        // The loop starts at the header count because the adapter counts header rows. Each row is
        // built fresh with a null convertView. Every entry ends in "; ", so two matches give
        // "I-64: 1 report; I-75: 1 report; " and no matches give "".
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(((TextView) row.findViewById(R.id.result_label)).getText()).append(": ")
               .append(((TextView) row.findViewById(R.id.count_label)).getText()).append("; ");
        }
        return out.toString();
    }

    /**
     * Exactly one polyline may be drawn in the highlighted_road colour. The camera target is then
     * compared with the expected centre within 0.02 degrees, so the test does not depend on the
     * exact fitted view.
     */
    private static void assertHighlighted(RootActivity root, double centreLat, double centreLon) {
        GoogleMap map = AlbumTestSupport.map(root);
        int colour = root.getResources().getColor(R.color.highlighted_road);
        int drawn = 0;
        for (Polyline p : map.getPolylines()) if (p.getColor() == colour) drawn++;
        assertEquals(1, drawn);
        CameraPosition camera = map.getCameraPosition();
        assertEquals(centreLat, camera.target.latitude, 0.02);
        assertEquals(centreLon, camera.target.longitude, 0.02);
    }

    @Test
    public void typedRoadListsMatchesAndTheChosenOneIsDrawnAndFitted() {
        RootActivity root = host.start();
        SearchActivity search = openChooseRoadway(root);
        searchFor(search, "Interstate");
        assertEquals("I-64: 1 report; I-75: 1 report; ", results(search));

        ListView list = (ListView) search.findViewById(R.id.search_list_view);
        // The first row after the headers is I-64, as the list order asserted just above shows;
        // that index is passed as both the position and the id.
        int i64 = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(i64, null, list), i64, i64);
        TestHost.settle();
        // The chosen road comes back in the result intent's extras, and only after returnToMap
        // does the map screen draw it.
        assertEquals(21, shadowOf(search).getResultIntent().getIntExtra("fips", 0));
        assertEquals("I-64", shadowOf(search).getResultIntent().getStringExtra("routeDesignator"));

        SearchSupport.returnToMap(root, search);
        assertHighlighted(root, 38.064, -84.475);
    }

    @Test
    public void unknownRoadShowsTheNoMatchAlertAndASingleMatchIsSentAtOnce() {
        RootActivity root = host.start();
        SearchActivity search = openChooseRoadway(root);
        searchFor(search, "Nowhere Pike");
        // An unmatched name opens an alert whose message quotes the typed text, and the list stays
        // empty.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("No road matches \"Nowhere Pike\".", shadowOf(alert).getMessage().toString());
        assertEquals("", results(search));
        // The positive button dismisses the alert, so the next search runs with no dialog in
        // front.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A name with a single match finishes the search screen straight away, with no list tap;
        // the designator returned is US-27.
        searchFor(search, "Nicholasville");
        assertTrue(search.isFinishing());
        assertEquals("US-27", shadowOf(search).getResultIntent().getStringExtra("routeDesignator"));
    }

    @Test
    public void predefinedRoadIsChosenDirectly() {
        RootActivity root = host.start();
        SearchActivity search = openChooseRoadway(root);
        AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.predefined_areas_grid);
        // ky4 stays -1 if no grid cell reads KY-4, and the tap below would then use an invalid
        // position. The cast treats each grid cell view as a TextView, and the loop keeps the last
        // matching index.
        int ky4 = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("KY-4".equals(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString())) ky4 = i;
        }
        grid.performItemClick(grid.getAdapter().getView(ky4, null, grid), ky4, ky4);
        TestHost.settle();

        // Tapping a predefined road already finishes the search, so its result can be returned to
        // the map with no typed query.
        SearchSupport.returnToMap(root, search);
        assertHighlighted(root, 38.04, -84.495);
    }

    @Test
    public void withOnlyCamerasSelectedRoadsAreCountedByCameras() {
        RootActivity root = host.start();
        // The four named layers are toggled before search opens, so the counts below are made
        // under that layer selection and read as cameras instead of reports.
        AlbumTestSupport.toggleLayers(root, "Incidents", "Construction", "Closures", "Cameras");
        SearchActivity search = openChooseRoadway(root);
        searchFor(search, "Interstate");
        assertEquals("I-64: 0 cameras; I-75: 3 cameras; ", results(search));
    }
}
