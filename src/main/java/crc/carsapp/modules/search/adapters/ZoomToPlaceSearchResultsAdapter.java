/*
 * Lists place prediction results held in a fetchable collection, showing each prediction's
 * description as a text row. The constructor registers the adapter as a listener on the
 * collection. Each fetch update then calls notifyDataSetChanged, so the list redraws from the
 * collection's current models, while a failed fetch is only logged. The adapter also implements
 * Filterable and hands out a single Filter that is built the first time it is asked for.
 */
package crc.carsapp.modules.search.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.carsapp.R;
import crc.carsapp.collections.GooglePlacesSearchResultsCollection;
import crc.carsapp.models.googlePlaces.GooglePlacePredictionResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * List adapter for a collection of Google place search results. These are returned from Google's
 * PlacePrediction API.
 */
public class ZoomToPlaceSearchResultsAdapter extends BaseAdapter implements Fetchable.FetchableListener, Filterable {

    private static final String LOG_TAG = "ZoomToPlaceSearchResultsAdapter";

    private @Nullable Filter m_filter;
    @NotNull
    private Context m_context;
    @NotNull
    private GooglePlacesSearchResultsCollection m_searchResultsCollection;

    public ZoomToPlaceSearchResultsAdapter(@NotNull Context context,
                                           @NotNull GooglePlacesSearchResultsCollection searchResultsCollection) {
        m_context = context;
        m_searchResultsCollection = searchResultsCollection;
        // Registering here ties the adapter to the collection's updates; nothing in this class
        // removes the listener afterwards.
        m_searchResultsCollection.addListener(this);
    }

    /**
     * Returns prediction at given index, assuming such a prediction exists in the collection.
     * @param index The index at which we retrieve the object.
     * @return The prediction at index in this adapter's collection.
     */
    public GooglePlacePredictionResult getPredictionAtIndex(int index) {
        // Casts each model to a prediction result, so the collection must hold only that type, and
        // an index outside the list throws from the list's get.
        return (GooglePlacePredictionResult) m_searchResultsCollection.getAllModels().get(index);
    }

    @Override
    public int getCount() {
        return m_searchResultsCollection.getAllModels().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the description text rather than the prediction itself, so callers that need
        // other fields such as the place id use getPredictionAtIndex.
        GooglePlacePredictionResult result = (GooglePlacePredictionResult) m_searchResultsCollection.getAllModels().get(position);
        return result.getDescription();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart and click handling has to rely on
        // the position.
        return 0;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.place_search_list_item, null);
        }

        GooglePlacePredictionResult rowItem = getPredictionAtIndex(position);
        // The whole inflated row is cast to a TextView, so the root of the item layout must be a
        // TextView.
        TextView view = (TextView) convertView;
        view.setText(rowItem.getDescription());

        return convertView;
    }

    @Override
    public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object details) {
        // Any update, whatever its details, refreshes the whole list.
        notifyDataSetChanged();
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode) {
        // After a failure the list keeps showing its previous results; only the error code is
        // recorded.
        CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of google search results collection failed. Error code is " + errorCode);
    }

    @NotNull
    @Override
    public Filter getFilter() {
        // Built on the first request and reused for every later call.
        if (m_filter == null) {
            m_filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    return null;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                }
            };
        }
        return m_filter;
    }
}
