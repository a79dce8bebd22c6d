/*
 * Drives the saved-trip details screen end to end through the list screen, against a stub trips
 * server seeded through TripsSupport and read back through TripsApi. Each test opens the trips
 * list for a fresh account, taps the first row to reach the details, and then checks the map, the
 * directions web view, the menu and the stored server data. The static helpers directions, menu,
 * setTime, pickTime and map are shared with other tests in this package. They all assume
 * TestHost.settle or await has run pending work before the views or dialogs they read are
 * inspected.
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
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.modules.eventReports.EventReportAlbumActivity;
import stubserver.TripsApi;

/** J25 trip details: the route on the map, directions with waypoint icons, events along the route opening the event album;
 *  an alert schedule set and turned off; the trip deleted. */
@RunWith(RobolectricTestRunner.class)
public class UserTripDetailsTest {
    /** Along US-60 (Versailles Road), where the stored bridge work is. */
    static final double[][] VERSAILLES_ROAD = {{38.044, -84.59}, {38.045, -84.52}};

    /**
     * Starts the app environment each test builds on, which TripsSupport.start hands to openTrips.
     */
    @Rule public TestHost host = new TestHost();

    @Test
    public void showsRouteDirectionsAndEventsAlongIt() {
        // A fresh account per test keeps one test's stored trips and alert schedules out of
        // another's server data.
        String email = TripsSupport.newAccount("Eli");
        TripsSupport.storeTrip(email, "Commute", "DRIVING", VERSAILLES_ROAD);
        UserTripsActivity trips = TripsSupport.openTrips(TripsSupport.start(host), email);
        tapRow(TripsSupport.list(trips), 0);
        ListView events = (ListView) trips.findViewById(R.id.your511_events_listview);
        // The events list fills in only after the route is fetched, so the test waits for the
        // stored bridge-work event to show up as a row before reading anything else.
        await("events along the route", () -> TripsSupport.rows(events).contains("Bridge work"));

        GoogleMap map = map(trips);
        assertEquals(1, map.getPolylines().size());
        // More than the two stored end points means the line follows a fetched route rather than
        // joining the stops in a straight segment.
        assertTrue(map.getPolylines().get(0).getPoints().size() > 2);
        // One marker per waypoint: VERSAILLES_ROAD has two points, so two markers titled "Stop
        // ..." are expected, and markers with other titles or no title are filtered out.
        assertEquals(2, map.getMarkers().stream().filter(m -> m.getTitle() != null && m.getTitle().startsWith("Stop")).count());

        trips.findViewById(R.id.your511_show_directions_button).performClick();
        WebView directions = (WebView) trips.findViewById(R.id.your511_directions_webview);
        assertTrue(directions.isShown());
        String html = shadowOf(directions).getLastLoadData().data;
        // Passing html as the message prints the whole page if any of the three headings or steps
        // is missing.
        assertTrue(html, html.contains("<h1>Drive ") && html.contains("Depart Stop A") && html.contains("Arrive at Stop B"));
        // Counts embedded PNG images. For example, two markers inside the text split it into three
        // pieces, so length - 1 gives 2, one waypoint icon per stop.
        assertEquals(2, html.split("src=\"data:image/png;base64,").length - 1);

        // Switches the details back from directions to the events list before tapping an event
        // row.
        trips.findViewById(R.id.your511_show_events_button).performClick();
        tapRow(events, TripsSupport.rows(events).indexOf("Bridge work"));
        // The event row starts the album for a result, so the started intent is read from
        // Robolectric's for-result queue.
        Intent album = shadowOf(trips).getNextStartedActivityForResult().intent;
        assertEquals(EventReportAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("KY-2202", album.getStringExtra("selectedId"));
    }

    @Test
    public void setsAndTurnsOffAlertsThenDeletesTheTrip() {
        String email = TripsSupport.newAccount("Fay");
        TripsSupport.storeTrip(email, "Commute", "DRIVING", VERSAILLES_ROAD);
        UserTripsActivity trips = TripsSupport.openTrips(TripsSupport.start(host), email);
        tapRow(TripsSupport.list(trips), 0);
        // With no schedule stored yet, the turn-off item is hidden.
        assertFalse(menu(trips).findItem(R.id.your511_menu_item_turn_off_alerts).isVisible());

        shadowOf(trips).clickMenuItem(R.id.your511_menu_item_schedule_alerts);
        // Lets the schedule-alerts form replace the details before its checkboxes and time fields
        // are looked up.
        TestHost.settle();
        trips.findViewById(R.id.your511_schedule_alerts_email).performClick();
        // The asserted days below show that these taps toggle: Wednesday leaves the preset
        // weekdays and Saturday joins them.
        trips.findViewById(R.id.your511_schedule_alerts_wednesday).performClick();
        trips.findViewById(R.id.your511_schedule_alerts_saturday).performClick();
        setTime(trips, R.id.your511_schedule_alerts_start, 7, 0);
        setTime(trips, R.id.your511_schedule_alerts_end, 9, 30);
        // The save button is not in the screen's layout but in the action bar's custom view.
        trips.getActionBar().getCustomView().findViewById(R.id.your511_save_button).performClick();
        // Saving is asynchronous, so the test waits until the server's copy of the trip holds an
        // alertSchedule object.
        await("schedule stored", () -> TripsApi.trips(email).get(0).at("/embedded/alertSchedule").isObject());
        JsonNode schedule = TripsApi.trips(email).get(0).at("/embedded/alertSchedule");
        assertTrue(schedule.get("sendEmail").asBoolean());
        assertFalse(schedule.get("sendSms").asBoolean());
        List<String> days = new ArrayList<>();
        schedule.get("daysOfWeek").forEach(d -> days.add(d.asText()));
        assertEquals(Arrays.asList("MONDAY", "TUESDAY", "THURSDAY", "FRIDAY", "SATURDAY"), days);
        // Times are stored as milliseconds from midnight: 7:00 gives 7 × 3,600,000 = 25,200,000.
        assertEquals(7 * 3600000L, schedule.at("/alertingTimeInterval/startMillis").asLong());
        // 9:30 gives 32,400,000 + 1,800,000 = 34,200,000.
        assertEquals(9 * 3600000L + 30 * 60000L, schedule.at("/alertingTimeInterval/endMillis").asLong());

        // After saving, the screen goes back to the details, which is known by the events list
        // being present again.
        await("details again", () -> trips.findViewById(R.id.your511_events_listview) != null);
        // Now that a schedule exists, the menu offers to turn it off.
        assertTrue(menu(trips).findItem(R.id.your511_menu_item_turn_off_alerts).isVisible());
        shadowOf(trips).clickMenuItem(R.id.your511_menu_item_turn_off_alerts);
        // Turning alerts off removes the schedule node from the stored trip rather than clearing
        // its fields.
        await("alerts off", () -> TripsApi.trips(email).get(0).at("/embedded/alertSchedule").isMissingNode());

        await("details again", () -> trips.findViewById(R.id.your511_events_listview) != null);
        shadowOf(trips).clickMenuItem(R.id.your511_menu_item_delete_route);
        TestHost.settle();
        // Deleting asks first, and the confirmation is the most recent dialog once settle has run.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this trip?", String.valueOf(shadowOf(confirm).getMessage()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("deleted", () -> TripsApi.trips(email).isEmpty());
        await("list again", () -> TripsSupport.list(trips) != null);
        // An empty account is shown as a single row holding the no-saved-trips text, not as an
        // empty list.
        assertEquals(Arrays.asList(trips.getString(R.string.your511_user_trip_no_saved_trips)), TripsSupport.rows(TripsSupport.list(trips)));
    }

    /** J24 and J25 by transit: a trip that a bus line serves, planned in Transit mode at a departure time set in the editor, shows
     *  the line and the times from that departure and is saved as transit; its details show the transit directions, and "Set
     *  departure time" there changes the times. */
    @Test
    public void plansATransitTripAtASetTimeAndRetimesItInTheDetails() {
        TimeZone zone = TimeZone.getDefault();
        // Pins the default zone so the picked times and the transit times below render as the
        // asserted local clock times. The finally block puts the earlier zone back so other tests
        // are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // the device's, in Lexington
        try {
            String email = TripsSupport.newAccount("Ida");
            UserTripsActivity trips = TripsSupport.openTrips(TripsSupport.start(host), email);
            TripsSupport.withText(trips.getWindow().getDecorView(), "Add a trip").performClick();
            TestHost.settle();
            // Builds the editor from the intent the list screen started for a result, so its
            // result can be fed back by hand below.
            EditUserTripActivity edit = TestHost.open(EditUserTripActivity.class, shadowOf(trips).getNextStartedActivityForResult().intent);
            tapRow(EditUserTripTest.stopList(edit), 0);
            EditUserTripTest.pickPlace(edit, "Rupp", "Rupp Arena, 430 W Vine St, Lexington, KY, USA");
            tapRow(EditUserTripTest.stopList(edit), 1);
            EditUserTripTest.pickPlace(edit, "Fayette", "Fayette Mall, 3401 Nicholasville Rd, Lexington, KY, USA");
            View go = edit.findViewById(R.id.your511_edit_trip_view_go_button);
            // Go becomes enabled only once a route has been computed for both stops. The test
            // waits again after each change of mode or departure time.
            await("route", go::isEnabled);
            edit.findViewById(R.id.your511_edit_trip_transit_mode_button).performClick();
            await("transit route", go::isEnabled);
            Button departure = (Button) edit.findViewById(R.id.your511_edit_trip_departure_time_button);
            departure.performClick();
            TestHost.settle();
            // The picker takes 24-hour values, so 10, 0 is 10:00 AM.
            pickTime(10, 0);
            await("transit route at 10", go::isEnabled);
            assertEquals("Depart at 10:00 AM", departure.getText().toString());

            // Go shows the directions: walk 9 minutes to the Transit Center, the 10:20 bus, 6 stops to Fayette Mall
            go.performClick();
            String html = directions(edit, "Nicholasville Road");
            // The times come from the 10:00 departure: the trip starts at 10:11, a 9-minute walk
            // reaches the 10:20 bus, and arrival is at 10:45, which is 34 minutes in all.
            assertTrue(html, html.contains("<h1>10:11am - 10:45am (34 mins)</h1>") && html.contains("10:20am Transit Center")
                    && html.contains("Board BUS Nicholasville Road(5) towards Fayette Mall") && html.contains("23 mins (6 stops)")
                    && html.contains("10:43am Exit (5) at Fayette Mall"));
            edit.findViewById(R.id.your511_save_this_trip_button).performClick();
            TestHost.settle();
            // Saving asks for a name in a data-entry dialog, whose text field is filled before
            // confirming.
            AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) name.findViewById(R.id.data_entry_dialog_fragment_edit_text)).setText("Bus to the mall");
            name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The editor finishing is the sign that the save reached the server.
            await("saved", edit::isFinishing);
            assertEquals("TRANSIT", TripsApi.trips(email).get(0).get("travelMode").asText());

            // the details of the saved trip: transit directions from now, then from a departure time set there
            shadowOf(trips).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            TestHost.settle();
            tapRow(TripsSupport.list(trips), 0);
            assertTrue(directions(trips, "Nicholasville Road").contains("towards Fayette Mall"));
            // The set-departure-time item is checked here for the transit trip.
            assertTrue(menu(trips).findItem(R.id.your511_menu_item_set_departure_time).isVisible());
            shadowOf(trips).clickMenuItem(R.id.your511_menu_item_set_departure_time);
            TestHost.settle();
            pickTime(14, 30);
            // A 2:30 PM departure moves every time by the same offsets as before: start at 2:31,
            // bus at 2:40, arrival at 3:05, still 34 minutes.
            html = directions(trips, "<h1>2:31pm - 3:05pm (34 mins)</h1>");
            assertTrue(html, html.contains("2:40pm Transit Center") && html.contains("3:03pm Exit (5) at Fayette Mall"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The directions the screen's web view shows last, once they hold this text. */
    static String directions(android.app.Activity screen, String text) {
        // Waits until the web view exists, is shown and its last loaded HTML contains the text.
        // This covers both a view that is not laid out yet and directions that have not finished
        // reloading.
        await("directions with " + text, () -> {
            WebView view = (WebView) screen.findViewById(R.id.your511_directions_webview);
            return view != null && view.isShown() && shadowOf(view).getLastLoadData() != null && shadowOf(view).getLastLoadData().data.contains(text);
        });
        return shadowOf((WebView) screen.findViewById(R.id.your511_directions_webview)).getLastLoadData().data;
    }

    /** The options menu the details screen makes. */
    static Menu menu(UserTripsActivity trips) {
        // Each call builds a fresh fake menu and lets the activity fill it, so item visibility
        // reflects the screen's state at the time of the call.
        RoboMenu menu = new RoboMenu(trips);
        trips.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** Taps the time field and picks the time in the picker dialog it opens. */
    static void setTime(UserTripsActivity trips, int field, int hour, int minute) {
        trips.findViewById(field).performClick();
        TestHost.settle();
        pickTime(hour, minute);
    }

    /** Picks the time in the time picker dialog shown last. */
    static void pickTime(int hour, int minute) {
        // Assumes the picker dialog was the last one shown and that settle has already run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.date_picker_data_field);
        picker.setHour(hour);
        picker.setMinute(minute);
        // The positive button applies the picked time; the settle after it lets the screen react
        // before the caller reads anything.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
    }

    /**
     * Returns the details fragment's map once its async callback has run during settle. The result
     * is null if the callback has not run by then.
     */
    static GoogleMap map(UserTripsActivity trips) {
        UserTripDetailsFragment details = (UserTripDetailsFragment) trips.getSupportFragmentManager().findFragmentById(R.id.your511_user_trips_fragment_container);
        // A one-slot array lets the lambda store the map, since a lambda cannot assign a local
        // variable.
        GoogleMap[] map = new GoogleMap[1];
        details.getMapFragment().getMapAsync(m -> map[0] = m);
        TestHost.settle();
        return map[0];
    }
}
