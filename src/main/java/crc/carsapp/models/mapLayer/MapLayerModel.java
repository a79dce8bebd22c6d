/*
 * Holds one map layer's configuration, read from the attributes of a mapLayer XML tag, together
 * with its mutable availability and selection state. Making a layer unavailable also deselects it,
 * and state changes are reported to an optional listener, which MapLayerGroup sets to itself. For
 * event layers, checkAvailable builds an event-count request URL and passes it and this model to
 * CheckEventLayerAvailabilityAsyncTask.
 */
package crc.carsapp.models.mapLayer;

import android.content.Context;
import android.util.AttributeSet;

import crc.carsapp.R;
import crc.carsapp.util.tasks.CheckEventLayerAvailabilityAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * In between model for app_config parsing and processing app_config (like checking event counts)
 */

public class MapLayerModel
{
    /**
     * Attributes are matched by exact name and unknown ones are ignored; a type value outside the
     * six recognised strings leaves m_type null, as does a missing type attribute.
     */
    MapLayerModel(@NotNull AttributeSet as, @Nullable List<String> selectedIDs, @Nullable MapLayerModelListener listener)
    {
        this.m_listener = listener;

        int count = as.getAttributeCount();
        for (int i = 0; i < count; i++)
        {
            String attribute = as.getAttributeName(i);

            if ("id".equals(attribute))
            {
                this.m_id = as.getAttributeValue(i);
            }
            else if ("displayName".equals(attribute))
            {
                this.m_displayName = as.getAttributeValue(i);
            }
            else if ("type".equals(attribute))
            {
                String type = as.getAttributeValue(i);

                if ("event".equals(type))
                {
                    this.m_type = LAYER_TYPE.EVENT;
                }
                else if ("traffic".equals(type))
                {
                    this.m_type = LAYER_TYPE.TRAFFIC;
                }
                else if ("camera".equals(type))
                {
                    this.m_type = LAYER_TYPE.CAMERA;
                }
                else if ("static".equals(type))
                {
                    this.m_type = LAYER_TYPE.STATIC_CONTENT;
                }
                else if ("signs".equals(type))
                {
                    this.m_type = LAYER_TYPE.SIGNS;
                }
                else if ("rwis".equals(type))
                {
                    this.m_type = LAYER_TYPE.RWIS;
                }
            }
            else if ("eventClassification".equals(attribute))
            {
                this.m_eventClassification = as.getAttributeValue(i);
            }
            else if ("icon".equals(attribute))
            {
                // A value that is not a resource reference yields the default 0.
                this.m_iconResource = as.getAttributeResourceValue(i, 0);
            }
            else if ("alwaysAvailable".equals(attribute))
            {
                String alwaysAvailableString = as.getAttributeValue(i);
                // Only the exact lowercase string "true" counts, so "TRUE" or "yes" give false;
                // without the attribute the layer starts unavailable.
                this.m_available = "true".equals(alwaysAvailableString);
            }
            else if ("initiallySelected".equals(attribute))
            {
                String selectedString = as.getAttributeValue(i);
                this.m_selected = "true".equals(selectedString);
            }
            else if ("disablesLayers".equals(attribute))
            {
                String allDisabled = as.getAttributeValue(i);
                // Split on commas with no trimming, so "a, b" gives "a" and " b"; Arrays.asList
                // returns a fixed-size list.
                String[] splitDisabled = allDisabled.split(",");

                this.m_disableLayersIds = Arrays.asList(splitDisabled);
            }
            else if ("staticItemsURL".equals(attribute))
            {
                this.m_staticItemsURL = as.getAttributeValue(i);
            }
            else if ("unavailableFallbackId".equals(attribute))
            {
                this.m_unavailableFallbackId = as.getAttributeValue(i);
            }
        }

        // A non-empty saved selection overrides initiallySelected: with selectedIDs ["x"], a layer
        // with id "y" ends up unselected even if the XML marks it selected; a null or empty list
        // keeps the XML value.
        if (selectedIDs != null && selectedIDs.size() > 0)
        {
            this.m_selected = selectedIDs.contains(this.m_id);
        }
    }

    // extra model things

