package crc.carsapp.listeners;

import android.view.View;
import android.widget.AdapterView;

import crc.carsapp.models.mapLayer.MapLayerModel;

/**
 * Switches the tapped layer of the layer menu on or off. The MapLayerCollection's listeners then
 * turn off the layers it disables, redraw the menu and update the map.
 */
public class LayerMenuItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MapLayerModel mapLayer = (MapLayerModel) parent.getItemAtPosition(position);
        mapLayer.setSelected(!mapLayer.isSelected());
    }
}
