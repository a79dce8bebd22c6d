package crc.carsapp.collections;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.models.mapLayer.MapLayerGroup;
import crc.carsapp.models.mapLayer.MapLayerModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Gets all Map Layers, and handles determining which of them are available and selected.
 */
public class MapLayerCollection implements MapLayerGroup.MapLayerGroupListener {
  /********************************************/
  // Constants
  /********************************************/
  private static final String LOG_TAG = "MapLayerCollection";

  /**
   * The preferences file and key below are read on construction and written by saveToPreferences,
   * so renaming either one drops every user's saved selection.
   */
  private static final String MAP_LAYER_COLLECTION_PREFERENCES_FILENAME = "MapLayerCollectionPrefs";

  private static final String SHARED_PREFERENCES_SELECTED_IDS_KEY = "selectedIds";

  /**
   * Layer ids must not contain this delimiter, or a saved id is split into several ids when it is
   * read back.
   */
  private static final String SHARED_PREFERENCES_SELECTED_IDS_DELIMITER = ",";

  /********************************************/
  // Members
  /********************************************/
  private static MapLayerCollection SHARED_INSTANCE;

  /**
   * Collection of all map layers.
   */
  @NotNull
  private ArrayList<MapLayerModel> m_mapLayers;

  /**
   * Collection of map layer groups
   */
  @NotNull
  private ArrayList<MapLayerGroup> m_layerGroups;

  /**
   * The currently selected map layers.
   */
  @Nullable
  private ArrayList<MapLayerModel> m_selectedLayers;

  /**
   * Number of times for the model to make request to check whether layers are available.
   */
  private int m_checkAvailableCount;

  /**
   * Number of times for the model to return from a request to check whether layers are available.
   */
  private int m_checkAvailableReturnCount;

  /**
   * Listener for when layers finish being checked for availability.
   */
  @Nullable
  private OnLayerAvailabilityReturnedListener m_layerAvailabilityListener;

  /**
   * The listeners for changes to models.
   */
  @NotNull
  private Collection<MapLayerCollectionListener> m_modelChangeListeners;

  /********************************************/
  // Constructors
  /********************************************/

  /**
   * Get the layer IDs that were saved as selected
   *
   * @return A list of saved selected map layer IDs, null if none have been saved
   */
  @Nullable
  private static List<String> getSavedSelectedLayerIds(@NotNull Context context) {
    final SharedPreferences sharedPreferences = context.getSharedPreferences(MAP_LAYER_COLLECTION_PREFERENCES_FILENAME,
            Context.MODE_PRIVATE);
    final String selectedIdsString = sharedPreferences.getString(SHARED_PREFERENCES_SELECTED_IDS_KEY, null);
    // This is null only if no save has ever happened. A save with nothing selected stores an empty
    // string, which splits to a one-element list, so it still counts as saved.
    return selectedIdsString != null ? Arrays.asList(selectedIdsString.split(
            SHARED_PREFERENCES_SELECTED_IDS_DELIMITER)) : null;
  }

