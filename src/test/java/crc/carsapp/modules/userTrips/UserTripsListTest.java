/*
 * Checks the saved-trips list screen against trips seeded on the stub server. It covers the
 * header, the row order, and the alert and travel-mode icons built by the list adapter. It then
 * checks that a refresh picks up a trip stored after the list loaded, and that deleting checked
 * rows removes them both from the server and from the list. The refresh and the contextual delete
 * are started by calling listeners fetched through reflection instead of sending touch gestures.
 */
package crc.carsapp.modules.userTrips;

import static crc.carsapp.TestHost.await;
import static crc.carsapp.modules.userTrips.TripsSupport.list;
import static crc.carsapp.modules.userTrips.TripsSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import stubserver.TripsApi;

/** J23 saved trips: Your511 (logged in through the app) lists the account's trips with mode and alert mark; pull to refresh; delete by selection. */
@RunWith(RobolectricTestRunner.class)
public class UserTripsListTest {
    static final double[][] RUPP_TO_KEENELAND = {{38.0496, -84.5001}, {38.0482, -84.6065}};

    @Rule public TestHost host = new TestHost();

    @Test
    public void listsRefreshesAndDeletesSelectedTrips() {
        String email = TripsSupport.newAccount("Cora");
        // Only the first trip gets an alert schedule, so only its row should show the bell.
        TripsSupport.storeSchedule(email, TripsSupport.storeTrip(email, "To the races", "DRIVING", RUPP_TO_KEENELAND));
        TripsSupport.storeTrip(email, "Bike home", "BICYCLING", RUPP_TO_KEENELAND);
        UserTripsActivity trips = TripsSupport.openTrips(TripsSupport.start(host), email);

        assertEquals("Cora's saved trips", ((TextView) trips.findViewById(R.id.your511_user_trip_list_header)).getText().toString());
        ListView list = list(trips);
        assertEquals(Arrays.asList("To the races", "Bike home"), rows(list));
        // Rows are inflated from the adapter directly, so their icons can be read without the list
        // being laid out.
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.alert_bell_with_caret, shadowOf(((ImageView) first.findViewById(R.id.your511_user_trip_alert_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.caret, shadowOf(((ImageView) second.findViewById(R.id.your511_user_trip_alert_icon)).getDrawable()).getCreatedFromResId());
        // The bike icon shows that the row's mode icon follows the stored BICYCLING mode.
        assertEquals(R.drawable.travel_mode_bike, shadowOf(((ImageView) second.findViewById(R.id.your511_user_trip_modal_icon)).getDrawable()).getCreatedFromResId());

        // a trip stored elsewhere shows after a pull to refresh
        TripsSupport.storeTrip(email, "Walk", "WALKING", RUPP_TO_KEENELAND);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) trips.findViewById(R.id.your511_user_trips_swipe_refresh_layout);
        // Calls the layout's private refresh listener, which is what a pull gesture would trigger.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The refresh loads asynchronously; the trip stored after the list opened comes back last.
        await("refresh", () -> rows(list).size() == 3);
        assertEquals("Walk", rows(list).get(2));

        // select two trips and delete them from the contextual bar
        list.setItemChecked(0, true);
        // Checks rows 0 and 2 ("To the races" and "Walk"), which leaves "Bike home" as the only
        // survivor.
        list.setItemChecked(2, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        // The action mode and its callback are private to the list, so the delete item is clicked
        // through the callback as the contextual bar would.
        callback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_item_delete_trip));
        await("deleted", () -> TripsApi.trips(email).size() == 1);
        assertEquals("Bike home", TripsApi.trips(email).get(0).get("name").asText());
        // The list is rebuilt from the server after the delete, so it is awaited separately from
        // the server count.
        await("list updated", () -> rows(list).equals(Arrays.asList("Bike home")));
    }
}