    private LAYER_TYPE m_type;
    /**
     * Empty defaults keep getId and getDisplayName non-null when the attribute is missing.
     */
    private String m_id = "";
    private String m_displayName = "";
    private String m_eventClassification;
    private int m_iconResource;
    private boolean m_available;
    private boolean m_selected;
    private MapLayerModelListener m_listener;
    private List<String> m_disableLayersIds;
    private String m_staticItemsURL;
    private String m_unavailableFallbackId;

    public boolean isAvailable()
    {
        return this.m_available;
    }

    /**
     * The availability callback fires on every call, even when the value is unchanged; deselecting
     * first means a selected layer reports its selection change before its availability change.
     */
    public void setAvailable(final boolean available)
    {
        this.m_available = available;
        if (!available)// if we're not available, make unselected.
        {
            this.setSelected(false);
        }
        if (this.m_listener != null)
        {
            this.m_listener.onMapLayerAvailabilityChanged(this);
        }
    }

    public boolean isSelected()
    {
        return this.m_selected;
    }

    public void setSelected(final boolean selected)
    {
        // No state change and no callback when the value is already the same.
        if (this.m_selected != selected)
        {
            this.m_selected = selected; // set before notify
            if (this.m_listener != null)
            {
                this.m_listener.onMapLayerSelectionChanged(this);
            }
        }
    }

    @NotNull
    public String getId()
    {
        return this.m_id;
    }

    @Nullable
    public String getEventClassification()
    {
        return this.m_eventClassification;
    }

    /**
     * Replaces the listener given to the constructor; null stops all notifications.
     */
    public void setListener(@Nullable MapLayerModelListener listener)
    {
        this.m_listener = listener;
    }


    /*
    ===============================================================================================
    MapLayerModel Interface
    ===============================================================================================
    */

    @NotNull
    public List<String> getDisableLayersIds()
    {
        // A missing disablesLayers attribute yields a new empty list instead of null.
        List<String> disableLayersIds = this.m_disableLayersIds;
        if (disableLayersIds == null)
        {
            disableLayersIds = new ArrayList<>(0);
        }
        return disableLayersIds;
    }

    @NotNull
    public String getDisplayName()
    {
        return this.m_displayName;
    }

    public int getIconResource()
    {
        return this.m_iconResource;
    }

    @NotNull
    public LAYER_TYPE getType()
    {
        return this.m_type;
    }

    @Nullable
    public String getStaticItemsURL()
    {
        return this.m_staticItemsURL;
    }

    @Nullable
    public String getUnavailableFallbackId()
    {
        return this.m_unavailableFallbackId;
    }


    /*
    ===============================================================================================
    Helpers
    ===============================================================================================
    */

    public void checkAvailable(@NotNull Context context)
    {
        // Only event layers are checked; other types keep their current availability.
        if (this.m_type == MapLayerModel.LAYER_TYPE.EVENT)
        {
            assert m_eventClassification != null;

            String maxBegin = "maxBeginDateOffset=0&eventClassifications=";
            String requestURL = context.getString(R.string.tgevents_api_base);
            // For a base string B and classification c the result is
            // B/eventCount?maxBeginDateOffset=0&eventClassifications=c, with the classification
            // appended as is.
            requestURL += "/eventCount?" + maxBegin;
            requestURL += m_eventClassification;
            // A new task is created on each call because an AsyncTask instance can execute only
            // once.
            new CheckEventLayerAvailabilityAsyncTask(this).execute(requestURL);
        }
    }

    // =============================================================================================
    //  extra model things
    // =============================================================================================

    public enum LAYER_TYPE
    {
        /**
         * Each constant matches one type attribute value in the constructor: event, traffic,
         * camera, static, signs and rwis.
         */
        EVENT, TRAFFIC, CAMERA, STATIC_CONTENT, SIGNS, RWIS
    }

    // =============================================================================================
    //  listener
    // =============================================================================================
    public interface MapLayerModelListener
    {
        /**
         * Called after every setAvailable call, whether or not the value changed.
         */
        void onMapLayerAvailabilityChanged(@NotNull MapLayerModel model);

        /**
         * Called only when the selection actually flips, after the new value is stored.
         */
        void onMapLayerSelectionChanged(@NotNull MapLayerModel model);
    }

}
