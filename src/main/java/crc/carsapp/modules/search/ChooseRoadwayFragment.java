/*
 * Shows a searchable list of roadways and reports the roadway the user picks back to the hosting
 * activity. A search sends a fetch to an event or camera route-statistics collection, chosen from
 * the shared map-layer selection. The fetch callback then passes the results to setSearchResults.
 * That method shows zero or several results in the list, or returns a single result at once.
 * m_searchResults and m_lastSearchText carry state between the search call and its asynchronous
 * callback. The choice or a cancel reaches the activity as a direct call to its onActivityResult
 * with the CHOOSE_ROADWAY request code.
 */
package crc.carsapp.modules.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.carsapp.R;
import crc.carsapp.activities.BaseActivity;
import crc.carsapp.collections.MapLayerCollection;
import crc.carsapp.collections.RouteStatisticsCollection;
import crc.carsapp.models.mapLayer.MapLayerModel;
import crc.carsapp.models.routes.RouteStatisticsModel;
import crc.carsapp.modules.cameras.collections.CameraRouteStatisticsCollection;
import crc.carsapp.modules.eventReports.collections.EventRouteStatisticsCollection;
import crc.carsapp.modules.search.adapters.PredefinedRoadwayAdapter;
import crc.carsapp.modules.search.adapters.SearchResultsListViewAdapter;
import crc.carsapp.modules.search.listeners.OnPredefinedRoadwayClickListener;
import crc.carsapp.modules.search.listeners.SearchResultsOnItemClickListener;
import crc.uikit.ExpandableGridView;
import crc.uikit.SaveableFragment;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registers itself as the listener on each route-statistics collection it fetches, so both event
 * and camera results come back through onFetchableUpdate or onFetchableFailure.
 */
public class ChooseRoadwayFragment extends SaveableFragment implements Fetchable.FetchableListener
{
    /**
     * Extra keys of the result Intent built by sendResult; whoever reads the CHOOSE_ROADWAY result
     * must use these same keys.
     */
    public static final String CHOOSE_ROADWAY_FIPS_KEY = "fips";
    public static final String CHOOSE_ROADWAY_ROUTE_DESIGNATOR_KEY = "routeDesignator";

    private static final String LOG_TAG = "ChooseRoadwayFragment";
    /**
     * Results currently shown in the list. When this is null or empty, the toggle button offers to
     * show everything, and it is written to the saved-state bundle only when non-null.
     */
    private @Nullable RouteStatisticsCollection m_searchResults;
    /**
     * Text of the search in flight. setSearchResults reads it and clears it, so the no-results
     * alert names only the search that produced the empty result. It stays null for toggle-started
     * searches, which shows no alert.
     */
    private @Nullable String m_lastSearchText;

