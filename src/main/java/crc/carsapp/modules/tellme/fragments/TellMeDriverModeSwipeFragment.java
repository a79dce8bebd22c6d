/*
 * Hosts the driver-mode TellMe pages in a ViewPager: page 0 holds instructions, and each later
 * page shows one event map feature taken, in order, from the bound TellMe service's announced
 * list. The pager adapter reads the binder field live, so setTellMeServiceBinder and reload must
 * notify the adapter for the page count to follow the service. The previous and next arrows step
 * one page at a time and are hidden at either end. The last selected page is remembered so reload
 * can return to it, and the map and close buttons finish the activity with result codes 102 and
 * 101.
 */
package crc.carsapp.modules.tellme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import crc.carsapp.R;
import crc.carsapp.adapters.AbstractAlbumPagerAdapter;
import crc.carsapp.fragments.AlbumItemFragment;
import crc.carsapp.modules.tellme.TellMeSessionService;
import crc.carsapp.util.AppModuleConfigurator;
import crc.eventreportskit.models.EventMapFeature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Displays a swipeable list of fragments describing the available TellMe features. The first fragment
 * contains instructions and the subsequent fragments each show one announced event.
 */
public class TellMeDriverModeSwipeFragment extends Fragment {

    private ViewPager m_viewPager;
    @NotNull private ImageView m_nextButton;
    @NotNull private ImageView m_previousButton;
    /**
     * Null until a binder is supplied; while it is null the pager shows only the instructions
     * page.
     */
    @Nullable TellMeSessionService.TellMeServiceBinder m_tellMeServiceBinder;
    /**
     * Index of the last page the user selected, updated by OnScrollListener and restored in
     * reload.
     */
    private int m_currentPage;

    /**
     * Sets the service binder.
     * @param binder The binder.
     */
    public void setTellMeServiceBinder(@Nullable final TellMeSessionService.TellMeServiceBinder binder) {
        m_tellMeServiceBinder = binder;
        // The pager exists only after onCreateView; before that, the new binder is picked up when
        // the adapter is first created.
        if(m_viewPager != null) {
            m_viewPager.getAdapter().notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retained across configuration changes, so the binder and the current page index outlive
        // a recreated view.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tellme_album, container, false);

        m_viewPager = (ViewPager) view.findViewById(R.id.album_view_pager);

        TellMeDriverModeSwipePagerAdapter pagerAdapter = new TellMeDriverModeSwipePagerAdapter(getFragmentManager());
        m_viewPager.setAdapter(pagerAdapter);
        m_viewPager.addOnPageChangeListener(new OnScrollListener());
        Button mapButton = (Button) view.findViewById(R.id.tellme_album_map_btn);
        if (AppModuleConfigurator.showMapInTellMeDriverMode(getActivity())) {
            mapButton.setVisibility(View.VISIBLE);
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NotNull View v) {
                    // result code: view on map
                    getActivity().setResult(102);
                    getActivity().finish();
                }
            });
        }
        Button closeButton = (Button) view.findViewById(R.id.album_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NotNull View v) {
                // result code: dismiss driver mode
                getActivity().setResult(101);
                getActivity().finish();
            }
        });

        m_previousButton = (ImageView)view.findViewById(R.id.album_previous_btn);
        m_previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NotNull View v) {
                int idx = m_viewPager.getCurrentItem();
                // Stops at page 0, the instructions page.
                if (idx > 0) {
                    m_viewPager.setCurrentItem(--idx);
                }
            }
        });
        m_nextButton = (ImageView)view.findViewById(R.id.album_next_btn);
        m_nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NotNull View v) {
                int idx = m_viewPager.getCurrentItem();
                // Stops at the last index, count - 1; with three announced features the count is 4
                // and the last page is index 3.
                if (idx < m_viewPager.getAdapter().getCount() - 1) {
                    m_viewPager.setCurrentItem(++idx);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Removes OnScrollListener so the pager keeps no reference back to this fragment once it
        // is destroyed.
        m_viewPager.clearOnPageChangeListeners();
        super.onDestroy();
    }


    /**
     * Reloads the page list.
     */
    public void reload() {
        // With no view there is no pager to refresh; the adapter is built with current data on the
        // next onCreateView.
        if(getView() != null) {
            m_viewPager.getAdapter().notifyDataSetChanged();
            // return to the previously selected page without the transition animation
            m_viewPager.setCurrentItem(m_currentPage, false);
            setScrollButtonVisibility();
        }
    }

    /**
     * Changes the scroll button visibility. The buttons are set to invisible when their corresponding
     * direction is not an option.
     */
    private void setScrollButtonVisibility() {
        int position = m_viewPager.getCurrentItem();
        // With two announced features the count is 3, so at position 0 only next shows, at 1 both
        // arrows show, and at 2 only previous shows.
        m_previousButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        m_nextButton.setVisibility(position >= m_viewPager.getAdapter().getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Updates the ScrollButtonVisibility upon a page transition change
     */
    private class OnScrollListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            setScrollButtonVisibility();
            // setScrollButtonVisibility reads the pager's current item, not m_currentPage, so
            // these two lines can run in either order.
            m_currentPage = position;
        }
    }


    private class TellMeDriverModeSwipePagerAdapter extends AbstractAlbumPagerAdapter {
        public TellMeDriverModeSwipePagerAdapter(@NotNull FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            AlbumItemFragment result;
            if(position == 0) {
                result = new TellMeDriverModeInstructionsFragment();
            } else {
                // getCount returns 1 when the binder is null, so without a binder only position 0
                // should be requested.
                assert m_tellMeServiceBinder != null;
                // Position n maps to announced feature n - 1 because page 0 is the instructions
                // page.
                EventMapFeature eventMapFeature = (EventMapFeature) m_tellMeServiceBinder.getAnnouncedEventMapFeatures().get(position - 1);
                result = TellMeDriverModeSwipePageFragment.newInstance(eventMapFeature);
            }
            return result;
        }


        @Override
        public int getCount() {
            // One page for the instructions plus one page per announced feature.
            return m_tellMeServiceBinder == null ? 1 : m_tellMeServiceBinder.getAnnouncedEventMapFeatures().size() + 1;
        }


        @Override
        public Object instantiateItem(@NotNull final ViewGroup container, final int position) {
            final AlbumItemFragment fragment = (AlbumItemFragment) super.instantiateItem(container, position);

            // remember the fragment shown at this position
            m_registeredFragments.put(position, fragment);

            return fragment;
        }
    }


    /**
     * Returns the service binder.
     *
     * @return The service binder.
     */
    @Nullable
    public TellMeSessionService.TellMeServiceBinder getTellMeServiceBinder() {
        // Returns null if no binder has been set.
        return m_tellMeServiceBinder;
    }
}
