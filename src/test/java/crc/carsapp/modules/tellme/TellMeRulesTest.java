/*
 * Checks TellMe's rules under Robolectric: the footer button's first-run intro and
 * location-services gate, the knowledge cone's shape as speed changes over time, how an event
 * whose report failed to load is announced, the in-cone event filter, and the speech text
 * rewrites. The service tests start TellMeSessionService through TellMeTest.startService, which
 * keeps the controller in the shared static TellMeTest.service. They then push fixes through the
 * shadow LocationManager, calling TestHost.settle after each one so the app handles it before the
 * next step or assertion.
 */
package crc.carsapp.modules.tellme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.tellme.regexes.SpeechRegexes;
import crc.eventreportskit.models.EventMapFeature;
import crc.eventreportskit.models.KnowledgeConeSector;
import crc.eventreportskit.models.json.TGEventMapFeature;
import stubserver.EventsApi;

/** Rules TellMe rests on: the first-run and location gates, the cone chosen by speed and time, the in-cone filter, the speech rules. */
@RunWith(RobolectricTestRunner.class)
public class TellMeRulesTest {
    /**
     * Supplies start(), which returns the running RootActivity, and dialog(name), used here to
     * reach the first-run intro's buttons.
     */
    @Rule public TestHost host = new TestHost();

    /**
     * The service controller and the cone listener are static and shared with TellMeTest, so both
     * are torn down here. Otherwise a later test would see this test's service, or this test's
     * lambda would keep receiving sectors.
     */
    @After
    public void stopService() {
        if (TellMeTest.service != null) TellMeTest.service.destroy();
        TellMeTest.service = null;
        TellMeSessionService.setKnowledgeConeListener(null);
    }

