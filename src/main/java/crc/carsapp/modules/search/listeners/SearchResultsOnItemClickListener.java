package crc.carsapp.modules.search.listeners;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import crc.carsapp.models.routes.RouteStatisticsModel;
import crc.carsapp.modules.search.ChooseRoadwayFragment;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for when an item in the search results listview is clicked.
 */
public class SearchResultsOnItemClickListener implements AdapterView.OnItemClickListener {

    private ChooseRoadwayFragment m_searchFragment;

    /**
     * Constructor
     *
     * @param searchFragment The search results fragment for the search.
     */
    public SearchResultsOnItemClickListener(@NotNull ChooseRoadwayFragment searchFragment) {

        this.m_searchFragment = searchFragment;
    }

    @Override
    public void onItemClick(@NotNull AdapterView<?> parent, @NotNull View view, int position, long id) {

        // Any adapter works here as long as getItem returns a RouteStatisticsModel, as
        // SearchResultsListViewAdapter does. Any other item type fails on the cast.
        Adapter adapter = parent.getAdapter();
        RouteStatisticsModel rowItem = (RouteStatisticsModel) adapter.getItem(position);
        m_searchFragment.sendResult(rowItem.getFips(), rowItem.getRouteDesignator());
    }
}
