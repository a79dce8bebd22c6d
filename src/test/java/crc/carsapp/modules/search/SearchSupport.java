package crc.carsapp.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;

/** The map screen's search button: opens SearchActivity; a finished search is handed back to the map screen. */
final class SearchSupport {
    private SearchSupport() { }

    static SearchActivity openSearch(RootActivity root) {
        root.findViewById(R.id.search_button).performClick();
        TestHost.settle();
        ShadowActivity.IntentForResult started = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().windowFocusChanged(true).get();
        // What the window manager does on a device: tell the window it is visible (the place suggestions show only then).
        ReflectionHelpers.callInstanceMethod(search.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        TestHost.settle();
        return search;
    }

    /** The finished SearchActivity's result, delivered to the map screen as Android does. */
    static void returnToMap(RootActivity root, SearchActivity search) {
        assertTrue("search still open", search.isFinishing());
        shadowOf(root).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        TestHost.settle();
    }
}