    @Test
    public void footerButtonAsksFirstThenNeedsLocationServices() {
        RootActivity activity = host.start();
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, accepting the intro must stop at the location gate instead of
        // starting the service.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.findViewById(R.id.tellme_button).performClick();
        TestHost.settle();
        host.dialog("tellMeFirstTimeIntro").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "Not now": nothing starts
        TestHost.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The intro appears again on the second press, so declining it does not mark it as seen.
        activity.findViewById(R.id.tellme_button).performClick();
        TestHost.settle();
        host.dialog("tellMeFirstTimeIntro").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Locations Services must be enabled to use Tell Me features.", shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // White is the idle colour; the running colour is the tellme_active_button resource, so
        // the button never turned on.
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tellme_button_text)).getCurrentTextColor());
    }

    @Test
    public void coneIsAMileAroundUntilFiveSecondsAboveTwentyMphThenAWedgeAhead() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TellMeTest.startService(new Intent(app, TellMeSessionService.class));
        // A one-element array lets the listener lambda store the latest sector in a variable that
        // stays effectively final.
        KnowledgeConeSector[] cone = new KnowledgeConeSector[1];
        TellMeSessionService.setKnowledgeConeListener(sector -> cone[0] = sector);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // One degree of latitude is about 111 km, so km is roughly one kilometre in degrees; the
        // fixes only change latitude.
        double lat = 38.0, lon = -84.5, km = 1 / 111.0;   // heading north
        int[] i = {0};
        shadowOf(lm).simulateLocation(TellMeTest.fix(lat, lon, 3f, i[0]++));
        TestHost.settle();
        // About 11 m north of the first fix at 3 m/s, which sets a northward heading while staying
        // below the speed threshold.
        shadowOf(lm).simulateLocation(TellMeTest.fix(lat + 0.0001, lon, 3f, i[0]++));
        TestHost.settle();
        // The mile circle has a radius of about 1.6 km, so a point 1 km behind falls inside and a
        // point 3 km ahead falls outside.
        assertTrue(cone[0].contains(lat - 1 * km, lon));     // a circle of a mile: behind is in,
        assertFalse(cone[0].contains(lat + 3 * km, lon));    // three km ahead is not
        // Fast, then slower again: the countdown stops; it starts over when fast again.
        shadowOf(lm).simulateLocation(TellMeTest.fix(lat + 0.0002, lon, 20f, i[0]++));
        TestHost.settle();
        // 20 m/s is about 45 mph and 5 m/s about 11 mph. If the slow fix did not stop the
        // countdown, the 3 s sleep would bring the wedge well before five seconds of new fast
        // fixes.
        shadowOf(lm).simulateLocation(TellMeTest.fix(lat + 0.0003, lon, 5f, i[0]++));
        TestHost.settle();
        Thread.sleep(3000);
        long fast = System.currentTimeMillis();
        // Each pass moves about 22 m north at 20 m/s and waits 200 ms, until a point 10 km ahead
        // is in the cone or 15 s have passed.
        while (!cone[0].contains(lat + 10 * km, lon) && System.currentTimeMillis() < fast + 15000) {
            shadowOf(lm).simulateLocation(TellMeTest.fix(lat + 0.0003 + i[0] * 0.0002, lon, 20f, i[0]++));
            TestHost.settle();
            Thread.sleep(200);
        }
        long wedgeAfter = System.currentTimeMillis() - fast;
        // 4900 ms leaves 100 ms of slack under five seconds, and 15000 is the loop's own time
        // limit, so hitting it fails the test.
        assertTrue("wedge after " + wedgeAfter + " ms", wedgeAfter >= 4900 && wedgeAfter < 15000);
        // The wedge is measured from its own origin because the car has moved since the timer
        // started.
        double at = cone[0].getOriginLocation().getLatitude();
        // With km also used as a longitude step, 5 km east is really about 3.9 km at latitude 38.
        // The point is about 10.7 km away and about 21 degrees off north, inside ten miles (16.1
        // km) and within 60 degrees of the heading.
        assertTrue(cone[0].contains(at + 10 * km, lon + 5 * km));   // ten miles and 60 degrees either side ahead,
        assertFalse(cone[0].contains(at - 1 * km, lon));            // nothing behind
    }

    /** Puts the server's events back as they were, in their order. */
    private static void restore(List<ObjectNode> events) {
        for (ObjectNode e : events) EventsApi.remove(e.get("id").asText());
        for (ObjectNode e : events) EventsApi.put(e);
    }

    @Test
    public void anEventWhoseReportFailsToLoadIsAnnouncedOnceItLoads() {
        Context app = RuntimeEnvironment.getApplication();
        TextToSpeech tts = TellMeTest.startService(new Intent(app, TellMeSessionService.class));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The saved event list is restored in the finally block, so a failure here cannot leave
        // KY-2102 missing for later tests.
        List<ObjectNode> events = EventsApi.events();
        try {
            // Slow, so the cone stays a mile around; 3.3 km north of the US-27 incident, then 0.5 km north of it.
            shadowOf(lm).simulateLocation(TellMeTest.fix(38.03, -84.521, 3f, 0));
            TestHost.settle();
            // The event is removed only after the first fix, so its report is missing at the
            // moment the car enters the mile circle.
            EventsApi.remove("KY-2102");   // its report can't be had
            shadowOf(lm).simulateLocation(TellMeTest.fix(38.005, -84.521, 3f, 1));
            TestHost.settle();
            // The car leaves and then re-enters the circle, so the restored event can be announced
            // on the second entry.
            restore(events);
            shadowOf(lm).simulateLocation(TellMeTest.fix(38.03, -84.521, 3f, 2));
            TestHost.settle();
            shadowOf(lm).simulateLocation(TellMeTest.fix(38.005, -84.521, 3f, 3));
            TestHost.settle();
        } finally {
            restore(events);
        }
        List<String> said = shadowOf(tts).getSpokenTextList();
        assertEquals(said.toString(), 1, TellMeTest.spoken(tts, "U\\.S\\. 27.*"));
        // A report that failed to load must not be spoken with missing parts shown as "null".
        assertEquals(said.toString(), 0, TellMeTest.spoken(tts, ".*null.*"));
    }

    static EventMapFeature feature(String id, int priority, String geometry) throws Exception {
        // Unknown properties are ignored, so the JSON built below only needs the fields it sets;
        // the key is the id followed by "@1".
        ObjectMapper json = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return new EventMapFeature(json.readValue("{\"id\":\"" + id + "\",\"key\":\"" + id + "@1\",\"priority\":" + priority + ",\"geometry\":" + geometry + "}", TGEventMapFeature.class));
    }

    /**
     * The cone points north from (38.0, -84.5) with a 120-degree angle and a 16093 m (ten mile)
     * radius. GeoJSON coordinates are longitude first. "minor" is dropped for priority 6, "behind"
     * lies to the south, and "far" is about 22 km north. "side" is about 8.8 km east and 1.1 km
     * north, about 83 degrees off the heading. "crossing" starts at about 76 degrees but ends
     * about 38 degrees east of north, inside the wedge. The kept events sort by compass bearing:
     * north at about 9 degrees, crossing at about 38, northwest at about 334.
     */
    @Test
    public void inConeFilterKeepsPriorityFiveOrLessThatMeetTheWedgeInBearingOrder() throws Exception {
        KnowledgeConeSector cone = new KnowledgeConeSector();
        Location origin = new Location("gps");
        origin.setLatitude(38.0);
        origin.setLongitude(-84.5);
        cone.setOriginLocation(origin);
        cone.setDirectionWithCompassBearing(0);
        cone.setAngle(Math.toRadians(120));
        cone.setRadius(16093);
        List<EventMapFeature> all = new ArrayList<>();
        all.add(feature("northwest", 5, "{\"type\":\"Point\",\"coordinates\":[-84.55,38.08]}"));
        all.add(feature("north", 1, "{\"type\":\"Point\",\"coordinates\":[-84.49,38.05]}"));
        all.add(feature("minor", 6, "{\"type\":\"Point\",\"coordinates\":[-84.5,38.05]}"));
        all.add(feature("behind", 1, "{\"type\":\"Point\",\"coordinates\":[-84.5,37.98]}"));
        all.add(feature("far", 1, "{\"type\":\"Point\",\"coordinates\":[-84.5,38.2]}"));
        all.add(feature("side", 1, "{\"type\":\"Point\",\"coordinates\":[-84.4,38.01]}"));
        // A road from the side (out of the wedge) into it counts.
        all.add(feature("crossing", 2, "{\"type\":\"LineString\",\"coordinates\":[[-84.35,38.03],[-84.45,38.05]]}"));
        List<String> in = new ArrayList<>();
        for (EventMapFeature f : cone.getContainedEventMapFeatures(all)) in.add(f.getId());
        assertEquals(List.of("north", "crossing", "northwest"), in);
    }

    @Test
    public void speechRulesSeparateTheDirectionAndSpellOutRoutes() {
        SpeechRegexes rules = SpeechRegexes.getInstance(RuntimeEnvironment.getApplication());
        // I-, US- and KY- route names are spelled out, and a direction written straight after a
        // route is split off with a space. MI-5 is left as written.
        assertEquals("Interstate 75 North Bound. 2 miles South. On Interstate 75 near exit 110, a crash.",
                rules.escape("I-75North Bound. 2 miles South. On I-75 near exit 110, a crash."));
        assertEquals("U.S. 68 In Both Directions. 1 mile North. Closed from Kentucky 4 to MI-5.",
                rules.escape("US-68In Both Directions. 1 mile North. Closed from KY-4 to MI-5."));
    }
}
