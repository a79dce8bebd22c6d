/*
 * Handles a tap on a place prediction row. It first hides the soft keyboard for the search
 * fragment's window, then looks up the tapped prediction through the adapter and reads its place
 * id and description.
 */
package crc.carsapp.modules.search.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import crc.carsapp.models.googlePlaces.GooglePlacePredictionResult;
import crc.carsapp.modules.search.SearchFragment;
import crc.carsapp.modules.search.adapters.ZoomToPlaceSearchResultsAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for when an autocomplete result item has been clicked.
 */
public class OnSearchByPlaceItemClickListener implements AdapterView.OnItemClickListener {

    @NotNull
    private SearchFragment m_searchFragment;

    /**
     * Constructor.
     * @param searchFragment The search fragment which should listen.
     */
    public OnSearchByPlaceItemClickListener(@NotNull SearchFragment searchFragment) {
        m_searchFragment = searchFragment;
    }

    @Override
    public void onItemClick(@NotNull AdapterView<?> parent, @NotNull View view, int position, long id) {

        InputMethodManager imm = (InputMethodManager) m_searchFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the fragment's view, so the keyboard is hidden only while
        // that view exists.
        if (m_searchFragment.getView() != null) {
            imm.hideSoftInputFromWindow(m_searchFragment.getView().getWindowToken(), 0);
        }

        // Uses getPredictionAtIndex rather than getItem because this adapter's getItem returns
        // only the description text, not the prediction.
        ZoomToPlaceSearchResultsAdapter adapter = (ZoomToPlaceSearchResultsAdapter) parent.getAdapter();
        GooglePlacePredictionResult predictionResult = adapter.getPredictionAtIndex(position);
        String placeId = predictionResult.getPlaceId();
        String placeDescription = predictionResult.getDescription();
    }
}
