/*
 * Stops the cycle timer on the page being left and starts it on the page selected, around the base
 * page-change handling. The old page must be fetched before super.onPageSelected, because super
 * overwrites m_selectedIndex with the new position.
 */
package crc.carsapp.listeners;

import crc.carsapp.activities.AlbumActivity;
import crc.carsapp.adapters.ModelCollectionAlbumPagerAdapter;
import crc.carsapp.fragments.AlbumItemFragmentWithCyclingContent;

import org.jetbrains.annotations.NotNull;

public class OnCyclingContentAlbumViewScrollListener extends OnAlbumViewScrollListener {

    public OnCyclingContentAlbumViewScrollListener(@NotNull AlbumActivity albumActivity, @NotNull ModelCollectionAlbumPagerAdapter pagerAdapter) {
        super(albumActivity, pagerAdapter);
    }

    @Override
    public void onPageSelected(int i) {
        // Turn off the old cycling content
        AlbumItemFragmentWithCyclingContent oldAlbumFragment = (AlbumItemFragmentWithCyclingContent) m_pagerAdapter.getRegisteredFragment(m_selectedIndex);
        if (oldAlbumFragment != null) { oldAlbumFragment.stopCycleTimer(); }

        super.onPageSelected(i);

        // turn on the new one
        AlbumItemFragmentWithCyclingContent newAlbumFragment = (AlbumItemFragmentWithCyclingContent) m_pagerAdapter.getRegisteredFragment(i);
        if (newAlbumFragment != null) { newAlbumFragment.startCycleTimer(); }


    }
}
