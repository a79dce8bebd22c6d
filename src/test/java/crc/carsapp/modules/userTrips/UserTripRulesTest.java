/*
 * Checks UserTripsController directly, with no screen involved, using the travel modes read from
 * the app's XML configuration and the API base string. The tests cover the default and per-mode
 * settings, the refusals written as user-facing messages (null where an action is allowed),
 * survival of the settings through a Parcel, and the legs built from directions fetched from the
 * replacement server. The shared helper waypoints builds numbered stops from flat lat/lon pairs;
 * other tests in this package use it too.
 */
package crc.carsapp.modules.userTrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import crc.carsapp.R;
import crc.usertripskit.UserTripsController;
import crc.usertripskit.models.TripLeg;
import crc.usertripskit.models.UserTrip;
import crc.usertripskit.models.Waypoint;
import stubserver.ReplacementServer;

/** The rules the trip screens rest on: travel modes as configured in res/xml, waypoint checks, one leg per pair of waypoints. */
@RunWith(RobolectricTestRunner.class)
public class UserTripRulesTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test instance gets a controller built from the same configuration, so none of them
     * share state.
     */
    final UserTripsController controller = new UserTripsController(context.getResources().getXml(R.xml.your511_travel_modes),
            context.getString(R.string.tgpublicaccounts_api_base));

    @Test
    public void travelModesComeFromTheConfiguration() {
        assertEquals("DRIVING", controller.defaultTravelMode().getGoogleName());
        assertEquals("DRIVING", controller.newUserTrip().getTravelMode());
        assertTrue(controller.multiModal());
        assertTrue(controller.doesGoogleTravelModeRequireDepartureTime("TRANSIT"));
        assertFalse(controller.doesGoogleTravelModeRequireDepartureTime("BICYCLING"));
        assertEquals("Bike", controller.displayNameForGoogleTravelMode("BICYCLING"));
        assertEquals(R.drawable.travel_mode_walking, controller.getResourceIconIdForTravelMode("WALKING"));
        ArrayList<Waypoint> three = waypoints(38.0496, -84.5001, 38.0525, -84.4944, 38.0482, -84.6065);
        // The check returns a message when a switch is refused and null when it is allowed. Three
        // waypoints are too many for transit but fine for walking.
        assertEquals("Transit trips can have only a start and an end.", controller.canSwitchToTravelMode("TRANSIT", three, context));
        assertNull(controller.canSwitchToTravelMode("WALKING", three, context));
        // A transit trip that already has a start and an end cannot take another stop.
        assertFalse(controller.canAddWaypointToUserTrip(waypoints(38.0496, -84.5001, 38.0525, -84.4944), "TRANSIT"));
    }

    @Test
    public void aControllerFromAParcelKeepsItsTravelModes() {
        Parcel parcel = Parcel.obtain();
        controller.writeToParcel(parcel, 0);
        // Rewinds to the start of the parcel; reading from the write position would find no data
        // to restore.
        parcel.setDataPosition(0);
        UserTripsController restored = UserTripsController.CREATOR.createFromParcel(parcel);
        assertEquals("DRIVING", restored.newUserTrip().getTravelMode());
        assertTrue(restored.multiModal());
    }

    @Test
    public void waypointsMustDifferAtTheEndsAndNextToEachOther() {
        assertNull(controller.areWaypointsValid(waypoints(38.0496, -84.5001, 38.0525, -84.4944), context));
        // The end is about 0.000005 degrees from the start in both directions, under a metre, yet
        // it counts as the same place, so the check is not exact equality.
        assertEquals("The start and the end must differ.", controller.areWaypointsValid(waypoints(38.0496, -84.5001, 38.049605, -84.500105), context));
        // Letters follow list order from A: the duplicate pair is the second and third waypoints,
        // so B and C are named. A and D differ, so the check goes on to neighbouring stops.
        assertEquals("Destinations B and C are the same place.",
                controller.areWaypointsValid(waypoints(38.0496, -84.5001, 38.0525, -84.4944, 38.0525, -84.4944, 38.0482, -84.6065), context));
    }

    /** The waypoints parameter always ends in '|'; the route still has one leg per pair, each with its own ends. */
    @Test
    public void directionsGiveOneLegPerPairOfWaypoints() throws Exception {
        ReplacementServer.start();
        UserTrip trip = controller.newUserTrip();
        ArrayList<Waypoint> stops = waypoints(38.0496, -84.5001, 38.0525, -84.4944, 38.0482, -84.6065);
        // The update reports back on a callback, so a latch waits for it (up to 15 seconds) and
        // the array carries its success flag out of the lambda.
        CountDownLatch done = new CountDownLatch(1);
        boolean[] ok = new boolean[1];
        controller.updateUserTripUsingWaypoints(trip, stops, null, (action, success, id, message) -> { ok[0] = success; done.countDown(); }, context);
        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertTrue(ok[0]);
        // Three waypoints give two legs: first to second, second to third.
        assertEquals(2, trip.getTripLegs().size());
        TripLeg second = trip.getTripLegs().get(1);
        assertEquals(38.0525, second.getStartWayPoint().getLat(), 1e-9);
        // The second leg starts at the second waypoint (38.0525) and ends at the third (-84.6065).
        assertEquals(-84.6065, second.getEndWayPoint().getLon(), 1e-9);
        // Each leg keeps the addresses of its own waypoints, numbered from 0 by the helper, so the
        // second leg spans "Stop 1" to "Stop 2".
        assertEquals(Arrays.asList("Stop 1", "Stop 2"), Arrays.asList(second.getStartWayPoint().getAddress(), second.getEndWayPoint().getAddress()));
        // Runs tasks still posted to the main looper after the callback, so they do not spill into
        // the next test.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes flat lat, lon pairs. Each pair becomes a waypoint whose address is "Stop " plus its
     * 0-based index, so the third pair is "Stop 2". An odd count fails on the last, unpaired
     * value.
     */
    static ArrayList<Waypoint> waypoints(double... latLons) {
        ArrayList<Waypoint> out = new ArrayList<>();
        for (int i = 0; i < latLons.length; i += 2) {
            Waypoint w = new Waypoint();
            w.setCoordinate(new LatLng(latLons[i], latLons[i + 1]));
            w.setAddress("Stop " + i / 2);
            out.add(w);
        }
        return out;
    }
}
