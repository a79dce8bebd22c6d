/*
 * Checks the legend on the map screen. Once four more layers are switched on, the legend button
 * reveals a pager whose text views list one entry per legend item. Arrows at its edges show which
 * way more entries lie, and a second tap on the same button hides the legend again.
 */
package crc.carsapp.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.AlbumTestSupport;
import crc.carsapp.views.LegendScrollView;

/** J3: the legend button shows the entries of the selected layers, the strip pages through them, a second tap hides it. */
@RunWith(RobolectricTestRunner.class)
public class LegendTest {
    @Rule public TestHost host = new TestHost();

    /** The legend entries' texts, group after group. */
    static List<String> entries(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        // The walk is depth first, so texts come in the order the legend lays them out, and views
        // that are neither text nor groups add nothing.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(entries(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    @Test
    public void legendShowsSelectedLayersPagesAndHides() {
        RootActivity activity = host.start();
        // These four layers join the ones selected by default, which is why eight entries are
        // expected below.
        AlbumTestSupport.toggleLayers(activity, "Traffic Speeds", "Weather Stations", "Message Signs", "Rest Areas");
        View legend = activity.findViewById(R.id.legend_layout);
        LegendScrollView pager = activity.findViewById(R.id.legend_pager);

        activity.findViewById(R.id.legend_button).performClick();
        TestHost.settle();
        assertEquals(View.VISIBLE, legend.getVisibility());
        assertEquals(List.of("Crash", "Closure", "Warning", "Roadwork", "Traffic speed", "Weather station", "Message sign", "Rest area"),
                entries(pager));
        View left = activity.findViewById(R.id.legend_scroll_indicator_left), right = activity.findViewById(R.id.legend_scroll_indicator_right);
        // At first only the right arrow shows, since more entries lie to the right.
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        // Scrolling by the full content width reaches the end whatever the strip's visible width,
        // and the two arrows then swap.
        pager.scrollTo(pager.getContentWidth(), 0);
        TestHost.settle();
        assertTrue(pager.getContentOffset() > 0);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());

        activity.findViewById(R.id.legend_button).performClick();
        TestHost.settle();
        // The second tap leaves the layout INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, legend.getVisibility());
    }
}
