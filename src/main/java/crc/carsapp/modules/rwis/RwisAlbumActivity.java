/*
 * Shows the RWIS station reports held in the app's shared data as swipeable pages, opening on the
 * station whose id came in the intent. onCreate builds the pager adapter from the shared
 * collection and attaches a cycling scroll listener. If a station id was requested but there are
 * no reports, it shows a message dialog whose result closes the album. onDestroy removes the page
 * listeners again.
 */
package crc.carsapp.modules.rwis;

import android.content.Intent;
import android.os.Bundle;

import crc.apikit.SharedDataWrapper;
import crc.carsapp.R;
import crc.carsapp.activities.AlbumActivity;
import crc.carsapp.listeners.OnCyclingContentAlbumViewScrollListener;
import crc.carsapp.modules.rwis.collections.RwisCollection;
import crc.carsapp.modules.rwis.models.StationReport;
import crc.uikit.DialogMessageData;
import crc.uikit.UserMessageDialogFragment;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RwisAlbumActivity extends AlbumActivity implements UserMessageDialogFragment.UserMessageDialogFragmentListener
{
    public static final String RWIS_ALBUM_SELECTED_ID_KEY = "selectedId";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        RwisCollection collection;

        // Anything other than an RwisCollection in the shared data is ignored and an empty
        // collection is used, which leads to the error dialog when an id was requested.
        final Object sharedData = SharedDataWrapper.getInstance().getData();
        if(sharedData != null && sharedData instanceof  RwisCollection)
        {
            collection = (RwisCollection)sharedData;
        }
        else
        {
            collection = new RwisCollection();
        }

        RwisAlbumPagerAdapter adapter = new RwisAlbumPagerAdapter(getSupportFragmentManager(), collection);
        m_viewPager.setAdapter(adapter);
        m_viewPager.addOnPageChangeListener(new OnCyclingContentAlbumViewScrollListener(this, adapter));

        // -1 is the default when the extra is absent and means no station was selected, so the
        // pager stays on its default page.
        final int selectedId = i.getIntExtra(RWIS_ALBUM_SELECTED_ID_KEY, -1);
        if(selectedId != -1)
        {
            final List<StationReport> rwisReports = collection.getAllModels();

            /*
             * Search for selection within results
             */
            if(rwisReports.size() > 0)
            {
                for(int z = 0; z < rwisReports.size(); z++)
                {
                    StationReport model = rwisReports.get(z);

                    // The first report with a matching station id wins; if none matches, the pager
                    // is left where it is. Passing false jumps there without a scroll animation.
                    if(selectedId == model.getStationId())
                    {
                        m_viewPager.setCurrentItem(z, false);
                        break;
                    }
                }
            }
            /*
             * Show error, there are no reports, so the selection cannot be shown.
             */
            else
            {
                final DialogMessageData m = new DialogMessageData();
                m.setTitle(getResources().getString(R.string.cannot_load_rwis_album_title));
                m.setDetailMessage(getResources().getString(R.string.cannot_load_rwis_album_body));

                final UserMessageDialogFragment f = UserMessageDialogFragment.newInstance(m);
                f.setListener(this);
                f.show(getSupportFragmentManager(), "UserMessageDialogFragment");
            }
        }
    }

    @Override
    public void onDestroy()
    {
        m_viewPager.clearOnPageChangeListeners();
        super.onDestroy();
    }

    @Override
    public void onUserMessageDialogResult(int identifier, boolean cancel)
    {
        // Both outcomes of the dialog, dismiss or cancel, close the album, since it has nothing to
        // show.
        closeAlbum(null);
    }
}
