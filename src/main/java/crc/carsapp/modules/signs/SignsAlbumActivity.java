package crc.carsapp.modules.signs;

import android.content.Intent;
import android.os.Bundle;

import crc.apikit.SharedDataWrapper;
import crc.carsapp.R;
import crc.carsapp.activities.AlbumActivity;
import crc.carsapp.listeners.OnCyclingContentAlbumViewScrollListener;
import crc.carsapp.modules.signs.collections.RoadSignCollection;
import crc.carsapp.modules.signs.models.RoadSign;
import crc.uikit.DialogMessageData;
import crc.uikit.UserMessageDialogFragment;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A Signs album activity is used to view a collection of road signs and the paged
 * display of their message pages, one road sign at a time.
 * <p>
 * The Intent that starts the <code>SignsAlbumActivity</code> carries the ID of the road
 * sign to show first. The activity sets up the pager adapter for the road signs and
 * selects the page of that sign, or shows an error dialog if there are no signs.
 */
public class SignsAlbumActivity extends AlbumActivity implements UserMessageDialogFragment.UserMessageDialogFragmentListener {
    public static final String SIGNS_ALBUM_SELECTED_ID_KEY = "selectedId";

    /**
     * Signs album activity creates view and populates the album view using views
     * described by a `SignsAlbumPagerAdapter`. Handles shared data management.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Retrieve the shared RoadSignCollection.
        SharedDataWrapper dataWrapper = SharedDataWrapper.getInstance();
        RoadSignCollection roadSignCollection;
        Object sharedData = dataWrapper.getData();
        // instanceof is false for null, so a missing or foreign shared object falls through to a
        // new collection.
        if (sharedData != null && sharedData instanceof RoadSignCollection) {
            roadSignCollection = (RoadSignCollection) sharedData;
        } else {
            // No shared collection is available, so use a new one.
            roadSignCollection = new RoadSignCollection(this);
        }

        SignsAlbumPagerAdapter albumPagerAdapter = new SignsAlbumPagerAdapter(getSupportFragmentManager(), roadSignCollection);
        m_viewPager.setAdapter(albumPagerAdapter);
        // The page listener is cleared in onDestroy.
        m_viewPager.addOnPageChangeListener(new OnCyclingContentAlbumViewScrollListener(this, albumPagerAdapter));

        // Retrieve from the passed-in intent the ID of the sign that is selected and need to be displayed in this album.
        String selectedId = intent.getStringExtra(SIGNS_ALBUM_SELECTED_ID_KEY);

        List<RoadSign> allSigns = roadSignCollection.getAllModels();
        if (allSigns.size() > 0) {
            // Figure out which index in the collection is associated with the selected id
            for (int i = 0; i < allSigns.size(); i++) {
                RoadSign sign = allSigns.get(i);
                // If selectedId is null or matches no sign, nothing is selected and the pager
                // stays on the first page.
                if (sign.getId().equals(selectedId)) {
                    // Finally, select this index position.
                    m_viewPager.setCurrentItem(i, false);
                    break;
                }
            }
        } else {
            // When the collection has no signs, an error dialog is shown. Dismissing it through
            // either button closes the album, as handled in onUserMessageDialogResult.
            DialogMessageData messageData = new DialogMessageData();
            messageData.setTitle(getResources().getString(R.string.cannot_load_signs_album_title));
            messageData.setDetailMessage(getResources().getString(R.string.cannot_load_signs_album_body));
            UserMessageDialogFragment dialog = UserMessageDialogFragment.newInstance(messageData);
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "UserMessageDialogFragment");
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in onCreate.
        m_viewPager.clearOnPageChangeListeners();
        super.onDestroy();
    }

    @Override
    public void onUserMessageDialogResult(int id, boolean isCancelButton) {
        // The album closes whichever button was pressed.
        closeAlbum(null);
    }
}
