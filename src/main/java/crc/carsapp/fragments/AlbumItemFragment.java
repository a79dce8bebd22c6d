/*
 * Base album page whose show and hide hooks do nothing by default.
 */
package crc.carsapp.fragments;

import android.support.v4.app.Fragment;

public abstract class AlbumItemFragment extends Fragment {

    public void onShowInAlbum() { }

    public void onHideInAlbum() { }
}
