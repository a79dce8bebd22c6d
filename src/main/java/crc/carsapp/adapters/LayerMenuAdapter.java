package crc.carsapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import crc.carsapp.R;
import crc.carsapp.collections.MapLayerCollection;
import crc.carsapp.models.mapLayer.MapLayerGroup;
import crc.carsapp.models.mapLayer.MapLayerModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * An adapter to display the contents of the menu.
 *
 */
public class LayerMenuAdapter extends BaseAdapter
    implements MapLayerCollection.MapLayerCollectionListener, StickyListHeadersAdapter {
    
    private static final String LOG_TAG = "LayerMenuAdapter";
    
    @NotNull
    private final MapLayerCollection m_mapLayerCollection;
    
    /**
     * Class constructor.
     * 
     * @param context The context for which creation is occuring.
     */
    public LayerMenuAdapter(@NotNull Context context) {
        m_mapLayerCollection = MapLayerCollection.getSharedInstance(context);
        // Registering here means any change in the shared collection redraws the whole list
        // through notifyDataSetChanged.
        m_mapLayerCollection.addModelChangeListener(this);
    }
    
    @Override
    public int getCount() {
        return m_mapLayerCollection.getMapLayerCount();
    }

    @Override
    public Object getItem(int i) {
        return m_mapLayerCollection.getMapLayerAtFlatIndex(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are the flat positions, so the same layer gets a different id once rows shift.
        return i;
    }

    /**
     * Render the view for an individual item.
     * 
     * @param position The position within the adapter list.
     * @param convertView The view to be updated.
     * @param parent The parent.
     * @return The updated view.
     */
    @Override
    @NotNull
    public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent) {
        MapLayerModel mapLayer = (MapLayerModel) getItem(position);
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If there is no view to reuse, inflate a new one.
        if (convertView == null) {
            // With no parent passed, the row gets no layout params from its root element.
            convertView = inflater.inflate(R.layout.menu_list_item, null);
        }

        // Display the name
        TextView cellTextView = (TextView)convertView.findViewById(R.id.menu_item_textview);
        cellTextView.setText(mapLayer.getDisplayName());
        
        ImageView imageView = (ImageView) convertView.findViewById(R.id.menu_item_image);
        // An icon resource of 0 marks a layer without an icon.
        int iconResource = mapLayer.getIconResource();
        
        // Display the icon (if there is one)
        if (iconResource != 0) {
            imageView.setImageResource(mapLayer.getIconResource());     
            imageView.setVisibility(View.VISIBLE);
            Object originalPaddingLeft = cellTextView.getTag(R.id.menu_item_textview);
            if (originalPaddingLeft != null) {
                cellTextView.setPadding((Integer) originalPaddingLeft,
                                        cellTextView.getPaddingTop(),
                                        cellTextView.getPaddingRight(),
                                        cellTextView.getPaddingBottom());
            }
        }
        else {
            // If there's no image, then we hide the image view and shorten the padding on the
            // text slightly to make it line up nicer.
            imageView.setVisibility(View.GONE);
            if (cellTextView.getTag(R.id.menu_item_textview) == null) {
                cellTextView.setTag(R.id.menu_item_textview, cellTextView.getPaddingLeft());
            }
            // The 10 is in raw pixels, not density-independent units.
            cellTextView.setPadding(10, 
                                    cellTextView.getPaddingTop(), 
                                    cellTextView.getPaddingRight(), 
                                    cellTextView.getPaddingBottom());
        }
        
        ImageView selectedIndicatorImageView = (ImageView)convertView.findViewById(R.id.selected_indicator);
        // Both branches set the background and the indicator, so a recycled row never keeps the
        // previous row's selection look.
        if (mapLayer.isSelected()) {
            // If it is selected, we highlight the background and show the selected variant of the selection indicator
            convertView.setBackgroundResource(R.color.layer_menu_item_selected);
            selectedIndicatorImageView.setImageResource(R.drawable.layer_menu_item_selected);
        }
        else {
            // If it is not selected, we use the plain background and display the unselected variant of
            // the selection indicator
            convertView.setBackgroundResource(R.color.darkGray_with_transparency);
            selectedIndicatorImageView.setImageResource(R.drawable.layer_menu_item_unselected);
        }
            
        return convertView;
    }

    @Override
    public void onMapLayerCollectionModelChange(@NotNull MapLayerCollection modelCollection, @NotNull MapLayerModel changedItem) {
        notifyDataSetChanged();
    }

    @Override
    @NotNull
    public View getHeaderView(int headerPosition, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        
        // Figure out which group we're working with
        int groupPosition = m_mapLayerCollection.getGroupIndexForLayerAtFlatIndex(headerPosition);
        // The group index from the flat row position also indexes getLayerGroups().
        MapLayerGroup mapLayerGroup = m_mapLayerCollection.getLayerGroups().get(groupPosition);
        String mapLayerSectionTitle = mapLayerGroup.getTitle();
        
        // If there isn't a section title or the group has fewer than two layers, then don't
        // render a titled header.
        if (mapLayerSectionTitle == null || mapLayerSectionTitle.length() == 0 || mapLayerGroup.getAvailableLayers().size() < 2) {
            // headerPosition is a row position. Only the header over row 0 collapses to zero
            // height; later untitled groups get a thin spacer so groups stay visibly separated.
            if (headerPosition == 0)  {
                return getEmptyHeader(context);
            }
            else {
                return getSpacerHeader(context);
            }
        }
        
        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so a new header is inflated on every call. Passing the parent
        // without attaching applies the root's layout params.
        convertView = inflator.inflate(R.layout.layer_menu_section_header, parent, false);     
        // The section header layout's root must be a TextView for this cast to hold.
        TextView sectionHeaderTextView = (TextView)convertView;   
        
        sectionHeaderTextView.setText(mapLayerSectionTitle);
        return convertView;
    }

    /**
     * Every row in one group returns the same id, which is what lets the list show one header over
     * the whole group.
     */
    @Override
    public long getHeaderId(int headerPosition) {
        // The header's ID is the group index
        return m_mapLayerCollection.getGroupIndexForLayerAtFlatIndex(headerPosition);
    }

    /**
     * Gets an empty, zero-height header.
     * 
     * @param context The layer context.
     * @return A spacer view.
     */
    private View getEmptyHeader(@NotNull Context context) {
        View emptyView = new View(context);
        // Zero height gives the first group a header view without leaving a gap at the top.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                         0);
        emptyView.setLayoutParams(layoutParams);
        return emptyView;
    }
    
    /**
     * Gets a thin white spacer header.
     * 
     * @param context The layer context.
     * @return A spacer view.
     */
    private View getSpacerHeader(@NotNull Context context) {
        View emptyView = new View(context);
        
        // The spacer height is the scaled density taken from the display metrics, rounded to whole pixels.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // For example, a scaled density of 1.5 rounds to a 2-pixel line, and 0.75 rounds to 1.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                         Math.round(scaledDensity));
        emptyView.setLayoutParams(layoutParams);
        emptyView.setBackgroundColor(Color.WHITE);
        return emptyView;
    }

}
