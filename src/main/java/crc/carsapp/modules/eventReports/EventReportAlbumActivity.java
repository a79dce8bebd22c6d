/*
 * Shows a pageable album of event reports taken from the shared data singleton, opening at the
 * report whose id came in the launching intent. onCreate reads the intent extras, starts an
 * optional fetch of feedback summary formats, installs the pager adapter and a page-change
 * listener, then either jumps to the selected report or shows an error dialog whose result closes
 * the album. When the formats fetch completes, onFetchableUpdate pushes the config into the
 * fragments the adapter has registered. A loading spinner is kept in a field until
 * dismissProgressDialog runs, which onDestroy also calls.
 */
package crc.carsapp.modules.eventReports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;

import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.SharedDataWrapper;
import crc.carsapp.R;
import crc.carsapp.activities.AlbumActivity;
import crc.carsapp.adapters.AbstractAlbumPagerAdapter;
import crc.carsapp.listeners.OnEventAlbumViewScrollListener;
import crc.carsapp.modules.feedback.models.FeedbackSummaryFormatsConfig;
import crc.carsapp.util.AppModuleConfigurator;
import crc.eventreportskit.collections.EventReportCollection;
import crc.eventreportskit.models.EventReport;
import crc.uikit.DialogMessageData;
import crc.uikit.UserMessageDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Displays the selected events as well as all others in an "album" fashion using ViewPager.
 */
