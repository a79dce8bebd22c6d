/*
 * Checks reordering of stops in the trip editor. The stops are set on the shared
 * EditedUserTripController before the editor activity is built, so the screen shows them on
 * creation. The drag helper replays a long press and a series of drag events on the stop list
 * through its private drag listener. The test then checks both the visible rows and the shared
 * edited trip's waypoint order.
 */
package crc.carsapp.modules.userTrips;

import static org.junit.Assert.assertEquals;

import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.usertripskit.models.EditedUserTrip;
import stubserver.ReplacementServer;

/** Reordering waypoints by long press and drag: a drop on another row moves the waypoint there; a drag let go outside the list puts it back. */
@RunWith(RobolectricTestRunner.class)
public class WaypointReorderTest {
    @Rule public TestHost host = new TestHost();

    @Test
    public void dragMovesAWaypointAndADropOutsideTheListPutsItBack() {
        ReplacementServer.start();
        // The editor reads the trip from this shared instance, so it is started and filled before
        // the activity exists.
        EditedUserTripController.getSharedInstance().startEditedUserTrip(null, RuntimeEnvironment.getApplication());
        EditedUserTrip edited = EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
        edited.setWaypoints(UserTripRulesTest.waypoints(38.0496, -84.5001, 38.0525, -84.4944, 38.0482, -84.6065));
        EditUserTripActivity edit = Robolectric.buildActivity(EditUserTripActivity.class).setup().get();
        TestHost.settle();
        ListView list = EditUserTripTest.stopList(edit);
        // The stop list always ends with an extra "Add a destination" row after the real stops.
        assertEquals(Arrays.asList("Stop 0", "Stop 1", "Stop 2", "Add a destination"), EditUserTripTest.stops(edit));

        // Dropping the third stop on the first row moves it to the top and shifts the other two
        // down one place.
        drag(list, 2, 0, true);
        assertEquals(Arrays.asList("Stop 2", "Stop 0", "Stop 1", "Add a destination"), EditUserTripTest.stops(edit));
        // Reordering makes the route be fetched again, so the test waits for Go to be enabled
        // before the next drag.
        TestHost.await("route", () -> edit.findViewById(R.id.your511_edit_trip_view_go_button).isEnabled());
        // The shared model is reordered too, not just the rows.
        assertEquals("Stop 2", edited.getWaypoints().get(0).getAddress());

        // This drag leaves the list before it ends, so neither the rows nor the model change.
        drag(list, 0, 1, false);
        assertEquals(Arrays.asList("Stop 2", "Stop 0", "Stop 1", "Add a destination"), EditUserTripTest.stops(edit));
        assertEquals("Stop 2", edited.getWaypoints().get(0).getAddress());
    }

    /** Long-presses row from, drags over row to, and drops there (or leaves the list first and lets go outside). */
    static void drag(ListView list, int from, int to, boolean drop) {
        // the long press starts the drag; the host hands the drag's local state (the dragged row's position) to the list
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(from - list.getFirstVisiblePosition()), from, from);
        // The list reads the dragged row's position from the event's local state as the
        // "waypointPosition" extra.
        Object[] state = {new android.content.Intent().putExtra("waypointPosition", from)};
        // The list's drag listener is private to View, so it is read from the view's listener
        // info.
        View.OnDragListener drag = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "mListenerInfo"), "mOnDragListener");
        // getChildAt counts only laid-out children, so the adapter position is offset by the first
        // visible position.
        View target = list.getChildAt(to - list.getFirstVisiblePosition());
        drag.onDrag(list, event(DragEvent.ACTION_DRAG_STARTED, 0, 0, state[0]));
        // Five pixels inside the target's top-left corner keeps the location within that row.
        drag.onDrag(list, event(DragEvent.ACTION_DRAG_LOCATION, target.getLeft() + 5, target.getTop() + 5, state[0]));
        // An exit before the end is what marks the drag as let go outside the list.
        if (!drop) drag.onDrag(list, event(DragEvent.ACTION_DRAG_EXITED, 0, 0, state[0]));
        drag.onDrag(list, event(DragEvent.ACTION_DRAG_ENDED, 0, 0, state[0]));
        // Lets the list and the route update run before the caller reads the rows.
        TestHost.settle();
    }

    /**
     * DragEvent has no public constructor, so one is built by reflection and its private fields
     * are set by hand.
     */
    static DragEvent event(int action, float x, float y, Object localState) {
        DragEvent e = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(e, "mAction", action);
        ReflectionHelpers.setField(e, "mX", x);
        ReflectionHelpers.setField(e, "mY", y);
        ReflectionHelpers.setField(e, "mLocalState", localState);
        return e;
    }
}
