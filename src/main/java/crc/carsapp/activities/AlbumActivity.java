/*
 * Abstract base for an album screen that pages through items with a ViewPager flanked by previous
 * and next arrow buttons. Subclasses must attach a ModelCollectionAlbumPagerAdapter to m_viewPager
 * before onStart, because the button-visibility, scroll and current-fragment methods all read it
 * through getAdapter(). It also supplies a lazily built map fragment with every gesture and
 * control turned off. Closing clears the shared album data and returns RESULT_OK.
 */
package crc.carsapp.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;

import crc.apikit.SharedDataWrapper;
import crc.carsapp.R;
import crc.carsapp.adapters.ModelCollectionAlbumPagerAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AlbumActivity extends LocationClientActivity {
    @NotNull
    protected ImageView m_previousButton;
    @NotNull
    protected ImageView m_nextButton;
    @NotNull
    protected ViewPager m_viewPager;
    @Nullable
    protected SupportMapFragment m_mapFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album);

        m_previousButton = (ImageView) findViewById(R.id.album_previous_btn);
        m_nextButton = (ImageView) findViewById(R.id.album_next_btn);
        m_viewPager = (ViewPager) findViewById(R.id.album_view_pager);
    }

    @Override
    public void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        setPreviousAndNextButtonVisibility();
    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @NotNull
    public SupportMapFragment getMapFragment() {
        // Built once and reused on later calls. Every gesture and the on-map controls are
        // disabled, so the map is a static picture the user cannot pan, zoom, tilt or rotate.
        if (m_mapFragment == null) {
            final GoogleMapOptions options = new GoogleMapOptions();
            options.compassEnabled(false);
            options.rotateGesturesEnabled(false);
            options.scrollGesturesEnabled(false);
            options.tiltGesturesEnabled(false);
            options.zoomControlsEnabled(false);
            options.zoomGesturesEnabled(false);

            m_mapFragment = SupportMapFragment.newInstance(options);

            // Keep the map fragment intact across configuration changes.
            m_mapFragment.setRetainInstance(true);
        }
        return m_mapFragment;
    }

    public void closeAlbum(View view) {
        // Clear the shared album data before closing.
        final SharedDataWrapper sharedData = SharedDataWrapper.getInstance();
        sharedData.setData(null);

        // Tells the launching activity the album was closed normally.
        setResult(RESULT_OK);

        finish();
    }

    public void scrollToNext(View view) {
        final int currentIndex = m_viewPager.getCurrentItem();

        // Stops at the last page. With 5 pages, index 4 fails 4 < 4, so nothing moves.
        if (currentIndex < m_viewPager.getAdapter().getCount() - 1)
            m_viewPager.setCurrentItem(currentIndex + 1, true);
    }

    public void scrollToPrevious(View view) {
        final int currentIndex = m_viewPager.getCurrentItem();

        // Stops at the first page, so index 0 never goes negative.
        if (currentIndex > 0)
            m_viewPager.setCurrentItem(currentIndex - 1, true);
    }

    public void setPreviousAndNextButtonVisibility() {
        final int position = m_viewPager.getCurrentItem();

        // INVISIBLE hides the arrow but keeps its layout space. With 3 pages, position 0 hides
        // previous, and position 2 hides next because 2 >= 3 - 1.
        m_previousButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        // With 1 page, or 0 where 0 >= -1, both arrows end up hidden.
        m_nextButton.setVisibility(position >= m_viewPager.getAdapter().getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Nullable
    public Fragment getCurrentItemFragment() {
        int currentItem = m_viewPager.getCurrentItem();
        ModelCollectionAlbumPagerAdapter adapter = (ModelCollectionAlbumPagerAdapter) m_viewPager.getAdapter();
        // Returns whatever the adapter has registered for the current position. The annotation
        // allows this to be null.
        return adapter.getRegisteredFragment(currentItem);
    }
}
