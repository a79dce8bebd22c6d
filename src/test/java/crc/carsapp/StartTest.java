/*
 * Drives a fresh install through its first launch with the shared test host. The map screen must
 * be up at once, the disclaimer comes first and stores an acceptance time, and then the
 * travel-mode chooser stores the chosen mode. A second test checks that back cannot get rid of the
 * disclaimer.
 */
package crc.carsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crc.carsapp.activities.RootActivity;

/** J1 start: the launcher opens the map screen; a first start asks for the disclaimer, then the travel mode. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public TestHost host = new TestHost();

    @Test
    public void firstStartStoresDisclaimerAcceptanceAndTravelMode() {
        RootActivity activity = host.launch();
        assertTrue(activity.getMapManagerFragment().isResumed());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer_buttons).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layer_button).getVisibility());

        SharedPreferences prefs = activity.getSharedPreferences("CARSAPPPrefs", Context.MODE_PRIVATE);
        assertTrue(host.dialog("disclaimerDialog").isShowing());
        // No date is stored before acceptance, so the positive check after the click proves the
        // click wrote it.
        assertFalse(prefs.contains("AcceptedDisclaimerDate"));
        host.acceptDisclaimer();
        assertTrue(prefs.getLong("AcceptedDisclaimerDate", -1) > 0);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("disclaimerDialog"));

        assertTrue(host.dialog("SettingsDialogFragment").isShowing());
        host.chooseTravelMode("Passenger");
        // Choosing "Passenger" is stored in the default preferences as the string "1", not as the
        // label.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_travelModeSetting", null));
    }

    @Test
    public void backLeavesTheDisclaimerUp() {
        DialogFragment disclaimer = (DialogFragment) host.launch().getSupportFragmentManager().findFragmentByTag("disclaimerDialog");
        // Back is sent to the dialog itself, not to the activity. After settling, the fragment
        // must still be added and its dialog still showing.
        disclaimer.getDialog().onBackPressed();
        TestHost.settle();
        assertTrue(disclaimer.isAdded() && disclaimer.getDialog().isShowing());
    }
}
