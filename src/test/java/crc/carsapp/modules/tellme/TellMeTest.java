package crc.carsapp.modules.tellme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.adapters.AbstractAlbumPagerAdapter;
import crc.carsapp.modules.AlbumTestSupport;
import crc.carsapp.modules.tellme.fragments.TellMeDriverModeCurrentlySpeakingFragment;
import crc.carsapp.modules.tellme.fragments.TellMeDriverModeSwipeFragment;

/**
 * J17 TellMe: chosen as a driver from the map screen, it explains itself, then, with the host driving north from
 * (38.02, -84.48) at 20 m/s, speaks each event ahead once (US-68 closure and I-64 construction of stubs/data/events.json;
 * not the I-75 and US-27 incidents behind nor the US-60 work off to the side), shows it on the driver screen, draws the
 * cone on the map; a tapped page is replayed, "map" keeps TellMe running and the footer button stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class TellMeTest {
    @Rule public TestHost host = new TestHost();
    static ServiceController<TellMeSessionService> service;

    /** A fix of the host's position at second i, speed in m/s (the provider keeps fixes at least a second apart). */
    static Location fix(double lat, double lon, float speed, int i) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setTime(1_700_000_000_000L + i * 1000L);
        l.setElapsedRealtimeNanos((1000L + i) * 1_000_000_000L);
        return l;
    }

    /** Builds the service from the intent the app started it with and lets the speech engine report ready. */
    static TextToSpeech startService(Intent intent) {
        assertEquals(TellMeSessionService.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(TellMeSessionService.class, intent).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TestHost.settle();
        return tts;
    }

    static long spoken(TextToSpeech tts, String regex) {
        return shadowOf(tts).getSpokenTextList().stream().filter(s -> s.matches(regex)).count();
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
        service = null;
        TellMeSessionService.setKnowledgeConeListener(null);
    }

    @Test
    public void drivingTowardsEventsSpeaksEachAheadOnceOnTheDriverScreenAndMap() throws Exception {
        RootActivity activity = host.launch();
        host.acceptDisclaimer();
        host.chooseTravelMode("Driver");
        host.dialog("tellMeFirstTimeIntro").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();

        Application app = RuntimeEnvironment.getApplication();
        TextToSpeech tts = startService(shadowOf(app).getNextStartedService());
        // The driver screen binds to the running service; Android calls onBind once, with the screen's receiver.
        ShadowActivity.IntentForResult drive = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TellMeDriverModeAlbumActivity.class.getName(), drive.intent.getComponent().getClassName());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TellMeSessionService.class), service.get().onBind(new Intent()));
        TellMeDriverModeAlbumActivity driver = Robolectric.buildActivity(TellMeDriverModeAlbumActivity.class, drive.intent).setup().get();
        service.get().onBind(shadowOf(app).getNextStartedService());
        TestHost.settle();

        String us68 = "U\\.S\\. 68 In Both Directions\\. [0-9.]+ miles North Northeast\\. On U\\.S\\. 68 between New Circle Road and Interstate 75, the road is closed, follow the detour\\.";
        String i64 = "Interstate 64 In Both Directions\\. [0-9.]+ miles Northwest\\. On Interstate 64 between exit 65 and exit 69, lane closures, resurfacing at night\\.";
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        int i = 0;
        for (long end = System.currentTimeMillis() + 20000; spoken(tts, i64) == 0 && System.currentTimeMillis() < end; i++) {
            shadowOf(lm).simulateLocation(fix(38.02 + i * 20 / 111_000.0, -84.48, 20f, i));
            TestHost.settle();
            Thread.sleep(200);
        }
        for (int more = i + 5; i < more; i++) {   // driving on: nothing is said again
            shadowOf(lm).simulateLocation(fix(38.02 + i * 20 / 111_000.0, -84.48, 20f, i));
            TestHost.settle();
        }
        assertEquals(shadowOf(tts).getSpokenTextList().toString(), 1, spoken(tts, us68));
        assertEquals(shadowOf(tts).getSpokenTextList().toString(), 1, spoken(tts, i64));
        assertEquals(0, spoken(tts, ".*(Interstate 75 North Bound|U\\.S\\. 27|U\\.S\\. 60).*"));

        // The driver screen: the speaking view had the last event, then the swipe pages (instructions + the two events).
        TellMeDriverModeCurrentlySpeakingFragment speaking = (TellMeDriverModeCurrentlySpeakingFragment) driver.getSupportFragmentManager().findFragmentById(R.id.speaking_fragment);
        TellMeDriverModeSwipeFragment swipe = (TellMeDriverModeSwipeFragment) driver.getSupportFragmentManager().findFragmentById(R.id.swipe_fragment);
        assertTrue(((TextView) speaking.getView().findViewById(R.id.large_text_label)).getText().toString()
                .matches("I-64 Both Directions - [0-9.]+ miles Northwest\n\nOn I-64 between exit 65 and exit 69"));
        assertTrue(speaking.isHidden() && !swipe.isHidden());
        ViewPager pager = swipe.getView().findViewById(R.id.album_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        TextView instructions = (TextView) ((AbstractAlbumPagerAdapter) pager.getAdapter()).getRegisteredFragment(0).getView();
        assertEquals(Color.WHITE, instructions.getCurrentTextColor());   // readable on the album's dark background
        swipe.getView().findViewById(R.id.album_next_btn).performClick();
        TestHost.settle();
        android.view.View page = ((AbstractAlbumPagerAdapter) pager.getAdapter()).getRegisteredFragment(1).getView();
        assertTrue(((TextView) page.findViewById(R.id.large_text_label)).getText().toString().startsWith("US-68 Both Directions - "));
        page.performClick();   // a tap replays it
        TestHost.settle();
        assertEquals(2, spoken(tts, us68));

        // The cone is on the map while TellMe runs.
        GoogleMap map = AlbumTestSupport.map(activity);
        int coneColor = activity.getResources().getColor(R.color.knowledge_cone_color);
        assertEquals(1, map.getPolygons().stream().filter(p -> p.getFillColor() == coneColor).count());

        // "Map" keeps TellMe running; the footer button then stops it and clears the cone.
        swipe.getView().findViewById(R.id.tellme_album_map_btn).performClick();
        assertTrue(driver.isFinishing());
        shadowOf(activity).receiveResult(drive.intent, shadowOf(driver).getResultCode(), null);
        TestHost.settle();
        TextView button = activity.findViewById(R.id.tellme_button_text);
        assertEquals(activity.getResources().getColor(R.color.tellme_active_button), button.getCurrentTextColor());
        assertTrue(TellMeSessionService.isCurrentlyRunning());
        activity.findViewById(R.id.tellme_button).performClick();
        TestHost.settle();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(TellMeSessionService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(Color.WHITE, button.getCurrentTextColor());
        assertEquals(0, map.getPolygons().stream().filter(p -> p.getFillColor() == coneColor).count());
        service.destroy();
        service = null;
        assertFalse(TellMeSessionService.isCurrentlyRunning());
    }
}
