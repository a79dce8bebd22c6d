package crc.carsapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import crc.carsapp.activities.RootActivity;
import stubserver.ReplacementServer;

/**
 * Test rule for every job's test: the replacement server, RootActivity launched as the launcher
 * does, a settle() that lets fetches finish, and the way past the first-start dialogs. The
 * activity is closed after each test.
 */
public class TestHost extends ExternalResource {
    public ActivityController<RootActivity> controller;
    public RootActivity activity;

    /** Launches RootActivity with the manifest's launcher intent, or with the given one (e.g. a link). */
    public RootActivity launch(Intent... intent) {
        ReplacementServer.start();
        controller = Robolectric.buildActivity(RootActivity.class, intent.length > 0 ? intent[0] : launcherIntent()).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** The launcher activity's intent, from the manifest. */
    public static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Launches and gets past the disclaimer and the travel-mode chooser (as a passenger). */
    public RootActivity start() {
        launch();
        acceptDisclaimer();
        chooseTravelMode("Passenger");
        return activity;
    }

    public void acceptDisclaimer() {
        dialog("disclaimerDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    public void chooseTravelMode(String label) {
        shadowOf(dialog("SettingsDialogFragment").getListView()).clickFirstItemContainingText(label);
        settle();
    }

    /** The dialog of the dialog fragment shown under this tag. */
    public AlertDialog dialog(String tag) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Runs the main looper until, for a while, nothing is due on it, no AsyncTask is pending and no other thread runs app
     * code (fetches, parsing, saving); at most 20 s.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            main.idle();
            quiet = !main.isIdle() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || appCodeRunning() ? 0 : quiet + 1;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Runs the main looper until the condition holds (work on the app's own threads and executors included), then settles; fails after 20 s. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        settle();
    }

    /** The device is at this place (location permission granted). */
    public static void hostAt(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Creates, starts and resumes the activity of this intent, as Android would, and settles. */
    public static <A extends Activity> A open(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static boolean appCodeRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            if (t.getKey() != Thread.currentThread())
                for (StackTraceElement frame : t.getValue()) if (frame.getClassName().startsWith("crc.")) return true;
        return false;
    }

    @Override
    protected void after() {
        if (controller != null) controller.close();
    }
}