  public MapLayerCollection(@NotNull Context context) {
    /* Initialize the layer members */
    m_modelChangeListeners = new HashSet<>();

    // Read before parsing so each group can use the saved ids while it builds its layers.
    final List<String> selectedLayerIds = getSavedSelectedLayerIds(context);

    // Malformed or unreadable layer XML is rethrown as a RuntimeException, so construction never
    // yields a partly built collection.
    final XmlResourceParser layerParse = context.getResources().getXml(R.xml.map_layers);
    m_mapLayers = new ArrayList<>();
    m_layerGroups = new ArrayList<>();
    try {
      int eventType = layerParse.next();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG && "mapLayerGroup".equals(layerParse.getName())) {
          // The collection registers itself as the group's listener, so selection and availability
          // changes in any layer are routed back to the handlers below.
          final MapLayerGroup mapLayerGroup = new MapLayerGroup(layerParse, selectedLayerIds, this);

          // m_mapLayers keeps every layer in document order, whether or not it is available. The
          // flat-index methods count available layers only.
          m_mapLayers.addAll(mapLayerGroup.getLayers());
          m_layerGroups.add(mapLayerGroup);
        }
        eventType = layerParse.next();
      }
    } catch (XmlPullParserException e) {
      CrcLogger.LOG_ERROR(LOG_TAG, "Error parsing map layer XML" + e);
      throw new RuntimeException("Error parsing layer XML", e);
    } catch (IOException e) {
      CrcLogger.LOG_ERROR(LOG_TAG, "Error reading map layer XML" + e);
      throw new RuntimeException("Error reading layer XML", e);
    } finally {
      layerParse.close();
    }
  }

  /********************************************/
  // Singleton methods
  /********************************************/

  /**
   * Returns the shared instance of MapLayerCollection.
   */
  public synchronized static MapLayerCollection getSharedInstance(@NotNull Context context) {
    // The context is used only on the first call. Later calls return the existing instance
    // whatever context they pass.
    if (SHARED_INSTANCE == null) {
      SHARED_INSTANCE = new MapLayerCollection(context);
    }

    return SHARED_INSTANCE;
  }

  /**
   * Destroys shared instance of the MapLayerCollection.
   */
  public synchronized static void cleanupSharedInstance() {
    if (SHARED_INSTANCE != null) {
      // Clearing the listeners means anything still holding the old instance no longer notifies
      // the old listeners.
      SHARED_INSTANCE.m_modelChangeListeners.clear();
      SHARED_INSTANCE = null;
    }
  }

  /********************************************/
  // Public Methods
  /********************************************/

  /**
   * Adds a listener that will be notified when a map layer model changes.
   */
  public void addModelChangeListener(@NotNull MapLayerCollectionListener listener) {
    m_modelChangeListeners.add(listener);
  }

  /**
   * Removes a listener from receiving onModelChange calls.
   */
  public void removeModelChangeListener(@NotNull MapLayerCollectionListener listener) {
    m_modelChangeListeners.remove(listener);
  }

  /**
   * Cleans up the layer availability listener. Use this in situations where it is possible that
   * the API might return after the activity is paused, such as when a dialog is displayed.
   */
  public void removeLayerAvailabilityListener() {
    m_layerAvailabilityListener = null;
  }

  /**
   * Get the map layer at a flattened index that represents this collection of groups as single array.
   *
   * @param flatIndex The flat index to find the map layer at.
   * @return the map layer for the given index
   */
  @NotNull
  public MapLayerModel getMapLayerAtFlatIndex(int flatIndex) {
    // The flat index counts only available layers, group after group. With groups holding 3 and 2
    // available layers, index 4 gives the second group's layer at index 1. Valid indexes run from
    // 0 up to getMapLayerCount() - 1.
    int layerIndex = flatIndex;
    for (MapLayerGroup group : m_layerGroups) {
      final List<MapLayerModel> layers = group.getAvailableLayers();
      final int layerCount = layers.size();
      if (layerCount > layerIndex) {
        return layers.get(layerIndex);
      } else {
        layerIndex -= layerCount;
      }
    }

    throw new IndexOutOfBoundsException();
  }

  /**
   * Get the map layer group index containing the layer with a flattened index that represents this collection of groups
   * as single array.
   *
   * @param flatIndex The flat index to find the map layer at.
   * @return the index of the group containing the map layer for the given index
   */
  public int getGroupIndexForLayerAtFlatIndex(int flatIndex) {
    // This walk must stay in step with getMapLayerAtFlatIndex. With groups of 3 and 2 available
    // layers, index 4 returns group index 1.
    int layerIndex = flatIndex;
    for (int groupIndex = 0; groupIndex < m_layerGroups.size(); groupIndex++) {
      final MapLayerGroup group = m_layerGroups.get(groupIndex);
      final List<MapLayerModel> layers = group.getAvailableLayers();
      final int layerCount = layers.size();
      if (layerCount > layerIndex) {

        return groupIndex;
      } else {
        layerIndex -= layerCount;
      }
    }

    throw new IndexOutOfBoundsException();
  }

  /**
   * Return the total number of available map layers.
   *
   * @return the number of available map layers.
   */
  public int getMapLayerCount() {
    int count = 0;
    for (MapLayerGroup group : m_layerGroups) {
      final List<MapLayerModel> layers = group.getAvailableLayers();
      final int layerCount = layers.size();
      count += layerCount;
    }
    return count;
  }

  /**
   * Get the map layer groups.
   *
   * @return The map layer groups.
   */
  @NotNull
  public List<MapLayerGroup> getLayerGroups() {
    return m_layerGroups;
  }

  /**
   * @return The currently selected map layers.
   */
  @NotNull
  public List<MapLayerModel> getSelectedLayers() {
    // The list is built lazily and rebuilt after any selection or availability change clears it.
    // It holds selected layers whether or not they are available, and callers get the cached list
    // itself.
    if (m_selectedLayers == null) {
      m_selectedLayers = new ArrayList<>(m_mapLayers.size());
      for (MapLayerModel mapLayerModel : m_mapLayers) {
        if (mapLayerModel.isSelected()) {
          m_selectedLayers.add(mapLayerModel);
        }
      }

    }
    return m_selectedLayers;
  }

  /**
   * Get the event types for the selected event layers.
   */
  @NotNull
  public ArrayList<String> getSelectedEventClassifications() {
    final List<MapLayerModel> selectedLayers = getSelectedLayers();
    final int selectedLayersLength = selectedLayers.size();
    final ArrayList<String> eventClassifications = new ArrayList<>(selectedLayersLength);
    for (MapLayerModel selectedLayer : selectedLayers) {
      if (selectedLayer.getType() == MapLayerModel.LAYER_TYPE.EVENT) {
        final String eventType = selectedLayer.getEventClassification();
        if (eventType != null) {
          eventClassifications.add(eventType);
        } else {
          // This should never happen
          CrcLogger.LOG_ERROR(LOG_TAG, "An event layer must have an event classification");
        }
      }
    }

    return eventClassifications;
  }

  /**
   * Return the layers of the given type.
   *
   * @param layerType         The layer type to return.
   * @param onlyAvailable Whether to only return layers that are available.
   * @return The layers of the given type.
   */
  @NotNull
  public List<MapLayerModel> getLayersByType(MapLayerModel.LAYER_TYPE layerType, boolean onlyAvailable) {
    final ArrayList<MapLayerModel> mapLayerModels = new ArrayList<>(m_mapLayers.size());
    for (MapLayerModel mapLayerModel : m_mapLayers) {
      if (mapLayerModel.getType() == layerType && (!onlyAvailable || mapLayerModel.isAvailable())) {
        mapLayerModels.add(mapLayerModel);
      }
    }
    return mapLayerModels;
  }

  /**
   * Determine if a layer of the given type is currently selected.
   *
   * @param layerType The layer type to check.
   * @return whether the given layer type is selected or not.
   */
  public boolean isLayerTypeSelected(MapLayerModel.LAYER_TYPE layerType) {
    boolean retVal = false;
    for (MapLayerModel mapLayerModel : getSelectedLayers()) {
      if (mapLayerModel.getType() == layerType) {
        retVal = true;
        break;
      }
    }

    return retVal;
  }

  @Override
  public void onMapLayerAvailabilityChanged(@NotNull MapLayerModel mapLayerModel) {
    // Availability affects the flat-index views and listeners, so the selection cache is cleared
    // before anyone is notified.
    m_selectedLayers = null;
    // There is a chance availability checks can come back asynchronously in a different order than
    // they were requested, so using a return counter to track how many requests have finished instead of individually
    // mapping to each request
    // Send the event once
    // Null out the listener to make sure multiple events are not received
    if (++m_checkAvailableReturnCount == m_checkAvailableCount && m_layerAvailabilityListener != null) {
      m_layerAvailabilityListener.onMapLayerCollectionAvailabilityReturned(this);
      m_layerAvailabilityListener = null;
    }

    notifyModelChangeListeners(mapLayerModel);
  }

  @Override
  public void onMapLayerSelectionChanged(@NotNull MapLayerModel mapLayerModel) {
    m_selectedLayers = null;
    // Disabling applies only when a layer becomes selected. Deselecting a layer never reselects
    // the layers it had turned off.
    if (mapLayerModel.isSelected()) {
      // For any other layers that are selected, turn them off if the selected layer disables it
      for (MapLayerModel otherMapLayerModel : m_mapLayers) {
        if (mapLayerModel.getDisableLayersIds().contains(otherMapLayerModel.getId())) {
          otherMapLayerModel.setSelected(false);
        }
      }
    }

    notifyModelChangeListeners(mapLayerModel);
  }

  /**
   * Determines whether the model is currently checking for layer availability.
   *
   * @return Whether the model is checking for layer availability currently.
   */
  public boolean isCheckingLayerAvailability() {
    // This is true while some requests of the current round have not returned yet.
    return m_checkAvailableCount > m_checkAvailableReturnCount;
  }

  /**
   * Saves the selected map layers to preferences so they can be restored on startup
   *
   * @param context The context to save selected layers of
   */
  public void saveToPreferences(@NotNull Context context) {
    final SharedPreferences layersPreferences = context.getSharedPreferences(MAP_LAYER_COLLECTION_PREFERENCES_FILENAME,
            Context.MODE_PRIVATE);
    final SharedPreferences.Editor layersPreferencesEditor = layersPreferences.edit();
    final List<MapLayerModel> selectedMapLayers = getSelectedLayers();
    final ArrayList<String> selectedMapLayersIds = new ArrayList<>(selectedMapLayers.size());
    for (MapLayerModel selectedMapLayer : selectedMapLayers) {
      selectedMapLayersIds.add(selectedMapLayer.getId());
    }

    // With no layers selected this joins to an empty string. That still counts as a save, so
    // fallback layers are not selected on the next start.
    final String selectedIdsString = TextUtils.join(SHARED_PREFERENCES_SELECTED_IDS_DELIMITER, selectedMapLayersIds);

    // apply() writes to disk in the background. The in-memory preferences are updated at once.
    layersPreferencesEditor.putString(SHARED_PREFERENCES_SELECTED_IDS_KEY, selectedIdsString).apply();
  }

  public void checkLayerAvailability(@NotNull Context context,
                                     @Nullable OnLayerAvailabilityReturnedListener layerAvailabilityReturnedListener) {
    // A new round starts only when the previous round is complete. While requests are outstanding
    // the call is ignored, including the listener passed with it.
    if (m_checkAvailableCount == m_checkAvailableReturnCount) {
      m_layerAvailabilityListener = layerAvailabilityReturnedListener;
      m_checkAvailableCount = 0;
      m_checkAvailableReturnCount = 0;
      final XmlResourceParser layerParse = context.getResources().getXml(R.xml.map_layers);
      try {
        int eventType = layerParse.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
          if (eventType == XmlPullParser.START_TAG && "mapLayer".equals(layerParse.getName())) {
            String id = null;
            // A layer with no alwaysAvailable attribute counts as always available. Any value
            // other than exactly "true" makes it checked.
            boolean alwaysAvailable = true;
            final int attributeCount = layerParse.getAttributeCount();
            for (int i = 0; i < attributeCount; ++i) {
              final String attributeName = layerParse.getAttributeName(i);
              if ("id".equals(attributeName)) {
                id = layerParse.getAttributeValue(i);
              }
              if ("alwaysAvailable".equals(attributeName)) {
                alwaysAvailable = "true".equals(layerParse.getAttributeValue(i));
              }
            }

            // Layers without an id are never checked. Only the first model with a matching id is
            // counted and checked.
            if (!alwaysAvailable && null != id) {
              for (MapLayerModel mapLayerModel : m_mapLayers) {
                if (id.equals(mapLayerModel.getId())) {
                  // The count goes up before the check starts, so the return counter is compared
                  // against every request issued so far.
                  ++m_checkAvailableCount;
                  mapLayerModel.checkAvailable(context);
                  break;
                }
              }
            }
          }

          eventType = layerParse.next();
        }
      } catch (XmlPullParserException e) {
        CrcLogger.LOG_ERROR(LOG_TAG, "Error parsing map layer XML" + e);
        throw new RuntimeException("Error parsing layer XML", e);
      } catch (IOException e) {
        CrcLogger.LOG_ERROR(LOG_TAG, "Error reading map layer XML" + e);
        throw new RuntimeException("Error reading layer XML", e);
      } finally {
        layerParse.close();
      }

      // If no layer needed a check, the listener is dropped without ever being called.
      if (m_checkAvailableCount == 0) {
        m_layerAvailabilityListener = null;
      }
    }
  }

  public void selectFallbackLayers(@NotNull Context context) {
    // Select fallback layers for any default layers that are not available if a save has not occurred
    // (The key in the shared preferences won't be defined until the first save)
    final List<String> selectedLayerIds = getSavedSelectedLayerIds(context);
    // Fallbacks apply only when nothing has ever been saved.
    boolean hasSavedLayers = selectedLayerIds != null && selectedLayerIds.size() > 0;
    if (!hasSavedLayers) {
      for (MapLayerModel mapLayerModel : m_mapLayers) {
        if (!mapLayerModel.isAvailable()) {
          selectFallbackLayer(mapLayerModel);
        }
      }
    }
  }

  /********************************************/
  // Private Methods
  /********************************************/
  private void selectFallbackLayer(@NotNull MapLayerModel layerModel) {
    final String fallbackId = layerModel.getUnavailableFallbackId();
    // A null or empty fallback id is ignored. Only the first layer with that id is selected.
    if (fallbackId != null && fallbackId.length() > 0) {
      for (MapLayerModel otherModel : m_mapLayers) {
        if (fallbackId.equals(otherModel.getId())) {
          otherModel.setSelected(true);
          return;
        }
      }
    }
  }

  private void notifyModelChangeListeners(@NotNull MapLayerModel mapLayerModel) {
    // Inform all the listeners for the changed model
    for (MapLayerCollectionListener mapLayerCollectionListener : m_modelChangeListeners) {
      mapLayerCollectionListener.onMapLayerCollectionModelChange(this, mapLayerModel);
    }
  }

  /********************************************/
  // Listeners
  /********************************************/

  /**
   * The Interface for event that will be triggered when a map layer model changes.
   */
  public interface MapLayerCollectionListener {

    /**
     * Triggered when a map layer model in the collection changes.
     *
     * @param mapLayerCollection The Collection containing the changed model
     * @param model              The model that changed
     */
    void onMapLayerCollectionModelChange(@NotNull MapLayerCollection mapLayerCollection,
                                         @NotNull MapLayerModel model);
  }

  /**
   * The Interface for event that will be triggered when layer availability is returned.
   */
  public interface OnLayerAvailabilityReturnedListener {

    /**
     * Triggered when the layer availability returns, and all layers have had their availabilities set
     */
    void onMapLayerCollectionAvailabilityReturned(@NotNull MapLayerCollection mapLayerCollection);
  }
}
