package crc.carsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import crc.carsapp.R;
import crc.carsapp.models.mapLegend.MapLegendGroup;
import crc.carsapp.models.mapLegend.MapLegendItem;
import crc.carsapp.models.mapLegend.MapLegendManager;
import crc.carsapp.views.LegendScrollView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A custom adapter for rendering legend data.
 * 
 */
public class MapLegendAdapter implements LegendScrollView.LegendAdapter, MapLegendManager.LegendManagerListener {

    @NotNull
    private LegendScrollView m_legendScrollView;
    
    @NotNull 
    private MapLegendManager m_mapLegendManager;
    
    /**
     * Class constructor.
     * 
     * @param legendScrollView The legend scroll view.
     */
    public MapLegendAdapter(@NotNull LegendScrollView legendScrollView) {
        m_legendScrollView = legendScrollView;
        // Each adapter owns its own manager, built from the scroll view's context.
        m_mapLegendManager = new MapLegendManager(legendScrollView.getContext());
        // Changes in the displayed groups come back through onLegendManagerChangeDisplayedGroups.
        m_mapLegendManager.setLegendManagerListener(this);
    }
    
    @Override
    public int getCount() {
        Context context = m_legendScrollView.getContext();
        
        // Fetch the number of groups and if there are none, we render the "no content" view.
        List<MapLegendGroup> groups = m_mapLegendManager.getDisplayedMapLegendGroups(context);
        int count = groups.size();
        if (count == 0) {
            // With no groups, the "no content" view counts as one page, so the scroll view still
            // has something to show.
            count = 1;
        }
        return count;
    }

    @Override
    public View getView(int index) {
        LayoutInflater inflater = (LayoutInflater)m_legendScrollView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The group layout is inflated even in "no content" mode, where it is replaced below.
        // removeAllViews clears any children the layout declares, so only the items added here
        // appear.
        View parentView = inflater.inflate(R.layout.legend_group, null, false);
        LinearLayout linearLayout = (LinearLayout) parentView.findViewById(R.id.legend_group_items);
        linearLayout.removeAllViews();
        
        // Get the legend group and figure out what we're going to display
        MapLegendGroup legendGroup = getItem(index);
        
        // If there isn't a group, then we're in "no content" mode, so we render an alternate
        // view
        if (legendGroup == null) {
            parentView = inflater.inflate(R.layout.legend_no_content, null, false);    
        }
        else {
            // Otherwise, build up the standard legend view
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            for (MapLegendItem legendItem : legendGroup.getItems()) {
                View legendItemView = inflater.inflate(R.layout.legend_item, null, false);
                ImageView imageView = (ImageView)legendItemView.findViewById(R.id.legend_item_image);
                imageView.setImageResource(legendItem.getImageResource());
                
                TextView textView = (TextView)legendItemView.findViewById(R.id.legend_item_textview);
                textView.setText(legendItem.getText());
                linearLayout.addView(legendItemView, layoutParams);
            }
            
            // Add a section divider after every group except the last one.
            if (index < (getCount() - 1)) {
                LinearLayout legendSectionDivider = (LinearLayout)inflater.inflate(R.layout.legend_section_divider, null, false);
                linearLayout.addView(legendSectionDivider, layoutParams);
            }
        }
        return parentView;
    }

    /**
     * Gets a legend group at a position.
     * 
     * @param position The position to fetch.
     * @return The legend group or null if nothing should be displayed.
     */
    private MapLegendGroup getItem(int position) {
        Context context = m_legendScrollView.getContext();
        List<MapLegendGroup> groups = m_mapLegendManager.getDisplayedMapLegendGroups(context);
        // The list is fetched anew on each call. With no groups, any position gives null.
        // Otherwise position must be below the group count.
        return (groups.size() == 0) ? null : groups.get(position);
    }

    @Override
    public void onLegendManagerChangeDisplayedGroups(@NotNull MapLegendManager legendManager) {
        // Rebuilds every child view of the legend.
        m_legendScrollView.reloadChildren();
    }

}
