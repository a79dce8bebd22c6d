/*
 * Shows one icon for each selected layer in the shared MapLayerCollection. The fragment registers
 * as a change listener in onCreate and unregisters in onDestroy. It rebuilds the icons on every
 * resume and on every collection change.
 */
package crc.carsapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import crc.carsapp.R;
import crc.carsapp.collections.MapLayerCollection;
import crc.carsapp.models.mapLayer.MapLayerModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SelectedLayersIconsFragment extends Fragment implements MapLayerCollection.MapLayerCollectionListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retained, so the registration below lasts as long as the instance, until onDestroy.
        setRetainInstance(true);

        MapLayerCollection mapLayerCollection = MapLayerCollection.getSharedInstance(getActivity());
        mapLayerCollection.addModelChangeListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters from the same shared instance used in onCreate, so the collection stops
        // notifying this fragment.
        MapLayerCollection.getSharedInstance(getActivity()).removeModelChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.selected_layer_icons_fragment, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        reloadView();
    }

    @Override
    public void onMapLayerCollectionModelChange(@NotNull MapLayerCollection mapLayerCollection, @NotNull MapLayerModel mapLayerModel)
    {
        reloadView();
    }

    /**
     * Returns early when there is no view, for example when a change arrives while the retained
     * fragment's view is destroyed. Otherwise it clears the container and inflates one fresh
     * ImageView for each layer, in getSelectedLayers order. An empty list leaves the container
     * empty.
     */
    public void reloadView()
    {
        View v = getView();
        if (v == null)
        {
            return;
        }

        Context context = v.getContext();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout iconContainer = (LinearLayout) v.findViewById(R.id.selected_layers_icons_container);

        // Clearing first stops repeated reloads from stacking duplicate icons.
        iconContainer.removeAllViews();

        // One wrap_content params object is shared by every icon and replaces the params from
        // inflation.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        MapLayerCollection mapLayerCollection = MapLayerCollection.getSharedInstance(context);
        List<MapLayerModel> selectedLayers = mapLayerCollection.getSelectedLayers();
        for (MapLayerModel layer : selectedLayers)
        {
            int iconResource = layer.getIconResource();

            // The container is passed only to resolve layout params; with attachToRoot false,
            // addView below attaches the icon.
            ImageView imageView = (ImageView)inflater.inflate(R.layout.selected_layer_icon, iconContainer, false);

            imageView.setImageResource(iconResource);
            iconContainer.addView(imageView, layoutParams);
        }
    }
}
