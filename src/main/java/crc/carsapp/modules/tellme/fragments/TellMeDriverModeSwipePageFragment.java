/*
 * Shows one event map feature as a page of large text inside an album and asks the TellMe service
 * to speak that feature when the page is tapped. newInstance stores the feature in the arguments
 * bundle, and onCreate reads it back, so the field is set before any view exists. While the view
 * is alive the fragment is the feature's distance-and-direction listener: it registers in
 * onCreateView, unregisters in onDestroyView, and redraws the label on each update. A tap goes
 * through the hosting TellMeDriverModeAlbumActivity to its service binder.
 */
package crc.carsapp.modules.tellme.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import crc.carsapp.R;
import crc.carsapp.fragments.AlbumItemFragment;
import crc.carsapp.modules.tellme.TellMeDriverModeAlbumActivity;
import crc.carsapp.modules.tellme.TellMeSessionService;
import crc.carsapp.modules.tellme.TellMeStringHelper;
import crc.eventreportskit.models.EventMapFeature;
import crc.eventreportskit.models.EventReport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TellMeDriverModeSwipePageFragment extends AlbumItemFragment
        implements EventMapFeature.EventMapFeatureDistanceAndDirectionListener
{
    private static final String TELL_ME_DRIVER_MODE_EVENT_MAP_FEATURE_KEY = "eventMapFeature";

    /**
     * The feature goes into the arguments bundle rather than a field so the framework can restore
     * it when it recreates the fragment.
     */
    static TellMeDriverModeSwipePageFragment newInstance(@NotNull EventMapFeature eventMapFeature)
    {
        TellMeDriverModeSwipePageFragment fragment = new TellMeDriverModeSwipePageFragment();
        // Keeps the same fragment instance across configuration changes such as rotation, so
        // m_eventMapFeature survives with it.
        fragment.setRetainInstance(true);
        
        Bundle args = new Bundle(1);
        args.putParcelable(TELL_ME_DRIVER_MODE_EVENT_MAP_FEATURE_KEY, eventMapFeature);
        fragment.setArguments(args);
        
        return fragment;
    }
    
    // View state
    @NotNull private EventMapFeature m_eventMapFeature;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must happen here, before onCreateView, because every later method dereferences
        // m_eventMapFeature.
        m_eventMapFeature = getArguments().getParcelable(TELL_ME_DRIVER_MODE_EVENT_MAP_FEATURE_KEY);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tellme_drivermode_speaking_layout, container, false);
        rootView.setOnClickListener(new OnClickListener());
        // Fills the label once straight away, since listener callbacks only arrive when the
        // distance or direction next changes.
        updateTextLabel(rootView);

        m_eventMapFeature.setDistanceAndDirectionListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener so the feature stops calling back into a fragment whose view is
        // gone; updateTextLabel() also skips work when getView() is null.
        m_eventMapFeature.setDistanceAndDirectionListener(null);
    }

    // EventMapFeatureDistanceAndDirectionListener Methods
    @Override
    public void onEventMapFeatureUpdatedDistanceAndDirection(@NotNull EventMapFeature object) {
        // Compares references, not equality, so updates from any other feature object are ignored.
        if (m_eventMapFeature == object) {
            updateTextLabel();
        }
    }

    private void updateTextLabel() {
        View rootView = getView();
        if (rootView != null) {
            updateTextLabel(rootView);
        }
    }

    private void updateTextLabel(@NotNull View rootView) {
        EventReport eventReport = m_eventMapFeature.getEventReport();
        if (eventReport == null) {
            // Every label refresh needs the report, so a feature without one fails loudly on first
            // display rather than showing an empty page.
            throw new IllegalArgumentException("Can not create TellMeDriverModeSwipePageFragment before event map feature is set");
        }

        TextView textLabel = (TextView) rootView.findViewById(R.id.large_text_label);
        String text = TellMeStringHelper.getDisplayStringForEventMapFeatureAndReport(getActivity(), m_eventMapFeature, eventReport);
        textLabel.setText(text);
        textLabel.setBackgroundResource(R.color.album_background);
    }
    
    private class OnClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(@NotNull View view) {
            // The cast assumes the host is TellMeDriverModeAlbumActivity; any other host throws
            // ClassCastException on tap.
            TellMeDriverModeAlbumActivity parentActivity = (TellMeDriverModeAlbumActivity) getActivity();
            TellMeSessionService.TellMeServiceBinder serviceBinder = parentActivity.getTellMeServiceBinder(); 
            // The binder is null while the service is not bound, and in that case the tap does
            // nothing.
            if (serviceBinder != null) {
                serviceBinder.speakAudioForEventMapFeature(m_eventMapFeature);
            }
        }
    }
}
