/*
 * On each page change, refreshes the activity's previous and next buttons. It then calls
 * onHideInAlbum on the page that was selected and onShowInAlbum on the new one. m_selectedIndex
 * remembers the last position for the next change.
 */
package crc.carsapp.listeners;

import android.support.v4.view.ViewPager;

import crc.carsapp.activities.AlbumActivity;
import crc.carsapp.adapters.AbstractAlbumPagerAdapter;
import crc.carsapp.fragments.AlbumItemFragment;

import org.jetbrains.annotations.NotNull;

public class OnAlbumViewScrollListener extends ViewPager.SimpleOnPageChangeListener {

    protected final AbstractAlbumPagerAdapter m_pagerAdapter;
    protected final AlbumActivity m_albumActivity;
    /**
     * Starts at 0 before any selection. Subclasses read it before calling super, which overwrites
     * it.
     */
    protected int m_selectedIndex;

    public OnAlbumViewScrollListener(@NotNull AlbumActivity albumActivity, @NotNull AbstractAlbumPagerAdapter pagerAdapter) {
        this.m_albumActivity = albumActivity;
        this.m_pagerAdapter = pagerAdapter;
    }

    @Override
    public void onPageSelected(int position) {
        // Update previous and next button visibility
        m_albumActivity.setPreviousAndNextButtonVisibility();

        // turn off the old one
        AlbumItemFragment oldAlbumFragment = m_pagerAdapter.getRegisteredFragment(m_selectedIndex);
        // Positions the adapter has no registered fragment for return null and are skipped.
        if (oldAlbumFragment != null) {
            oldAlbumFragment.onHideInAlbum();
        }

        // turn on the new one
        AlbumItemFragment newAlbumFragment = m_pagerAdapter.getRegisteredFragment(position);
        if (newAlbumFragment != null) {
            newAlbumFragment.onShowInAlbum();
        }

        m_selectedIndex = position;
    }
}