    public static ChooseRoadwayFragment newInstance()
    {
        ChooseRoadwayFragment fragment = new ChooseRoadwayFragment();
        // Retained across activity recreation, so the fields above survive a configuration change
        // without going through the bundle.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        m_view = inflater.inflate(R.layout.choose_roadway_fragment, container, false);
        setupFragment(getResources().getString(R.string.search_activity_title), false);
        ListView listView = (ListView)m_view.findViewById(R.id.search_list_view);

        // Create the header view for the ListView, and add it to the ListView
        View headerView = inflater.inflate(R.layout.choose_roadway_header, listView, false);
        // The header holding the search box, predefined-road grid and toggle button is added
        // before setAdapter, which older Android versions require for header views.
        listView.addHeaderView(headerView);

        // Create and set the adapter for the list of results
        SearchResultsListViewAdapter adapter = new SearchResultsListViewAdapter(getActivity(), null);
        listView.setAdapter(adapter);

        // Set the onItemClick listener on the list such that selecting a row returns to the caller
        listView.setOnItemClickListener(new SearchResultsOnItemClickListener(this));

        EditText searchRoadwayEditText = (EditText)headerView.findViewById(R.id.search_roadway_edittext);
        searchRoadwayEditText.setOnEditorActionListener(new SearchRoadwayEditorActionListener());

        ExpandableGridView predefinedRoadsGrid = (ExpandableGridView)headerView.findViewById(R.id.predefined_areas_grid);
        PredefinedRoadwayAdapter predefinedRoadsAdapter = new PredefinedRoadwayAdapter(getActivity());
        predefinedRoadsGrid.setAdapter(predefinedRoadsAdapter);
        predefinedRoadsGrid.setOnItemClickListener(new OnPredefinedRoadwayClickListener(this));
        predefinedRoadsGrid.setExpanded(true);

        TextView button = (TextView)headerView.findViewById(R.id.toggle_results_btn);
        button.setOnClickListener(new OnToggleSearchResultsButtonListener());

        return m_view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Restored results go through setSearchResults like fresh ones. For example, a saved
        // collection with exactly one model calls sendResult again right away.
        if (savedInstanceState != null)
        {
            RouteStatisticsCollection collection;
            collection = savedInstanceState.getParcelable("searchResults");
            if (collection != null)
            {
                setSearchResults(collection);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (m_searchResults != null)
        {
            // The key must match the one read in onActivityCreated.
            outState.putParcelable("searchResults", m_searchResults);
        }
    }

    //
    // region Search
    //
    @Override
    public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object data)
    {
        // Fetches finish asynchronously, so results that arrive after the fragment is detached are
        // dropped instead of touching views and the activity.
        if (isAdded())
        {
            if (fetchable instanceof EventRouteStatisticsCollection)
            {
                EventRouteStatisticsCollection collection;
                collection = (EventRouteStatisticsCollection)fetchable;
                setSearchResults(collection);
            }
            else if (fetchable instanceof CameraRouteStatisticsCollection)
            {
                CameraRouteStatisticsCollection collection;
                collection = (CameraRouteStatisticsCollection)fetchable;
                setSearchResults(collection);
            }
        }
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode)
    {
        // Failures close the progress dialog and are logged. The list and the toggle button keep
        // their current state.
        closeProgressDialog();
        if (fetchable instanceof EventRouteStatisticsCollection)
        {
            CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of event route statistics collection failed. Error code is " + errorCode);
        }
        else if (fetchable instanceof CameraRouteStatisticsCollection)
        {
            CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of camera route statistics collection failed. Error code is " + errorCode);
        }
    }

    //
    // endregion
    //

    //
    // region User Actions
    //
    @Override
    protected void cancel()
    {
        // User is letting us know they are done searching for roadways. Return the cancel value
        super.cancel();
        CrcLogger.LOG_INFO(LOG_TAG, "User pressed cancel");
        BaseActivity baseActivity = (BaseActivity)getActivity();
        // SearchActivity treats any non-OK CHOOSE_ROADWAY result as a cancel and goes back to the
        // main search page.
        baseActivity.onActivityResult(SearchActivity.SearchActivityRequestCode.CHOOSE_ROADWAY.getValue(), Activity.RESULT_CANCELED, null);
    }

    /**
     * Sends RESULT_OK to the activity, which stores this Intent as its own result and finishes.
     * Called for a single search hit and, through the list listeners, for rows the user taps.
     */
    public void sendResult(int fips, @NotNull String routeDesignator)
    {
        Intent intent = new Intent();
        intent.putExtra(CHOOSE_ROADWAY_FIPS_KEY, fips);
        intent.putExtra(CHOOSE_ROADWAY_ROUTE_DESIGNATOR_KEY, routeDesignator);

        BaseActivity baseActivity = (BaseActivity)getActivity();
        baseActivity.onActivityResult(SearchActivity.SearchActivityRequestCode.CHOOSE_ROADWAY.getValue(), Activity.RESULT_OK, intent);
    }

    //
    // region Handle requests to search for roadways
    //
    private class SearchRoadwayEditorActionListener implements TextView.OnEditorActionListener
    {
        @Override
        public boolean onEditorAction(@NotNull TextView textView, int actionId, @Nullable KeyEvent keyEvent)
        {
            // Get the text box string and do the search
            CharSequence searchString = textView.getText();
            // Empty text still runs a search. It sends no searchText parameter, but
            // m_lastSearchText becomes "", so an empty result still shows the no-roads alert.
            doSearchRoadways(searchString.toString());

            //Reset the keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only while the fragment has a view whose window token can be
            // used.
            if (getView() != null)
            {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }

            textView.clearFocus();

            // Returns true for every action ID, so the editor action is always treated as handled.
            return true;
        }
    }
    private void doSearchRoadways(@Nullable String searchText)
    {
        // The progress dialog opened here is closed by setSearchResults on success or by
        // onFetchableFailure.
        showProgressDialog();
        m_lastSearchText = searchText;

        HashMap<String, String> searchParams = new HashMap<>();
        // Null or empty text leaves out the searchText parameter, so the fetch is unfiltered; the
        // toggle button relies on this with a null argument.
        if ((searchText != null) && (searchText.length() > 0))
        {
            searchParams.put("searchText", searchText);
        }

        SearchType searchType = getSearchType();
        if (searchType == SearchType.EVENTS)
        {
            MapLayerCollection mapLayerCollection = MapLayerCollection.getSharedInstance(getActivity());
            List<String> eventClassifications = mapLayerCollection.getSelectedEventClassifications();
            // Event classifications are sent only when at least one is selected. For example, two
            // selected classifications x and y become the single parameter "x,y".
            if (eventClassifications.size() > 0)
            {
                String eventClassificationString = TextUtils.join(",", eventClassifications);
                searchParams.put("eventClassifications", eventClassificationString);
            }

            EventRouteStatisticsCollection routeStatisticsCollection;
            routeStatisticsCollection = new EventRouteStatisticsCollection();
            // Each search uses a new collection with this fragment added as listener before fetch,
            // so its callback returns here.
            routeStatisticsCollection.addListener(this);
            routeStatisticsCollection.fetch(getActivity(), searchParams);
        }
        else if (searchType == SearchType.CAMERAS)
        {
            CameraRouteStatisticsCollection cameraRouteStatisticsCollection;
            cameraRouteStatisticsCollection = new CameraRouteStatisticsCollection();
            cameraRouteStatisticsCollection.addListener(this);
            cameraRouteStatisticsCollection.fetch(getActivity(), searchParams);
        }
    }
    /**
     * Which route-statistics collection a search uses, as decided by getSearchType.
     */
    public enum SearchType
    {
        EVENTS,
        CAMERAS
    }
    //
    // endregion
    //

    //
    // region Handle toggle the search results button
    //
    private class OnToggleSearchResultsButtonListener implements View.OnClickListener
    {
        @Override
        public void onClick(@NotNull View view)
        {
            // Non-empty results switch back to the unfiltered view by clearing them. Otherwise an
            // unfiltered fetch runs with null text, so no alert can follow.
            if ((m_searchResults != null) && (m_searchResults.getAllModels().size() > 0))
            {
                // Showing search results. Toggle to showing all
                setSearchResults(null);
            }
            else
            {
                // Showing all roads. Toggle to showing search results
                doSearchRoadways(null);
            }
        }
    }
    /**
     * Has three outcomes. Null or empty results give the "show all" prompt and possibly an alert,
     * exactly one result is returned at once, and two or more are listed with the "clear" prompt.
     */
    private void setSearchResults(@Nullable RouteStatisticsCollection collection)
    {
        closeProgressDialog();
        m_searchResults = collection;
        String searchText = m_lastSearchText;
        // Cleared before any branch runs, so a later result that was not started by typed text
        // cannot reuse this text in an alert.
        m_lastSearchText = null;

        ListView listView = (ListView)m_view.findViewById(R.id.search_list_view);
        Activity activity = getActivity();
        TextView button = (TextView)m_view.findViewById(R.id.toggle_results_btn);

        // We have the option of doing different things depending on how many results we get back
        // from the search
        if ((m_searchResults == null) || (m_searchResults.getAllModels().size() == 0))
        {
            // For results with no entries, show an alert and suggest they show all entries
            String text = activity.getString(R.string.search_results_show_all_prompt);
            button.setText(text);
            // An empty or null collection still gets a fresh adapter, which replaces any earlier
            // results in the list.
            listView.setAdapter(new SearchResultsListViewAdapter(getActivity(), m_searchResults));

            showNoRoadsResultsAlert(searchText);
        }
        else
        {
            List<RouteStatisticsModel> models = m_searchResults.getAllModels();
            if (models.size() == 1)
            {
                // If they get only one result, just select that route
                RouteStatisticsModel routeStatisticsModel = models.get(0);
                // With one model no list is shown: its fips and route designator go straight back
                // through sendResult.
                sendResult(routeStatisticsModel.getFips(), routeStatisticsModel.getRouteDesignator());
            }
            else
            {
                // For 2 or more results, show the results and clear prompt
                String text = activity.getString(R.string.search_results_clear_prompt);
                button.setText(text);
                listView.setAdapter(new SearchResultsListViewAdapter(getActivity(), m_searchResults));
            }
        }
    }
    private void showNoRoadsResultsAlert(@Nullable String searchText)
    {
        // No alert when no typed search led here, for example after the toggle cleared results or
        // after restoring saved state.
        if (searchText != null)
        {
            Context context = getActivity();
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            // The message is built by inserting the search text into the formatted resource
            // string.
            String message = String.format(context.getString(R.string.no_roads_search_message_format), searchText);

            alertBuilder.setTitle(context.getString(R.string.no_roads_search_title))
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.no_roads_search_button_text), null)
                        .show();
        }
    }
    @NotNull
    private SearchType getSearchType()
    {
        SearchType searchType;
        MapLayerCollection mapLayerCollection = MapLayerCollection.getSharedInstance(getActivity());

        // Cameras are searched only when the event layer is off and the camera layer is on. Every
        // other pairing, including both on or both off, searches events.
        if (!mapLayerCollection.isLayerTypeSelected(MapLayerModel.LAYER_TYPE.EVENT) &&
            mapLayerCollection.isLayerTypeSelected(MapLayerModel.LAYER_TYPE.CAMERA))
        {
            searchType = SearchType.CAMERAS;
        }
        else
        {
            searchType = SearchType.EVENTS;
        }

        return searchType;
    }

    //
    // endregion
    //

    //
    // endregion
    //
}
