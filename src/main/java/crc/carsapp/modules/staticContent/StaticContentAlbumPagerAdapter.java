/*
 * Supplies an album pager with one StaticContentAlbumItemFragment per item, in the order of the
 * collection's models, passing the collection's hide-map flag to each page.
 */
package crc.carsapp.modules.staticContent;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import crc.carsapp.adapters.ModelCollectionAlbumPagerAdapter;
import crc.carsapp.modules.staticContent.collections.StaticContentCollection;
import crc.carsapp.modules.staticContent.models.StaticContentItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class StaticContentAlbumPagerAdapter
    extends ModelCollectionAlbumPagerAdapter<StaticContentItem>
{
    public StaticContentAlbumPagerAdapter(@NotNull FragmentManager fm,
                                          @NotNull StaticContentCollection staticLayerItemCollection)
    {
        super(fm, staticLayerItemCollection);
    }

    @NotNull
    @Override
    public Fragment getItem(int i)
    {
        // The hide-map flag lives on StaticContentCollection, so the shared collection field is
        // cast to reach it.
        StaticContentCollection layerCollection = (StaticContentCollection)m_modelCollection;

        List<StaticContentItem> modelList = m_modelCollection.getAllModels();
        // Index i is a position in getAllModels(), so it must be below that list's size.
        StaticContentItem item = modelList.get(i);

        return StaticContentAlbumItemFragment.newInstance(item,
                                                          layerCollection.getShouldHideMap());
    }

    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position)
    {
        StaticContentAlbumItemFragment fragment =
                (StaticContentAlbumItemFragment)super.instantiateItem(container, position);
        // Records the fragment under its position in m_registeredFragments. The cast relies on
        // every page being built by getItem as a StaticContentAlbumItemFragment.
        m_registeredFragments.put(position, fragment);
        return fragment;
    }
}
