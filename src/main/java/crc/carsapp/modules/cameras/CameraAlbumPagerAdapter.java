package crc.carsapp.modules.cameras;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import crc.carsapp.adapters.ModelCollectionAlbumPagerAdapter;
import crc.carsapp.modules.cameras.collections.CameraCollection;
import crc.carsapp.modules.cameras.models.Camera;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/***************************************************************************
 *  A pager adapter class that provides the page fragments to display in
 *  the camera album view. The type parameter specifies the model type
 *  (Camera).
 **************************************************************************/

public class CameraAlbumPagerAdapter extends ModelCollectionAlbumPagerAdapter<Camera>
{
    /**********************************************************************
     * Constructor for the pager adapter.
     *
     *  @param fragmentManager The fragment manager for the activity that
     *                         this pager adapter is associated with.
     *  @param cameras The collection of cameras.
     **********************************************************************/

    public CameraAlbumPagerAdapter(@NotNull FragmentManager fragmentManager,
                                   @NotNull CameraCollection cameras)
    {
        super(fragmentManager, cameras);
    }

    /***********************************************************************
     * Gets the fragment to display for the given position.
     **********************************************************************/

    @Override
    public Fragment getItem(int i)
    {
        // Page i is the i-th entry of getAllModels. The activity finds the selected page by the
        // same index, so both must use the same order.
        List<Camera> cameras = m_modelCollection.getAllModels();
        CameraAlbumItemFragment fragment = CameraAlbumItemFragment.newInstance(cameras.get(i));

        return fragment;
    }

    /***********************************************************************
     * Registers the associated fragment.
     **********************************************************************/

    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position)
    {
        // The cast requires that every page fragment is a CameraAlbumItemFragment. super returns
        // the fragment for the position, which need not be one just made by getItem, so
        // registering here covers every case.
        CameraAlbumItemFragment fragment =
                                         (CameraAlbumItemFragment)super.instantiateItem(container,
                                                                                        position);

        // Keyed by position; a later fragment for the same position replaces the earlier one.
        m_registeredFragments.put(position, fragment);

        return fragment;
    }
}
