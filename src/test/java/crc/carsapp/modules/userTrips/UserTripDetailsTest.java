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
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    @Rule public TestHost host = new TestHost();

    @Test
    public void showsRouteDirectionsAndEventsAlongIt() {
        String email = TripsSupport.newAccount("Eli");
        TripsSupport.storeTrip(email, "Commute", "DRIVING", VERSAILLES_ROAD);
        UserTripsActivity trips = TripsSupport.openTrips(TripsSupport.start(host), email);
        tapRow(TripsSupport.list(trips), 0);
        ListView events = (ListView) trips.findViewById(R.id.your511_events_listview);
        await("events along the route", () -> TripsSupport.rows(events).contains("Bridge work"));

        GoogleMap map = map(trips);
        assertEquals(1, map.getPolylines().size());
        assertTrue(map.getPolylines().get(0).getPoints().size() > 2);
        assertEquals(2, map.getMarkers().stream().filter(m -> m.getTitle() != null && m.getTitle().startsWith("Stop")).count());

        trips.findViewById(R.id.your511_show_directions_button).performClick();
        WebView directions = (WebView) trips.findViewById(R.id.your511_directions_webview);
        assertTrue(directions.isShown());
        String html = shadowOf(directions).getLastLoadData().data;
        assertTrue(html, html.contains("<h1>Drive ") && html.contains("Depart Stop A") && html.contains("Arrive at Stop B"));
        assertEquals(2, html.split("src=\"data:image/png;base64,").length - 1);

        trips.findViewById(R.id.your511_show_events_button).performClick();
        tapRow(events, TripsSupport.rows(events).indexOf("Bridge work"));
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
        assertFalse(menu(trips).findItem(R.id.your511_menu_item_turn_off_alerts).isVisible());

        shadowOf(trips).clickMenuItem(R.id.your511_menu_item_schedule_alerts);
        TestHost.settle();
        trips.findViewById(R.id.your511_schedule_alerts_email).performClick();
        trips.findViewById(R.id.your511_schedule_alerts_wednesday).performClick();
        trips.findViewById(R.id.your511_schedule_alerts_saturday).performClick();
        setTime(trips, R.id.your511_schedule_alerts_start, 7, 0);
        setTime(trips, R.id.your511_schedule_alerts_end, 9, 30);
        trips.getActionBar().getCustomView().findViewById(R.id.your511_save_button).performClick();
        await("schedule stored", () -> TripsApi.trips(email).get(0).at("/embedded/alertSchedule").isObject());
        JsonNode schedule = TripsApi.trips(email).get(0).at("/embedded/alertSchedule");
        assertTrue(schedule.get("sendEmail").asBoolean());
        assertFalse(schedule.get("sendSms").asBoolean());
        List<String> days = new ArrayList<>();
        schedule.get("daysOfWeek").forEach(d -> days.add(d.asText()));
        assertEquals(Arrays.asList("MONDAY", "TUESDAY", "THURSDAY", "FRIDAY", "SATURDAY"), days);
        assertEquals(7 * 3600000L, schedule.at("/alertingTimeInterval/startMillis").asLong());
        assertEquals(9 * 3600000L + 30 * 60000L, schedule.at("/alertingTimeInterval/endMillis").asLong());

        await("details again", () -> trips.findViewById(R.id.your511_events_listview) != null);
        assertTrue(menu(trips).findItem(R.id.your511_menu_item_turn_off_alerts).isVisible());
        shadowOf(trips).clickMenuItem(R.id.your511_menu_item_turn_off_alerts);
        await("alerts off", () -> TripsApi.trips(email).get(0).at("/embedded/alertSchedule").isMissingNode());

        await("details again", () -> trips.findViewById(R.id.your511_events_listview) != null);
        shadowOf(trips).clickMenuItem(R.id.your511_menu_item_delete_route);
        TestHost.settle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this trip?", String.valueOf(shadowOf(confirm).getMessage()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("deleted", () -> TripsApi.trips(email).isEmpty());
        await("list again", () -> TripsSupport.list(trips) != null);
        assertEquals(Arrays.asList(trips.getString(R.string.your511_user_trip_no_saved_trips)), TripsSupport.rows(TripsSupport.list(trips)));
    }

    /** The options menu the details screen makes. */
    static Menu menu(UserTripsActivity trips) {
        RoboMenu menu = new RoboMenu(trips);
        trips.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** Taps the time field and picks the time in the picker dialog it opens. */
    static void setTime(UserTripsActivity trips, int field, int hour, int minute) {
        trips.findViewById(field).performClick();
        TestHost.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.date_picker_data_field);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
    }

    static GoogleMap map(UserTripsActivity trips) {
        UserTripDetailsFragment details = (UserTripDetailsFragment) trips.getSupportFragmentManager().findFragmentById(R.id.your511_user_trips_fragment_container);
        GoogleMap[] map = new GoogleMap[1];
        details.getMapFragment().getMapAsync(m -> map[0] = m);
        TestHost.settle();
        return map[0];
    }
}
