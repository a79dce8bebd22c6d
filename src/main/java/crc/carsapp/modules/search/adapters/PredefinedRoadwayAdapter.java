/*
 * Supplies a list view with predefined roadways read once from app resources when the adapter is
 * built, showing each one as a single text row holding its route designator. The list is never
 * replaced after construction, so getCount, getItem and getView all index the same entries, and
 * each row's position doubles as its item id.
 */
package crc.carsapp.modules.search.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import crc.carsapp.R;
import crc.carsapp.models.predefinedRoadways.PredefinedRoadway;
import crc.carsapp.models.predefinedRoadways.PredefinedRoadwayFactory;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An adapter class for the predefined roadways list view.
 */
public class PredefinedRoadwayAdapter extends BaseAdapter {

    @NotNull
    private Context m_context;
    @NotNull
    private List<PredefinedRoadway> m_predefinedRoadways;

    /**
     * Constructor.
     * @param context The context to which the adapter belongs.
     */
    public PredefinedRoadwayAdapter(@NotNull Context context) {
        m_context = context;
        // Read once here and kept for the adapter's lifetime, so every later lookup sees the same
        // list and the same positions.
        m_predefinedRoadways = PredefinedRoadwayFactory.getPredefinedRoadwaysFromResources(m_context);
    }

    @Override
    public int getCount() {
        return m_predefinedRoadways.size();
    }

    @Override
    public Object getItem(int position) {
        return m_predefinedRoadways.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @NotNull
    @Override
    public View getView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {

        // A recycled row is reused directly as a TextView, so the root of the row layout must be a
        // TextView for this cast to hold.
        TextView view = (TextView) convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout's root is not given layout params from the
            // list it will be placed in.
            view = (TextView) inflater.inflate(R.layout.predefined_roadway_textview, null);
        }

        PredefinedRoadway rowItem = m_predefinedRoadways.get(position);
        view.setText(rowItem.getRouteDesignator());

        return view;
    }
}
