/*
 * Shows route statistics search results, one row per model with its route designator and a count
 * line made of the number, a space and a singular or plural noun. The constructor fixes the kind
 * of results once. A null collection is replaced by a new event collection, and the collection's
 * class then decides whether rows are labelled as reports or as cameras. getView fetches each
 * model through getItem and builds the count text with getSearchResultCountLabelText.
 */
package crc.carsapp.modules.search.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import crc.carsapp.R;
import crc.carsapp.collections.RouteStatisticsCollection;
import crc.carsapp.models.routes.RouteStatisticsModel;
import crc.carsapp.modules.eventReports.collections.EventRouteStatisticsCollection;
import crc.carsapp.modules.search.ChooseRoadwayFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A search results list view adapter for event or camera route statistics.
 */

public class SearchResultsListViewAdapter extends BaseAdapter {

    @NotNull
    private Context m_context;
    @NotNull
    private RouteStatisticsCollection m_routeStatisticsCollection;
    @NotNull
    private ChooseRoadwayFragment.SearchType m_searchType;


    /**
     * Constructor.
     *
     * @param context The context to which the adapter belongs.
     * @param routeStatisticsCollection The route statistics collection, or null if none have arrived
     *                                  yet.
     */
    public SearchResultsListViewAdapter(@NotNull Context context,
                                        @Nullable RouteStatisticsCollection routeStatisticsCollection) {

        m_context = context;

        // Putting a new event collection in place of a null one keeps the field non-null, so
        // getCount and getItem need no null checks, and it makes the search type EVENTS.
        if (routeStatisticsCollection == null) {
            routeStatisticsCollection = new EventRouteStatisticsCollection();
        }

        m_routeStatisticsCollection = routeStatisticsCollection;

        // Any collection that is not an event collection is treated as cameras, so a new
        // collection subtype would get camera labels unless this check also covers it.
        if (m_routeStatisticsCollection instanceof EventRouteStatisticsCollection) {
            m_searchType = ChooseRoadwayFragment.SearchType.EVENTS;
        } else {
            m_searchType = ChooseRoadwayFragment.SearchType.CAMERAS;
        }
    }

    @Override
    public int getCount() {
        // The models are read from the collection on each call rather than cached, so the count
        // always matches what the collection holds at that moment.
        return m_routeStatisticsCollection.getAllModels().size();
    }

    @Override
    public Object getItem(int position) {
        return m_routeStatisticsCollection.getAllModels().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NotNull
    @Override
    public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent) {

        // Going through getItem keeps each row on the same model list that getCount measures, and
        // the cast requires every model in the collection to be a RouteStatisticsModel.
        RouteStatisticsModel rowItem = (RouteStatisticsModel) getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_result_cell, null);
        }

        TextView resultLabel = (TextView) convertView.findViewById(R.id.result_label);
        resultLabel.setText(rowItem.getRouteDesignator());

        TextView countLabel = (TextView) convertView.findViewById(R.id.count_label);
        int itemCount = rowItem.getTotalCount();
        String itemCountDescriptionText = getSearchResultCountLabelText(itemCount, m_searchType);
        // For example, a total of 1 on an events search shows "1 " followed by the singular report
        // label, while totals of 0 or 2 use the plural label.
        countLabel.setText(Integer.toString(itemCount) + " " + itemCountDescriptionText);

        return convertView;
    }

    /**
     * Picks the noun that follows the count: only a count of exactly 1 is singular, and every
     * other value, including 0 and negatives, takes the plural string. The search type then
     * chooses between the report strings and the camera strings.
     */
    @NotNull
    private String getSearchResultCountLabelText(int count, @NotNull ChooseRoadwayFragment.SearchType searchType) {
        // Stays empty if the search type matches neither case below.
        String countLabel = "";
        if (count == 1) {
            switch(searchType) {
                case EVENTS:
                    countLabel = m_context.getString(R.string.search_results_report_label);
                    break;
                case CAMERAS:
                    countLabel = m_context.getString(R.string.search_results_camera_label);
                    break;
            }
        } else {
            switch(searchType) {
                case EVENTS:
                    countLabel = m_context.getString(R.string.search_results_report_label_plural);
                    break;
                case CAMERAS:
                    countLabel = m_context.getString(R.string.search_results_camera_label_plural);
                    break;
            }
        }

        return countLabel;
    }
}
