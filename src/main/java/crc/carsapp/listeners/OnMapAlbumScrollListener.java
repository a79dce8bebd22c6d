/*
 * After the base page-change handling, moves AlbumActivity's single shared map fragment to the
 * selected page. It removes the map through its current parent's child fragment manager, then
 * passes it to the new page's setMapFragment, which adds it. Executing the removal immediately
 * frees the map before that add.
 */
package crc.carsapp.listeners;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.maps.SupportMapFragment;

import crc.apikit.CrcLogger;
import crc.carsapp.activities.AlbumActivity;
import crc.carsapp.adapters.ModelCollectionAlbumPagerAdapter;
import crc.carsapp.fragments.MapAlbumItemFragment;

import org.jetbrains.annotations.NotNull;

public class OnMapAlbumScrollListener extends OnAlbumViewScrollListener {

    private static final String LOG_TAG = "OnMapAlbumScrollListener";

    public OnMapAlbumScrollListener(@NotNull AlbumActivity albumActivity, @NotNull ModelCollectionAlbumPagerAdapter pagerAdapter) {
        super(albumActivity, pagerAdapter);
    }

    @Override
    public void onPageSelected(int i) {
        super.onPageSelected(i);

        SupportMapFragment mapFragment = m_albumActivity.getMapFragment();

        // Remove the shared map from its current parent fragment so it can be
        // attached to the newly selected page.

        Fragment parentFragment = mapFragment.getParentFragment();
        // A map that was never attached has no parent and is skipped; otherwise the removal must
        // go through the owning parent's manager.
        if (parentFragment != null && mapFragment.isAdded()) {

            CrcLogger.LOG_INFO(LOG_TAG, "Removing map fragment inside onPageSelected");

            FragmentManager fm = parentFragment.getChildFragmentManager();
            fm.beginTransaction().remove(mapFragment).commit();
            fm.executePendingTransactions();
        }

        // attach the map to the newly selected page
        MapAlbumItemFragment fragment = ((MapAlbumItemFragment) m_pagerAdapter.getRegisteredFragment(i));
        if (fragment != null) {
            CrcLogger.LOG_INFO(LOG_TAG, "Setting map fragment inside onPageSelected");
            fragment.setMapFragment(mapFragment);
        }
    }
}
