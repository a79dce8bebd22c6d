package crc.carsapp.modules.search.listeners;

import android.view.View;
import android.widget.AdapterView;

import crc.carsapp.models.predefinedRoadways.PredefinedRoadway;
import crc.carsapp.modules.search.ChooseRoadwayFragment;
import crc.carsapp.modules.search.adapters.PredefinedRoadwayAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for when an item in the predefined roadway list view has been clicked
 */
public class OnPredefinedRoadwayClickListener implements AdapterView.OnItemClickListener {

    @NotNull
    private ChooseRoadwayFragment m_searchFragment;

    /**
     * Constructor.
     *
     * @param searchFragment The search fragment which is listening for the click.
     */
    public OnPredefinedRoadwayClickListener(@NotNull ChooseRoadwayFragment searchFragment) {
        m_searchFragment = searchFragment;
    }

    @Override
    public void onItemClick(@NotNull AdapterView<?> parent, @NotNull View view, int position, long id) {
        // This listener must be attached only to a list backed by PredefinedRoadwayAdapter.
        // Otherwise the cast fails.
        PredefinedRoadwayAdapter adapter = (PredefinedRoadwayAdapter) parent.getAdapter();
        PredefinedRoadway predefinedRoadway = (PredefinedRoadway) adapter.getItem(position);
        // The fragment receives the roadway's getFips value together with its route designator.
        m_searchFragment.sendResult(predefinedRoadway.getFips(), predefinedRoadway.getRouteDesignator());
    }
}
