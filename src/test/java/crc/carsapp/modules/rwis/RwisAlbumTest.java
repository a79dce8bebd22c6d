/*
 * Turns on the weather-station layer, taps a station marker to open its album, and reads the album
 * page. Each data row is rendered to "name=value" text, with "!" added where the alert label is
 * visible. The first three rows and "Show more" are checked, then the full list after expanding
 * it, and finally that the nearby camera panel has a bitmap.
 */
package crc.carsapp.modules.rwis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.carsapp.modules.AlbumTestSupport;

/** J8: weather-station markers; the station album lists converted readings, marks alert fields and shows the nearby camera. */
@RunWith(RobolectricTestRunner.class)
public class RwisAlbumTest {
    @Rule public TestHost host = new TestHost();

    /**
     * getView is passed a null convertView, so each row is built fresh; the value is trimmed, and
     * "!" is added where the alert label is visible.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.rwis_station_field_name)).getText() + "=" + ((TextView) row.findViewById(R.id.rwis_station_value)).getText().toString().trim()
                    + (row.findViewById(R.id.rwis_alert_label).getVisibility() == View.VISIBLE ? "!" : ""));
        }
        return rows;
    }

    @Test
    public void stationAlbumShowsConvertedReadingsAlertsAndCamera() {
        RootActivity activity = host.start();
        AlbumTestSupport.toggleLayers(activity, "Weather Stations");
        GoogleMap map = AlbumTestSupport.map(activity);
        // station 1 of stubs/data/rwis.json, I-75 Clays Ferry Bridge: -2.3 °C air, ice watch, 350 m visibility
        RwisAlbumActivity album = AlbumTestSupport.tapToAlbum(activity, map, AlbumTestSupport.markerAt(map, 37.907, -84.357), RwisAlbumActivity.class);

        // The page's view comes from the album's current item fragment.
        View page = ((RwisAlbumItemFragment) album.getCurrentItemFragment()).getView();
        assertEquals("I-75: I-75 Clays Ferry Bridge", ((TextView) page.findViewById(R.id.album_view_title)).getText().toString());
        // -2.3 °C × 1.8 + 32 = 27.86, which shows as 27.9 °F.
        assertEquals("27.9 °F", ((TextView) page.findViewById(R.id.temperature_view_title)).getText().toString().trim());
        ListView list = page.findViewById(R.id.data_fields_list_view);
        // Three readings and a final "Show more" row are listed; the surface status and visibility
        // carry alerts.
        assertEquals("[Air Temperature=27.9 °F, Surface Status=Ice Watch!, Visibility=Poor (under 1/4 mile)!, Show more=]", rows(list).toString());

        // the last row shows every reading
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        // Clicking the last row expands the list, so the rows are read again.
        List<String> all = rows(list);
        // The expanded list ends with "Show less" in place of "Show more".
        assertTrue(all.toString(), all.contains("Wind Direction=NW") && all.contains("Wind Speed=15 mph") && all.get(all.size() - 1).equals("Show less="));

        // the nearby camera's image
        assertEquals(View.VISIBLE, page.findViewById(R.id.rwis_album_camera_panel).getVisibility());
        // A BitmapDrawable in the image view shows that the camera image was loaded.
        assertTrue(((ImageView) page.findViewById(R.id.camera_image_view)).getDrawable() instanceof BitmapDrawable);

        album.findViewById(R.id.album_close_btn).performClick();
        // The close button finishes the album.
        assertTrue(album.isFinishing());
    }
}
