/*
 * Supplies the album pager with one RwisAlbumItemFragment per station in the collection. Each
 * fragment the pager instantiates is also stored by position in m_registeredFragments, a map
 * inherited from the base adapter.
 */
package crc.carsapp.modules.rwis;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import crc.carsapp.adapters.ModelCollectionAlbumPagerAdapter;
import crc.carsapp.modules.rwis.collections.RwisCollection;
import crc.carsapp.modules.rwis.models.StationReport;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RwisAlbumPagerAdapter extends ModelCollectionAlbumPagerAdapter<StationReport> {
    public RwisAlbumPagerAdapter(@NotNull FragmentManager fragmentManager, @NotNull RwisCollection stations) {
        super(fragmentManager, stations);
    }

    @Override
    public Fragment getItem(int i) {
        List<StationReport> stations = m_modelCollection.getAllModels();
        // Builds a new fragment for the station at position i in getAllModels() order.
        return RwisAlbumItemFragment.newInstance(stations.get(i));
    }

    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        RwisAlbumItemFragment itemFragment = (RwisAlbumItemFragment) super.instantiateItem(container, position);
        // Registers whatever fragment the base class returned, new or existing; the cast requires
        // every page to be an RwisAlbumItemFragment.
        m_registeredFragments.put(position, itemFragment);
        return itemFragment;
    }
}
