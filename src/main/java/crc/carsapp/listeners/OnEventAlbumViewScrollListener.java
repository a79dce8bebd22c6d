/*
 * For event report pages, after the base handling hides the old page, shows the new one and moves
 * the shared map, the selected page's web view is made visible.
 */
package crc.carsapp.listeners;

import android.view.View;

import crc.carsapp.adapters.ModelCollectionAlbumPagerAdapter;
import crc.carsapp.modules.eventReports.EventAlbumItemFragment;
import crc.carsapp.modules.eventReports.EventReportAlbumActivity;

import org.jetbrains.annotations.NotNull;

public class OnEventAlbumViewScrollListener extends OnMapAlbumScrollListener {

    public OnEventAlbumViewScrollListener(@NotNull EventReportAlbumActivity albumActivity, @NotNull ModelCollectionAlbumPagerAdapter pagerAdapter) {
        super(albumActivity, pagerAdapter);
    }

    @Override
    public void onPageSelected(int i) {
        super.onPageSelected(i);

        // Requires registered pages to be EventAlbumItemFragment; positions without one return
        // null and are skipped.
        EventAlbumItemFragment tmpFragment = ((EventAlbumItemFragment) m_pagerAdapter.getRegisteredFragment(i));
        if (tmpFragment != null) {
            tmpFragment.setWebViewVisibility(View.VISIBLE);
        }
    }

}
