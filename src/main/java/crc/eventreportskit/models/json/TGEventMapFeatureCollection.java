/*
 * Groups event map features into three optional lists, kept under the keys add, update and remove:
 * features under add, features under update, and strings under remove. The @JsonProperty names on
 * the getters are the same constants used as Bundle keys, so the JSON and parcel forms share
 * names. Any list may be null, and a null list stays null through writeToParcel and the private
 * Parcel constructor behind CREATOR.
 */
package crc.eventreportskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Model class used to parse event-map-feature-collection object."
 */
@SuppressWarnings("unused")
public class TGEventMapFeatureCollection implements Parcelable {
  //region Member Variables
  @Nullable private ArrayList<TGEventMapFeature> m_additions;
  @Nullable private ArrayList<TGEventMapFeature> m_updates;
  @Nullable private ArrayList<String> m_removals;
  //endregion

  //region Keys
  private static final String EVENT_MAP_FEATURE_COLLECTION_ADD_KEY = "add";
  private static final String EVENT_MAP_FEATURE_COLLECTION_UPDATE_KEY = "update";
  private static final String EVENT_MAP_FEATURE_COLLECTION_REMOVE_KEY = "remove";
  //endregion

  //region Constructor
  public TGEventMapFeatureCollection() {}
  //endregion

  //region Accessor Methods
  @JsonProperty(EVENT_MAP_FEATURE_COLLECTION_ADD_KEY)
  @Nullable
  public ArrayList<TGEventMapFeature> getAdd() {
    return m_additions;
  }

  public void setAdd(@Nullable ArrayList<TGEventMapFeature> additions) {
    m_additions = additions;
  }


  @JsonProperty(EVENT_MAP_FEATURE_COLLECTION_UPDATE_KEY)
  @Nullable
  public ArrayList<TGEventMapFeature> getUpdates() {
    return m_updates;
  }

  public void setUpdates(@Nullable ArrayList<TGEventMapFeature> updates) {
    m_updates = updates;
  }


  @JsonProperty(EVENT_MAP_FEATURE_COLLECTION_REMOVE_KEY)
  @Nullable
  public ArrayList<String> getRemovals() {
    return m_removals;
  }

  public void setRemovals(@Nullable ArrayList<String> removals) {
    m_removals = removals;
  }
  //endregion

  //region Parcelable
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NotNull Parcel dest, int flags) {
    // Capacity hint of 3, one slot per list put below.
    Bundle dataBundle = new Bundle(3);
    // Each feature in the list is written through its own writeToParcel, which nests a further
    // Bundle per feature.
    dataBundle.putParcelableArrayList(EVENT_MAP_FEATURE_COLLECTION_ADD_KEY, m_additions);
    dataBundle.putParcelableArrayList(EVENT_MAP_FEATURE_COLLECTION_UPDATE_KEY, m_updates);
    // The removals are plain strings, so they use the string-list put and get rather than the
    // parcelable ones.
    dataBundle.putStringArrayList(EVENT_MAP_FEATURE_COLLECTION_REMOVE_KEY, m_removals);
    dest.writeBundle(dataBundle);
  }

  private TGEventMapFeatureCollection(@NotNull Parcel p) {
    // The class loader lets the Bundle rebuild the TGEventMapFeature elements of the two feature
    // lists.
    Bundle dataBundle = p.readBundle(TGEventMapFeatureCollection.class.getClassLoader());
    m_additions = dataBundle.getParcelableArrayList(EVENT_MAP_FEATURE_COLLECTION_ADD_KEY);
    m_updates = dataBundle.getParcelableArrayList(EVENT_MAP_FEATURE_COLLECTION_UPDATE_KEY);
    m_removals = dataBundle.getStringArrayList(EVENT_MAP_FEATURE_COLLECTION_REMOVE_KEY);
  }

  /**
   * Android uses this static creator to rebuild collections, for example when one is read back as
   * a nested Parcelable.
   */
  public static final Parcelable.Creator<TGEventMapFeatureCollection> CREATOR = new Parcelable.Creator<TGEventMapFeatureCollection>() {
    public TGEventMapFeatureCollection createFromParcel(@NotNull Parcel in) {
      return new TGEventMapFeatureCollection(in);
    }

    public TGEventMapFeatureCollection[] newArray(int size) {
      return new TGEventMapFeatureCollection[size];
    }
  };
  //endregion
}
