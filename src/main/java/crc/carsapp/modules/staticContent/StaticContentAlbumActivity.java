/*
 * Shows a swipeable album of static content items. The collection comes from the SharedDataWrapper
 * singleton and the item to open first from an Intent extra. onCreate installs a pager adapter and
 * a scroll listener, then either jumps to the selected item or shows a message dialog. Any result
 * from that dialog reaches onUserMessageDialogResult and closes the album. onDestroy removes the
 * page listeners that onCreate added.
 */
package crc.carsapp.modules.staticContent;

import android.os.Bundle;

import crc.apikit.SharedDataWrapper;
import crc.carsapp.R;
import crc.carsapp.activities.AlbumActivity;
import crc.carsapp.listeners.OnMapAlbumScrollListener;
import crc.carsapp.modules.staticContent.collections.StaticContentCollection;
import crc.carsapp.modules.staticContent.models.StaticContentItem;
import crc.uikit.DialogMessageData;
import crc.uikit.UserMessageDialogFragment;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class StaticContentAlbumActivity extends AlbumActivity
    implements UserMessageDialogFragment.UserMessageDialogFragmentListener {

    /**
     * Intent extra key for the id of the item to show first; onCreate compares it with each item's
     * getId.
     */
    public static final String STATIC_CONTENT_ALBUM_SELECTED_ID_KEY = "selectedId";

    // Lifecycle
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Use the static layer items collection passed in through the shared data wrapper object.
        StaticContentCollection staticLayerItemCollection = null;
        Object sharedData = SharedDataWrapper.getInstance().getData();
        // Anything other than a StaticContentCollection in the shared slot is ignored, which
        // leaves the variable null for the fallback below.
        if (sharedData != null && sharedData instanceof StaticContentCollection) {
            staticLayerItemCollection = (StaticContentCollection) sharedData;
        }

        // Now we can initialize the pager adapter
        if (staticLayerItemCollection == null) {
            // The empty fallback collection keeps the adapter usable and sends control into the
            // dialog branch below, since items.size() is then 0.
            staticLayerItemCollection = new StaticContentCollection();
        }
        StaticContentAlbumPagerAdapter pagerAdapter = new StaticContentAlbumPagerAdapter(
            getSupportFragmentManager(), staticLayerItemCollection);
        m_viewPager.setAdapter(pagerAdapter);
        m_viewPager.addOnPageChangeListener(new OnMapAlbumScrollListener(this, pagerAdapter));

        // Jump to the currently selected item without animating.
        List<StaticContentItem> items = staticLayerItemCollection.getAllModels();
        String selectedId = getIntent().getStringExtra(STATIC_CONTENT_ALBUM_SELECTED_ID_KEY);
        if (items.size() > 0 && selectedId != null) {
            // Scans for the first item whose id equals selectedId. If none matches, the pager
            // stays on its default page and no dialog is shown.
            for (int i = 0, len = items.size(); i < len; ++i) {
                StaticContentItem item = items.get(i);
                if (selectedId.equals(item.getId())) {
                    m_viewPager.setCurrentItem(i, false);
                    break;
                }
            }
        }

        // If the collection is empty or no ID was selected, tell the user what happened and
        // close the album.
        else {
            final DialogMessageData data = new DialogMessageData();
            data.setTitle(getResources().getString(R.string.cannot_load_static_content_album_title));
            data.setDetailMessage(getResources().getString(R.string.cannot_load_static_content_album_body));
            UserMessageDialogFragment fragment = UserMessageDialogFragment.newInstance(data);
            fragment.setListener(this);
            fragment.show(getSupportFragmentManager(), "UserMessageDialogFragment");
        }
    }

    @Override
    public void onDestroy() {
        // Removes the scroll listener registered in onCreate before the superclass teardown runs.
        m_viewPager.clearOnPageChangeListeners();
        super.onDestroy();
    }

    // Once connected, ask the current item fragment to request the user's location.
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        super.onConnected(connectionHint);
        // getCurrentItemFragment can return null, so the location request is guarded.
        StaticContentAlbumItemFragment fragment = (StaticContentAlbumItemFragment) getCurrentItemFragment();
        if (fragment != null) {
            fragment.requestUserLocation(false);
        }
    }

    // UserMessageDialogFragmentListener
    @Override
    public void onUserMessageDialogResult(int id, boolean isCancelButton) {
        // Closes the album on every dialog result, confirm or cancel, because onCreate shows the
        // dialog only when items is empty or no id was passed.
        closeAlbum(null);
    }
}
