package crc.carsapp.modules.signs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import crc.carsapp.adapters.ModelCollectionAlbumPagerAdapter;
import crc.carsapp.modules.signs.collections.RoadSignCollection;
import crc.carsapp.modules.signs.models.RoadSign;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SignsAlbumPagerAdapter extends ModelCollectionAlbumPagerAdapter<RoadSign> {
    public SignsAlbumPagerAdapter(@NotNull FragmentManager fragmentManager, @NotNull RoadSignCollection modelCollection) {
        super(fragmentManager, modelCollection);
    }

    /**
     * Creates a new instance of a SignsAlbumItemFragment and initializes it with the appropriate sign
     *
     * @param i the desired index of the sign
     * @return An instance of SignsAlbumItemFragment representing the sign
     */
    @Override
    public Fragment getItem(int i) {
        List<RoadSign> roadSigns = m_modelCollection.getAllModels();
        // i must be a valid index into getAllModels().
        return SignsAlbumItemFragment.newInstance(roadSigns.get(i));
    }

    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        SignsAlbumItemFragment fragment = (SignsAlbumItemFragment) super.instantiateItem(container, position);
        // super.instantiateItem can return an existing fragment instead of calling getItem.
        // Recording the fragment here keeps m_registeredFragments correct for those too. The cast
        // holds because getItem only creates SignsAlbumItemFragment.
        m_registeredFragments.put(position, fragment);
        return fragment;
    }
}
