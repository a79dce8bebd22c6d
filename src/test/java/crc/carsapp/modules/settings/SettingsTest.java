/*
 * Covers the settings screen reached from the map screen's settings button, plus the About and
 * statewide-messages screens it launches. openSettings captures the intent the map screen starts
 * and builds SettingsActivity from it. list, shown and tap work on the preference fragment's
 * ListView, reading each adapter item as a Preference and clicking entries by title. Launched
 * screens are built from the intent that tap returns. TestHost.settle follows each interaction so
 * that dialogs, preference writes and loaded pages are in place before assertions.
 */
package crc.carsapp.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.AboutActivity;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.floodgates.FloodgatesActivity;
import crc.carsapp.modules.floodgates.Tickertape;

/** J14 settings, J15 About, J16 floodgates ticker: each reached from the map screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * This version line is expected both as the last settings entry and inside the About page's
     * HTML.
     */
    private static final String VERSION = "Version 4.1.0 (16-04-25 11:34)";
    @Rule public TestHost host = new TestHost();

    private static SettingsActivity openSettings(RootActivity root) {
        root.findViewById(R.id.settings_btn).performClick();
        TestHost.settle();
        // The settings screen is started for a result, so the intent is taken from the next
        // activity started for a result rather than from a plain start.
        Intent intent = shadowOf(root).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        TestHost.settle();
        return settings;
    }

    private static ListView list(SettingsActivity settings) {
        // Preferences are shown by the fragment in preferences_fragment_container, whose list has
        // the platform id android.R.id.list.
        return (ListView) settings.getFragmentManager().findFragmentById(R.id.preferences_fragment_container)
                .getView().findViewById(android.R.id.list);
    }

    /** Titles of the entries shown (categories included), with each entry's summary after " | ". */
    private static List<String> shown(SettingsActivity settings) {
        List<String> out = new ArrayList<>();
        ListView list = list(settings);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference p = (Preference) list.getAdapter().getItem(i);
            // The summary is appended only when it is non-null, so "Travel mode" with summary
            // "Passenger" becomes "Travel mode | Passenger" while a category such as "Travel"
            // stays bare.
            out.add(p.getTitle() + (p.getSummary() != null ? " | " + p.getSummary() : ""));
        }
        return out;
    }

    /** Taps the entry with this title; returns the activity it started, if any. */
    private static Intent tap(SettingsActivity settings, String title) {
        ListView list = list(settings);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf compares a null title as "null" instead of throwing. The return is
            // the next started activity, which is null when the tap opens a dialog instead, as
            // Keep screen on does.
            if (title.equals(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle()))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                TestHost.settle();
                return shadowOf(settings).getNextStartedActivity();
            }
        }
        // The failure message lists every shown entry, so a missing or renamed title is easy to
        // spot.
        throw new AssertionError("no entry " + title + " in " + shown(settings));
    }

    @Test
    public void settingsShowTravelModeAndVersionAndStayAwakeKeepsTheScreenOn() {
        RootActivity root = host.start();
        SettingsActivity settings = openSettings(root);
        assertEquals(List.of("My 511 account", "Log in", "Travel", "Travel mode | Passenger", "Keep screen on | No",
                "About", "About this app and My 511", "Statewide messages", VERSION), shown(settings));
        assertEquals(TravelMode.PASSENGER, TravelMode.getCurrentTravelMode(settings));

        tap(settings, "Keep screen on");
        // The Keep screen on dialog is a list; the item containing "Yes" is clicked in it.
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).clickFirstItemContainingText("Yes");
        TestHost.settle();
        // The choice is stored as "YES" under pref_stayAwakeSetting in the default shared
        // preferences.
        assertEquals("YES", PreferenceManager.getDefaultSharedPreferences(root).getString("pref_stayAwakeSetting", null));

        settings.finish();
        // Settings is closed and the map screen is taken through stop and back to resume, so the
        // keep-screen-on flag is checked in the state the map screen has after returning to the
        // foreground.
        host.controller.pause().stop().restart().start().resume();
        TestHost.settle();
        assertTrue((root.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    @Config(qualifiers = "mcc998")
    public void entriesTheBuildLeavesOutAreRemovedFromTheirCategories() {
        // Under mcc998 the Travel mode, Keep screen on and "About this app and My 511" entries are
        // absent, while their category headers remain.
        host.launch();
        host.acceptDisclaimer();
        List<String> shown = shown(openSettings(host.activity));
        assertEquals(List.of("My 511 account", "Log in", "Travel", "About", "Statewide messages", VERSION), shown);
    }

    @Test
    public void aboutShowsVersionAndYearAndOpensLinksOutside() {
        RootActivity root = host.start();
        Intent intent = tap(openSettings(root), "About this app and My 511");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        TestHost.settle();
        WebView page = (WebView) about.findViewById(R.id.about_webview);
        String html = shadowOf(page).getLastLoadData().data;
        assertTrue(html.contains("Version 4.1.0 (16-04-25 11:34)"));
        assertTrue(html.contains("&copy; " + Calendar.getInstance().get(Calendar.YEAR)));
        assertFalse(html.contains("{{"));

        // The client returns true for the link and starts an ACTION_VIEW intent with the same URL,
        // so the link opens outside the WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/traffic"));
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/traffic", link.getDataString());
    }

    private static List<View> tickerItems(Tickertape ticker) {
        List<View> items = new ArrayList<>();
        // Items live in the ticker's first child; only children that contain a tickertape_title
        // view count, so any other children in the strip are skipped.
        ViewGroup strip = (ViewGroup) ticker.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i).findViewById(R.id.tickertape_title) != null) items.add(strip.getChildAt(i));
        }
        return items;
    }

    private static String title(View item) {
        return ((TextView) item.findViewById(R.id.tickertape_title)).getText().toString();
    }

    @Test
    public void floodgatesTickerShowsTheStatewideMessagesAndATapReadsOne() {
        RootActivity root = host.start();
        Intent intent = tap(openSettings(root), "Statewide messages");
        FloodgatesActivity floodgates = Robolectric.buildActivity(FloodgatesActivity.class, intent).setup().get();
        TestHost.settle();
        Tickertape ticker = (Tickertape) floodgates.findViewById(R.id.floodgateTicker);
        List<View> items = tickerItems(ticker);
        assertTrue(items.size() >= 2);
        assertEquals("Winter weather advisory", title(items.get(0)));

        // Tapping an item's message button opens an alert with the message's full text.
        items.get(0).findViewById(R.id.tickertape_message_button).performClick();
        TestHost.settle();
        AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertTrue(shadowOf(message).getMessage().toString().startsWith("A winter weather advisory is in effect"));
    }

    @Test
    public void tickerWithNoMessagesShowsTheEmptyItemWithoutButton() {
        RootActivity root = host.start();
        FloodgatesActivity floodgates = Robolectric.buildActivity(FloodgatesActivity.class,
                tap(openSettings(root), "Statewide messages")).setup().get();
        TestHost.settle();
        Tickertape ticker = (Tickertape) floodgates.findViewById(R.id.floodgateTicker);
        // setItems with an empty list replaces the fetched messages, leaving a single "No
        // Messages" item whose message button is GONE.
        ticker.setItems(Collections.emptyList(), floodgates);
        List<View> items = tickerItems(ticker);
        assertEquals(1, items.size());
        assertEquals("No Messages", title(items.get(0)));
        assertEquals(View.GONE, items.get(0).findViewById(R.id.tickertape_message_button).getVisibility());
    }
}