public class EventReportAlbumActivity extends AlbumActivity implements Fetchable.FetchableListener,
                                                                       UserMessageDialogFragment.UserMessageDialogFragmentListener {
    private static final String LOG_TAG = "EventReportAlbumActivity";
    
    /**
     * Intent extra holding the id of the report to open first; if it is absent the error dialog is
     * shown instead of the album.
     */
    public static final String EVENT_REPORT_ALBUM_SELECTED_ID_KEY = "selectedId";
    /**
     * Intent extra holding a string list of event classifications, read once in onCreate and
     * handed out by getEventClassifications.
     */
    public static final String EVENT_REPORT_ALBUM_EVENT_CLASSIFICATIONS_KEY = "eventClassifications";
    
    /**
     * Non-null only between createEventAlbumDialog and dismissProgressDialog.
     */
    @Nullable
    private ProgressDialog m_eventMapProgressDialog;
    @NotNull
    private ArrayList<String> m_eventClassifications;
    /**
     * Stays null when event feedback is disabled; otherwise created and fetched in
     * initFeedbackSummaryFormatsConfig.
     */
    @Nullable
    private FeedbackSummaryFormatsConfig m_formatsConfig;
    
    @Nullable
    public FeedbackSummaryFormatsConfig getFormatsConfig() {
        FeedbackSummaryFormatsConfig result = null;
        if (m_formatsConfig != null && m_formatsConfig.isFetched()) {
            result = m_formatsConfig;
        }
        
        return result;
    }
    
    @NotNull
    public ArrayList<String> getEventClassifications() {
        return m_eventClassifications;
    }

    @Override
    @NotNull
    public SupportMapFragment getMapFragment() {
        if (m_mapFragment == null) {
            GoogleMapOptions options = new GoogleMapOptions();
            options.compassEnabled(false);
            options.rotateGesturesEnabled(false);
            options.scrollGesturesEnabled(false);
            options.tiltGesturesEnabled(false);
            options.zoomControlsEnabled(false);
            options.zoomGesturesEnabled(false);
            
            m_mapFragment = SupportMapFragment.newInstance(options);
            m_mapFragment.setRetainInstance(true);
        }
        
        return m_mapFragment;
    }
    
    @Nullable
    @Override
    public Fragment getCurrentItemFragment(){

        int position = m_viewPager.getCurrentItem();
        EventAlbumPagerAdapter pagerAdapter = (EventAlbumPagerAdapter)m_viewPager.getAdapter();
        Fragment fragment = pagerAdapter.getRegisteredFragment(position);
        return fragment;

    }

    /**
     * Clearing the field makes repeated calls do nothing until createEventAlbumDialog shows a new
     * spinner.
     */
    public void dismissProgressDialog() {
        if (m_eventMapProgressDialog != null) {
            m_eventMapProgressDialog.dismiss();

            // Don't keep around the event map dialog after dismissing it
            m_eventMapProgressDialog = null;
        }
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        m_eventClassifications = intent.getStringArrayListExtra(EVENT_REPORT_ALBUM_EVENT_CLASSIFICATIONS_KEY);

        // Registers this activity as listener, so the fetch result arrives through
        // onFetchableUpdate or onFetchableFailure.
        initFeedbackSummaryFormatsConfig();

        // Load event reports
        EventReportCollection eventReportCollection = null;
        // Reports arrive through the shared data singleton rather than the intent; anything that
        // is not an EventReportCollection is ignored.
        Object data = SharedDataWrapper.getInstance().getData();
        if (data != null && data instanceof EventReportCollection) {
            eventReportCollection = (EventReportCollection)data;
        }
        
        // An empty fallback keeps the adapter's collection non-null; with no reports the error
        // dialog below is shown.
        if (eventReportCollection == null) {
            eventReportCollection = new EventReportCollection();
        }
        
        // If possible, display a dialog indicating that we are loading the event album
        if (eventReportCollection.getAllModels().size() > 0) {
            // The spinner only appears when there is something to load; it is removed through
            // dismissProgressDialog, at the latest in onDestroy.
            createEventAlbumDialog();
        }
        
        EventAlbumPagerAdapter adapter = new EventAlbumPagerAdapter(getSupportFragmentManager(), eventReportCollection);
        m_viewPager.setAdapter(adapter);
        // The listener gets both this activity and the adapter; onDestroy removes it again.
        m_viewPager.addOnPageChangeListener(new OnEventAlbumViewScrollListener(this, adapter));

        List<EventReport> allReports = eventReportCollection.getAllModels();
        String selectedId = intent.getStringExtra(EVENT_REPORT_ALBUM_SELECTED_ID_KEY);
        // Either no reports or no selected id leads to the error dialog, whose result callback
        // closes the activity.
        if (allReports.size() <= 0 || selectedId == null) {
            // Nothing to show; tell the user, then close the album
            DialogMessageData dialogData = new DialogMessageData();
            dialogData.setTitle(getResources().getString(R.string.cannot_load_event_album_title));
            dialogData.setDetailMessage(getResources().getString(R.string.cannot_load_event_album_body));

            UserMessageDialogFragment errorDialog = UserMessageDialogFragment.newInstance(dialogData);
            errorDialog.setListener(this);
            errorDialog.show(getSupportFragmentManager(), "UserMessageDialogFragment");
        }
        else {
            // Linear search by id, e.g. ids a, b, c with selected "c" moves to index 2; if nothing
            // matches, the pager stays where it is.
            for (int index = 0; index < allReports.size(); index += 1) {
                EventReport next = allReports.get(index);
                if (selectedId.equals(next.getId()) == true) {
                    // Jump to the selected event without smooth scrolling
                    m_viewPager.setCurrentItem(index, false);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregister listener
        m_viewPager.clearOnPageChangeListeners();
        dismissProgressDialog();

        super.onDestroy();
    }

    @Override
    public void onUserMessageDialogResult(int requestCode, boolean cancelSelected) {
        // Any dialog outcome, cancelled or not, closes the album; the request code is ignored.
        closeAlbum(null);
    }

    @Override
    public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object updateSpecificData) {
        // The listener is only registered after m_formatsConfig is created, so an update implies
        // it is set.
        assert m_formatsConfig != null;

        EventAlbumPagerAdapter adapter = (EventAlbumPagerAdapter)m_viewPager.getAdapter();
        // Only fragments the adapter currently has registered receive the config.
        AbstractAlbumPagerAdapter.FragmentIterator iterator = adapter.getFragmentIterator();
        while (iterator.hasNext()) {
            EventAlbumItemFragment next = (EventAlbumItemFragment)iterator.next();
            next.setFeedbackSummaryFormatsConfig(m_formatsConfig);
        }
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int statusCode) {
        // A failure is only logged; no dialog or retry follows.
        String messageStr = "Fetch of event report collection failed. Error code is ";
        messageStr += statusCode;
        CrcLogger.LOG_ERROR(LOG_TAG, messageStr);
    }

    private void initFeedbackSummaryFormatsConfig() {
        /* Only pull down feedback formats if event feedback is enabled */
        if (AppModuleConfigurator.isEventFeedbackEnabled(this)) {
            m_formatsConfig = new FeedbackSummaryFormatsConfig();
            m_formatsConfig.addListener(this);
            m_formatsConfig.fetch(this);
        }
    }
    
    private void createEventAlbumDialog() {
        // The null check stops a second call from stacking another spinner.
        if (m_eventMapProgressDialog == null) {
            m_eventMapProgressDialog = new ProgressDialog(this);
            m_eventMapProgressDialog.setMessage(getString(R.string.loading_map_for_event));
            m_eventMapProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            m_eventMapProgressDialog.setIndeterminate(true);
            m_eventMapProgressDialog.show();
        }
    }
}
