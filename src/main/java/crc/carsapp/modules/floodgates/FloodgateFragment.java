package crc.carsapp.modules.floodgates;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.carsapp.R;
import crc.carsapp.modules.floodgates.collections.FloodgateCollection;
import crc.carsapp.modules.floodgates.models.FloodgateItem;
import crc.uikit.CustomBackButtonFragment;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fragment for the floodgate module
 */

public class FloodgateFragment extends CustomBackButtonFragment implements Fetchable.FetchableListener
{
    private FloodgateCollection m_floodgateCollection;
    private Tickertape m_floodgateTicker;
    private static final String LOG_TAG = "FloodgateFragment";


    /**
     * Creates a new instance of the fragment. This should always be used
     * instead of the constructor to ensure that the instances are
     * properly initialized.
     */
    public static FloodgateFragment newInstance()
    {
        FloodgateFragment fragment = new FloodgateFragment();
        // Retaining the instance keeps m_floodgateCollection across configuration changes, while
        // the view and ticker are rebuilt in onCreateView each time.
        fragment.setRetainInstance(true);
        return fragment;
    }


    /**
     * Basic constructor for FloodgateFragment.
     */
    public FloodgateFragment()
    {
    }


    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        m_view = inflater.inflate(R.layout.floodgates_fragment, container, false);
        setupFragment("Floodgates Demo");

        // The ticker needs the fragment manager before an item button is tapped. Without it, a tap
        // only logs an error and no details dialog appears.
        m_floodgateTicker = (Tickertape) m_view.findViewById(R.id.floodgateTicker);
        m_floodgateTicker.setFragmentManager(getFragmentManager());

        // Every new view fetches again, even when a retained collection already holds data,
        // because the new ticker starts empty.
        updateTicker();

        return m_view;
    }

    /**
     * Stop the ticker from scrolling
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        m_floodgateTicker.stopAutoScrolling();
    }

    /**
     * Stop the ticker from scrolling
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        m_floodgateTicker.stopAutoScrolling();
    }


    /**
     * Start the floodgate ticker
     */
    private void updateTicker()
    {
        // The collection is created and this listener registered only once, so a retained fragment
        // gets one update per fetch, not one per recreated view.
        if (m_floodgateCollection == null)
        {
            //get the floodgate collection
            m_floodgateCollection = new FloodgateCollection();
            m_floodgateCollection.addListener(this);
        }
        m_floodgateCollection.fetch(getActivity());
    }


    /**
     * Stop the scrolling and return to the main activity view
     */
    @Override
    protected void goBack()
    {
        super.goBack();
        m_floodgateTicker.stopAutoScrolling();
        // Request code SHOW_FLOODGATE with result 0 is the only pair that makes the activity
        // finish. Any other pair leaves it open.
        FloodgatesActivity activity = (FloodgatesActivity)getActivity();
        activity.onActivityResult(FloodgatesActivity.FloodgateActivityRequestCode.SHOW_FLOODGATE.getValue(), 0, null);
    }


    /**
     * Handle updates from our floodgate list for the ticker
     * @param fetchable The thing that was updated. In this case, this should be a floodgate collection.
     * @param fetcherData Any data the fetch method wanted to pass back.
     */
    @Override
    public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object fetcherData)
    {
        CrcLogger.LOG_INFO(LOG_TAG, "onFetchableUpdate from our floodgate collection");

        //Make sure we got the floodgate collection. Anything else and we cannot continue
        if (fetchable instanceof FloodgateCollection)
        {
            //the fetchable should always be the one
            m_floodgateCollection = (FloodgateCollection) fetchable;
            // Every item is logged before it is shown, including title and message.
            CrcLogger.LOG_INFO(LOG_TAG, "We found " + m_floodgateCollection.getAllModels().size() + " messages");

            //get our items for the ticker
            List<FloodgateItem> items = m_floodgateCollection.getAllModels();
            for(FloodgateItem item : items)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "Floodgate id("+item.getId()+"), pk("+item.getFloodgatePk()+"), title '"+item.getFloodgateTitle()+"', message '"+item.getFloodgateMessage()+"'");
            }

            //add the items to the ticker on the UI thread
            final Activity activity = getActivity();
            if (activity == null)
            {
                return;
            }
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // setItems removes and adds child views, which Android allows only on the UI
                    // thread. The fetch callback is not assumed to arrive there.
                    m_floodgateTicker.setItems(items, activity);
                }
            });
        }
    }


    /**
     * Handle the monster that is our inability to fetch a floodgate collection.
     * @param fetchable The floodgate collection that could not be fetched properly
     * @param errorCode The error code of the failed fetch.
     */
    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode)
    {
        CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of floodgate item failed. Error code is "+errorCode);
    }

}
