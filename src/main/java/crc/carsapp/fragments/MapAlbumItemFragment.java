/*
 * Base for album pages that host the one shared map fragment owned by AlbumActivity.
 * setMapFragment adds the map into this page's mapview_container. It is called from onResume for
 * the current page, or from the pager's scroll listener after that listener has removed the map
 * from the previous page. Subclasses implement configureMap, which runs after each setMapFragment,
 * on every resume, and 100 ms after configureAfterDelay. ZoomInOutClickListener animates the same
 * map's camera.
 */
package crc.carsapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.activities.AlbumActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MapAlbumItemFragment extends AlbumItemFragment {
    private static final String LOG_TAG = "MapAlbumItemFragment";
    private static final String MAP_FRAGMENT_TAG = "MAP_FRAGMENT_TAG";
    protected static final double MAP_MINIMUM_METER_SPAN = 25749.5;
    protected @Nullable SupportMapFragment m_mapFragment;
    /**
     * Read from the shouldHideMap argument in onCreate. When true, setMapFragment does nothing, so
     * m_mapFragment stays null and the page never hosts the map.
     */
    protected boolean m_shouldHideMap;

    protected abstract void configureMap();

    /**
     * The add happens only when the map is non-null and not attached anywhere.
     * executePendingTransactions completes it immediately, so configureMap sees an attached map.
     * The field is assigned and configureMap is called even for a null or already-attached map, so
     * a null argument clears this page's reference.
     */
    public void setMapFragment(@Nullable SupportMapFragment mapFragment) {
        if (!m_shouldHideMap) {
            if (mapFragment != null && !mapFragment.isAdded()) {
                CrcLogger.LOG_INFO(LOG_TAG, "Adding the map view to the current view");
                FragmentManager fragmentManager = this.getChildFragmentManager();
                fragmentManager.beginTransaction().add(R.id.mapview_container, mapFragment, MAP_FRAGMENT_TAG).commit();
                fragmentManager.executePendingTransactions();
            }

            m_mapFragment = mapFragment;
            configureMap();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null, or this throws NullPointerException.
        m_shouldHideMap = getArguments().getBoolean("shouldHideMap");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host to be an AlbumActivity. Because setMapFragment skips the add
        // when the map is already attached elsewhere, a page that already had the map only
        // re-attaches it if it was removed in the meantime.
        AlbumActivity albumActivity = (AlbumActivity)this.getActivity();
        Fragment currentFragment = albumActivity.getCurrentItemFragment();

        // Attach the shared map if this is the current page, or re-attach it if it was already set.

        if (this.m_mapFragment == null && this == currentFragment) {
            CrcLogger.LOG_INFO(LOG_TAG, "Setting Map Fragment from within onResume()");
            setMapFragment(albumActivity.getMapFragment());
        } else if (this.m_mapFragment != null) {
            CrcLogger.LOG_INFO(LOG_TAG, "RESETTING Map Fragment from within onResume()");
            setMapFragment(albumActivity.getMapFragment());
        }

        // Runs on every resume, including for pages that got no map, so implementations must cope
        // with a null m_mapFragment.
        configureMap();
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread.
     */
    protected void configureAfterDelay() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                configureMap();
            }
        };
        new Handler().postDelayed(task, 100);
    }

    /**
     * Only the zoom-in and zoom-out ids act; any other id, or a page without a map, leaves the
     * camera as it is. The update is chosen first and applied once getMapAsync delivers the ready
     * GoogleMap.
     */
    public class ZoomInOutClickListener implements View.OnClickListener {
        @Override
        public void onClick(@NotNull View view) {

            if (m_mapFragment != null) {
                final CameraUpdate update;

                switch (view.getId()) {
                    case R.id.map_zoom_in_btn:
                        update = CameraUpdateFactory.zoomIn();
                        break;
                    case R.id.map_zoom_out_btn:
                        update = CameraUpdateFactory.zoomOut();
                        break;
                    default:
                        return;
                }

                m_mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.animateCamera(update);
                    }
                });
            }
        }
    }
}
