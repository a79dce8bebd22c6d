/*
 * Shows the cameras handed over through the shared data holder as a horizontally paged album, one
 * page fragment per camera. onCreate builds the pager adapter and a cycling scroll listener, then
 * opens on the page whose camera id matches the intent extra. If an id was requested but no
 * cameras are available, an error dialog is shown, and dismissing it closes the album through
 * onUserMessageDialogResult. onDestroy detaches the page listeners before the base class tears
 * down.
 */
package crc.carsapp.modules.cameras;

import android.content.Intent;
import android.os.Bundle;

import crc.apikit.SharedDataWrapper;
import crc.carsapp.R;
import crc.carsapp.activities.AlbumActivity;
import crc.carsapp.listeners.OnCyclingContentAlbumViewScrollListener;
import crc.carsapp.modules.cameras.collections.CameraCollection;
import crc.carsapp.modules.cameras.models.Camera;
import crc.uikit.DialogMessageData;
import crc.uikit.UserMessageDialogFragment;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/***************************************************************************
 *  The activity that displays cameras in the album view.
 **************************************************************************/

public class CameraAlbumActivity extends AlbumActivity
                                 implements UserMessageDialogFragment.UserMessageDialogFragmentListener
{
    /**
     * Intent extra key for the id of the camera to open on. A missing extra reads as -1, which
     * means no selection.
     */
    public static final String CAMERA_ALBUM_SELECTED_ID_KEY = "selectedId";

    /***********************************************************************
     * Handler called when the activity is created.
     **********************************************************************/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        CameraCollection cameras;
        Object sharedData = SharedDataWrapper.getInstance().getData();

        // Shared data that is null or of another type gives an empty collection. If an id was
        // requested, that leads to the error dialog below instead of a crash.
        if (sharedData != null && sharedData instanceof CameraCollection)
            cameras = (CameraCollection)sharedData;
        else
            cameras = new CameraCollection();

        CameraAlbumPagerAdapter adapter = new CameraAlbumPagerAdapter(getSupportFragmentManager(),
                                                                      cameras);

        m_viewPager.setAdapter(adapter);
        // The listener is given both this activity and the adapter, so it needs the pager to
        // already have its adapter set.
        m_viewPager.addOnPageChangeListener(new OnCyclingContentAlbumViewScrollListener(this,
                                                                                        adapter));

        // The default of -1 makes a missing extra skip selection entirely, leaving the pager on
        // its first page.
        int selectedId = intent.getIntExtra(CAMERA_ALBUM_SELECTED_ID_KEY, -1);

        if (selectedId != -1)
        {
            List<Camera> models = cameras.getAllModels();

            if (models.size() > 0)
            {
                // Linear scan by position, because the pager index is the camera's position in
                // getAllModels, not its id.
                for (int i = 0; i < models.size(); ++i)
                {
                    Camera camera = models.get(i);

                    if (selectedId == camera.getId())
                    {
                        // Passing false jumps straight to the page without a smooth-scroll
                        // animation through the earlier pages.
                        m_viewPager.setCurrentItem(i, false);
                        // Only the first match is used. If no camera has the id, the pager stays
                        // on page 0 and no dialog is shown.
                        break;
                    }
                }
            }
            else
            {
                // No cameras are loaded, so the selected camera cannot be shown. Report the error
                // to the user.

                DialogMessageData config = new DialogMessageData();

                config.setTitle(getResources().getString(R.string.cannot_load_camera_album_title));
                config.setDetailMessage(getResources().getString(
                                                        R.string.cannot_load_camera_album_body));

                UserMessageDialogFragment errorDialog =
                                                     UserMessageDialogFragment.newInstance(config);

                // Registering this activity routes the dialog's dismissal to
                // onUserMessageDialogResult, which closes the album.
                errorDialog.setListener(this);
                errorDialog.show(getSupportFragmentManager(), "UserMessageDialogFragment");
            }
        }
    }

    /***********************************************************************
     * Handler called when the activity is destroyed.
     **********************************************************************/

    @Override
    public void onDestroy()
    {
        // The scroll listener added in onCreate holds this activity and the adapter. Clearing it
        // before the base teardown stops page callbacks into them.
        m_viewPager.clearOnPageChangeListeners();
        super.onDestroy();
    }

    /***********************************************************************
     * Handler called when a message dialog is dismissed.
     **********************************************************************/

    @Override
    public void onUserMessageDialogResult(int id, boolean isCancelButton)
    {
        // The only dialog shown reports that the cameras could not be loaded, so close the album.

        closeAlbum(null);
    }
}
