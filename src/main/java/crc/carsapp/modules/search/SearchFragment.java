/*
 * Main search page with buttons that hand each choice to SearchActivity: close, pick a route, zoom
 * to a place, or choose a roadway. The close button calls onActivityResult directly with
 * SEARCH_FRAGMENT and RESULT_CANCELED, which finishes the activity. The other buttons call
 * onSearchActivityAction with their request code. The pick-route and choose-roadway buttons depend
 * on opposite results of the same Your511 check, so a given setting shows only one of them.
 */
package crc.carsapp.modules.search;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;
import crc.uikit.BaseFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SearchFragment extends BaseFragment
{
    public static SearchFragment newInstance()
    {
        SearchFragment fragment = new SearchFragment();
        // Retained across activity recreation, so the same instance is reattached instead of
        // created again.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        m_view = inflater.inflate(R.layout.search_fragment, container, false);
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
        }

        Button closeButton = (Button)m_view.findViewById(R.id.search_close_button);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SearchActivity activity = (SearchActivity)getActivity();
                // RESULT_CANCELED with this code makes the activity finish and return to the map.
                activity.onActivityResult(SearchActivity.SearchActivityRequestCode.SEARCH_FRAGMENT.getValue(), Activity.RESULT_CANCELED, null);
            }
        });

        Button pickRouteButton = (Button)m_view.findViewById(R.id.search_pick_route_button);
        // Route picking is available only with Your511 enabled. Otherwise the button is removed
        // from the layout with GONE, not just hidden.
        if (AppModuleConfigurator.isYour511Enabled(getActivity()))
        {
            pickRouteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SearchActivity activity = (SearchActivity) getActivity();
                    activity.onSearchActivityAction(SearchActivity.SearchActivityRequestCode.PICK_A_ROUTE);
                }
            });
        }
        else
        {
            pickRouteButton.setVisibility(View.GONE);
        }

        Button zoomToPlaceButton = (Button)m_view.findViewById(R.id.search_zoom_to_place_button);
        zoomToPlaceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SearchActivity activity = (SearchActivity)getActivity();
                activity.onSearchActivityAction(SearchActivity.SearchActivityRequestCode.ZOOM_TO_PLACE);
            }
        });

        Button chooseRoadwayButton = (Button)m_view.findViewById(R.id.search_choose_roadway_button);
        // This is the opposite of the check above, so roadway choosing replaces route picking when
        // Your511 is off.
        if (!AppModuleConfigurator.isYour511Enabled(getActivity()))
        {
            chooseRoadwayButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SearchActivity activity = (SearchActivity) getActivity();
                    activity.onSearchActivityAction(SearchActivity.SearchActivityRequestCode.CHOOSE_ROADWAY);
                }
            });
        }
        else
        {
            chooseRoadwayButton.setVisibility(View.GONE);
        }

        return m_view;
    }
}
