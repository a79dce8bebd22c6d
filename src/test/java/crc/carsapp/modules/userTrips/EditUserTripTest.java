/*
 * Drives the trip editor end to end under Robolectric against the stub trips server. One test
 * builds a new trip from the place picker, the current location and map long presses, goes through
 * the travel modes and saves it. The other edits a stored trip and opens an empty editor from
 * search. The helpers at the bottom read the waypoint rows, reach the custom action bar, pick
 * autocomplete suggestions, dismiss message dialogs by their text and fetch the editor's map. The
 * test waits with TestHost.await on a condition wherever the screen changes only after a lookup or
 * save answers, and calls TestHost.settle after plain taps.
 */
package crc.carsapp.modules.userTrips;

import static crc.carsapp.TestHost.await;
import static crc.carsapp.modules.userTrips.TripsSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import stubserver.TripsApi;

/** J24 add a trip: waypoints from the place picker and the current location, one added on the map, one deleted, travel modes with
 *  departure time, Go previews the route, Save names and stores it; the list then shows it. */
@RunWith(RobolectricTestRunner.class)
public class EditUserTripTest {
    @Rule public TestHost host = new TestHost();

    @Test
    public void buildsATripFromPlacesTheMapAndModesAndSavesIt() {
        // Sets the host's position, which "use current location" turns into the Transylvania
        // University stop below.
        TestHost.hostAt(38.0526, -84.4946);   // by Transylvania University
        String email = TripsSupport.newAccount("Dee");
        // A new account starts with no trips, so exactly one stored trip can be asserted after
        // saving.
        UserTripsActivity trips = TripsSupport.openTrips(TripsSupport.start(host), email);
        TripsSupport.withText(trips.getWindow().getDecorView(), "Add a trip").performClick();
        TestHost.settle();
        EditUserTripActivity edit = TestHost.open(EditUserTripActivity.class, shadowOf(trips).getNextStartedActivityForResult().intent);
        assertEquals(Arrays.asList("Add a start"), stops(edit));

        // Row 0 is the "Add a start" placeholder; once a start is picked, row 1 becomes the "Add a
        // destination" placeholder used next.
        tapRow(stopList(edit), 0);
        pickPlace(edit, "Rupp", "Rupp Arena, 430 W Vine St, Lexington, KY, USA");
        tapRow(stopList(edit), 1);
        edit.findViewById(R.id.your511_use_current_location_button).performClick();
        // The list is null while the picker is showing, and Go is enabled only once a route exists
        // for the stops.
        await("route", () -> stopList(edit) != null && edit.findViewById(R.id.your511_edit_trip_view_go_button).isEnabled());
        assertEquals(Arrays.asList("Rupp Arena, 430 W Vine St, Lexington, KY, USA", "Transylvania University, 300 N Broadway, Lexington, KY, USA", "Add a destination"), stops(edit));
        // The title joins the first and last stop names, each cut at its first comma.
        assertEquals("Rupp Arena to Transylvania University", title(edit));

        // on the map a long press adds a third destination
        edit.findViewById(R.id.your511_edit_trip_on_map_button).performClick();
        TestHost.settle();
        GoogleMap map = map(edit);
        // A point with no nearby gazetteer place is refused with the message dismissed below, and
        // no waypoint is added.
        map.longClickMap(new LatLng(38.25, -85.76));   // Louisville: no place of the gazetteer near
        TestHost.settle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.add_waypoint_map_add_destination_button).performClick();
        ok("No results found for lat/lng 38.25/-85.76");
        map.longClickMap(new LatLng(38.0485, -84.6061));   // by Keeneland
        TestHost.settle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.add_waypoint_map_add_destination_button).performClick();
        // One polyline and three markers mean all three stops are routed on the map.
        await("route on the map", () -> map.getPolylines().size() == 1 && map.getMarkers().size() == 3);
        headerButton(edit, R.id.public_account_custom_back_button).performClick();
        TestHost.settle();
        assertEquals("Keeneland, 4201 Versailles Rd, Lexington, KY, USA", stops(edit).get(2));

        // transit takes only two destinations; with the middle one deleted it asks a departure time, and the server finds no transit route
        modeButton(edit, R.id.your511_edit_trip_transit_mode_button).performClick();
        ok("Transit trips can have only a start and an end.");
        // The left icon of row 1 deletes the middle stop, Transylvania University, after the
        // confirmation accepted next.
        stopList(edit).getAdapter().getView(1, null, stopList(edit)).findViewById(R.id.your511_edit_waypoint_left_icon).performClick();
        TestHost.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("route", () -> edit.findViewById(R.id.your511_edit_trip_view_go_button).isEnabled());
        assertEquals(Arrays.asList("Rupp Arena, 430 W Vine St, Lexington, KY, USA", "Keeneland, 4201 Versailles Rd, Lexington, KY, USA", "Add a destination"), stops(edit));
        // With two stops transit is accepted, but the server finds no route, so Go stays disabled
        // while the departure-time button is shown.
        modeButton(edit, R.id.your511_edit_trip_transit_mode_button).performClick();
        ok("A route could not be calculated with the indicated destinations and travel mode");
        Button departure = (Button) edit.findViewById(R.id.your511_edit_trip_departure_time_button);
        assertTrue(departure.isShown() && departure.getText().toString().startsWith("Depart at "));
        assertFalse(edit.findViewById(R.id.your511_edit_trip_view_go_button).isEnabled());
        // The departure-time button is shown only for transit; switching to bicycling hides it and
        // gets a route.
        modeButton(edit, R.id.your511_edit_trip_bicycling_mode_button).performClick();
        await("bike route", () -> edit.findViewById(R.id.your511_edit_trip_view_go_button).isEnabled());
        assertFalse(departure.isShown());

        // Go previews the route; Save asks a name and stores the trip
        edit.findViewById(R.id.your511_edit_trip_view_go_button).performClick();
        TestHost.settle();
        edit.findViewById(R.id.your511_save_this_trip_button).performClick();
        TestHost.settle();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.data_entry_dialog_fragment_edit_text)).setText("To the races by bike");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The editor finishes only after the server has stored the trip.
        await("saved", edit::isFinishing);
        List<ObjectNode> stored = TripsApi.trips(email);
        assertEquals(1, stored.size());
        assertEquals("BICYCLING", stored.get(0).get("travelMode").asText());
        // Two stops make a single leg, so leg 0 ends at Keeneland.
        assertEquals("Keeneland, 4201 Versailles Rd, Lexington, KY, USA", stored.get(0).at("/legs/0/endWayPoint/address").asText());
        // The editor's result is handed back to the trips screen by hand, which then reloads its
        // list with the new name.
        shadowOf(trips).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        TestHost.settle();
        assertEquals(Arrays.asList("To the races by bike"), TripsSupport.rows(TripsSupport.list(trips)));
    }

    /** Editing a stored trip (details menu "Edit route") updates it on the server; search's "Pick a route" opens a new trip. */
    @Test
    public void editsAStoredTripAndSearchPicksARoute() {
        String email = TripsSupport.newAccount("Gus");
        // storeTrip names the waypoints "Stop A" and "Stop B", which the editor must show
        // unchanged.
        int id = TripsSupport.storeTrip(email, "Commute", "DRIVING", UserTripsListTest.RUPP_TO_KEENELAND);
        crc.carsapp.activities.RootActivity root = TripsSupport.start(host);
        UserTripsActivity trips = TripsSupport.openTrips(root, email);
        tapRow(TripsSupport.list(trips), 0);
        shadowOf(trips).clickMenuItem(R.id.your511_menu_item_edit_route);
        EditUserTripActivity edit = TestHost.open(EditUserTripActivity.class, shadowOf(trips).getNextStartedActivityForResult().intent);
        assertEquals(Arrays.asList("Stop A", "Stop B", "Add a destination"), stops(edit));
        modeButton(edit, R.id.your511_edit_trip_walking_mode_button).performClick();
        await("walking route", () -> edit.findViewById(R.id.your511_edit_trip_view_go_button).isEnabled());
        edit.findViewById(R.id.your511_edit_trip_view_go_button).performClick();
        TestHost.settle();
        edit.findViewById(R.id.your511_save_this_trip_button).performClick();
        TestHost.settle();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        // When editing, the name dialog is pre-filled with the stored name.
        assertEquals("Commute", ((EditText) name.findViewById(R.id.data_entry_dialog_fragment_edit_text)).getText().toString());
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("updated", edit::isFinishing);
        assertEquals(1, TripsApi.trips(email).size());
        // The same id and a single trip show the save updated the stored trip in place instead of
        // adding a second one.
        assertEquals(id, TripsApi.trips(email).get(0).get("id").asInt());
        assertEquals("WALKING", TripsApi.trips(email).get(0).get("travelMode").asText());

        root.findViewById(R.id.search_button).performClick();
        TestHost.settle();
        crc.carsapp.modules.search.SearchActivity search = TestHost.open(crc.carsapp.modules.search.SearchActivity.class,
                shadowOf(root).getNextStartedActivityForResult().intent);
        search.findViewById(R.id.search_pick_route_button).performClick();
        TestHost.settle();
        EditUserTripActivity picked = TestHost.open(EditUserTripActivity.class, shadowOf(search).getNextStartedActivityForResult().intent);
        // Search opens the editor for a new trip, holding only the start placeholder.
        assertEquals(Arrays.asList("Add a start"), stops(picked));
    }

    /**
     * Can return null while the place picker replaces the list; callers that wait check for this.
     */
    static ListView stopList(EditUserTripActivity edit) { return (ListView) edit.findViewById(R.id.your511_edit_trip_destinations_list_view); }

    /** The name shown on each row of the waypoints list. */
    static List<String> stops(EditUserTripActivity edit) {
        ListView list = stopList(edit);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.your511_edit_waypoint_name)).getText().toString());
        return out;
    }

    /**
     * Looks the view up inside the action bar's custom view, where the back button and the title
     * live.
     */
    static View headerButton(EditUserTripActivity edit, int id) { return edit.getActionBar().getCustomView().findViewById(id); }

    static String title(EditUserTripActivity edit) {
        return ((TextView) headerButton(edit, R.id.public_account_custom_back_header_title)).getText().toString();
    }

    static View modeButton(EditUserTripActivity edit, int id) { return edit.findViewById(id); }

    /** Types in the place picker, taps the first suggestion and waits for the waypoints list to come back. */
    static void pickPlace(EditUserTripActivity edit, String typed, String expected) {
        AutoCompleteTextView place = (AutoCompleteTextView) edit.findViewById(R.id.your511_edit_waypoint_edittext);
        place.setText(typed);
        TestHost.settle();
        // Setting the text may not open the popup on its own, so the drop-down is forced open
        // before reading suggestions.
        if (!place.isPopupShowing()) place.showDropDown();
        // There is no public accessor for the suggestion list, so the private popup field is read
        // to get its ListView.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(place, "mPopup")).getListView();
        assertEquals(expected, suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        // Picking a place brings back the waypoints list, so its return marks the end of the pick.
        await("place picked", () -> stopList(edit) != null);
    }

    /** Waits for the message dialog with this text and presses its OK. */
    static void ok(String message) {
        await("dialog " + message, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a dialog without a message into "null" instead of throwing, so
            // the loop keeps waiting for the right dialog.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
    }

    /**
     * The cast holds only after the on-map button has put the map fragment in the container.
     * getMapAsync delivers the map through the callback that settle runs; if it has not run, null
     * is returned.
     */
    static GoogleMap map(EditUserTripActivity edit) {
        EditUserTripViaMapFragment fragment = (EditUserTripViaMapFragment) edit.getSupportFragmentManager().findFragmentById(R.id.your511_edit_user_trip_fragment_container);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapFragment().getMapAsync(m -> map[0] = m);
        TestHost.settle();
        return map[0];
    }
}
