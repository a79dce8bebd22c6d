package crc.carsapp.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.collections.MapLayerCollection;
import stubserver.ReplacementServer;

/** J1 start-up checks: the API-version warning and the layer-availability check that ends with the legend. */
@RunWith(RobolectricTestRunner.class)
public class StartChecksTest {
    @Rule public TestHost host = new TestHost();

    static boolean shown(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog && title.contentEquals(Shadows.shadowOf((AlertDialog) d).getTitle())) return true;
        return false;
    }

    @Test
    public void newerServerMajorVersionWarnsOthersDoNot() {
        RootActivity activity = host.launch();
        String title = activity.getString(R.string.api_incompatible_alert_title);
        assertFalse(shown(title));
        host.controller.close();

        ReplacementServer.setMajorVersion("rwis", 2);
        try {
            host.launch();
            assertTrue(shown(title));
        } finally {
            ReplacementServer.setMajorVersion("rwis", null);
        }
    }

    @Test
    public void availabilityCheckShowsProgressThenLegendWithoutEmptyLayers() {
        RootActivity activity = host.launch();
        List<ProgressDialog> progress = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) progress.add((ProgressDialog) d);
        assertEquals(1, progress.size());
        assertEquals(activity.getString(R.string.loading_dialog_message), Shadows.shadowOf(progress.get(0)).getMessage().toString());
        assertFalse(progress.get(0).isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.legend_layout).getVisibility());
        // no winter-driving events on the server: that layer is left out of the menu
        assertEquals(8, MapLayerCollection.getSharedInstance(activity).getMapLayerCount());
    }

    /** One round counts the layers to check (the event layers), ignores a second call meanwhile and reports once when all returned. */
    @Test
    public void availabilityRoundCountsEventLayersAndReportsOnce() {
        RootActivity activity = host.launch();
        MapLayerCollection layers = new MapLayerCollection(activity);
        int[] calls = new int[2];
        layers.checkLayerAvailability(activity, c -> calls[0]++);
        assertTrue(layers.isCheckingLayerAvailability());
        layers.checkLayerAvailability(activity, c -> calls[1]++);
        TestHost.settle();
        assertFalse(layers.isCheckingLayerAvailability());
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
        // flat indexes skip the unavailable winter-driving layer: index 3 is the first layer of the second group
        assertEquals("traffic", layers.getMapLayerAtFlatIndex(3).getId());
        assertEquals(1, layers.getGroupIndexForLayerAtFlatIndex(3));
    }
}
