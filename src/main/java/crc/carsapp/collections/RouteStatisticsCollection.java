/*
 * Fetches route statistics models through the ModelCollection base, adding two fixed query
 * parameters to each parameterised fetch. Each successful response is sorted and replaces the held
 * list, and the base gets an update record holding both the new and the previous lists. A failed
 * or unreadable response is logged, null is returned and m_models is left as it was. The list also
 * travels through a Parcel inside a Bundle under one key, which the parcel constructor reads back.
 */
package crc.carsapp.collections;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.ModelCollection;
import crc.carsapp.models.routes.RouteStatisticsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/***
 * Route Statistics Collection
 */
public abstract class RouteStatisticsCollection extends ModelCollection<RouteStatisticsModel> implements Parcelable {
  private static final String LOG_TAG = "RouteStatisticsCollection";

  /**
   * {@inheritDoc}
   */
  @Override
  public void fetch(@NotNull Context context) {
    fetch(context, RouteStatisticsModel.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fetch(@NotNull Context context, @Nullable Map<String, String> params) {
    // A map passed in by the caller is changed in place; a null map is replaced by a new one sized
    // for the two entries added below.
    if (params == null) {
      params = new HashMap<>(2);
    }

    // These put calls overwrite any caller values under the same keys.
    params.put("maxBeginDateOffset", "0");
    params.put("maxRoadClassification", "2");

    fetch(context, RouteStatisticsModel.class, params);
  }

  /**
   * {@inheritDoc}
   */
  @Nullable
  @Override
  public CollectionUpdateData<RouteStatisticsModel> processJSONResponse(
      @NotNull ApiResponseWrapper apiResponseWrapper) {
    CollectionUpdateData<RouteStatisticsModel> updateData = null;
    ArrayList<RouteStatisticsModel> statisticsObjects;

    if (apiResponseWrapper.wasRequestSuccessful()) {
      statisticsObjects = null;
      try {
        // At runtime this checks only that the result is an ArrayList, not its element type, so a
        // failed cast leaves statisticsObjects null.
        statisticsObjects = (ArrayList<RouteStatisticsModel>) apiResponseWrapper.getObjectArray();
      } catch (ClassCastException ex) {
        CrcLogger.LOG_ERROR(LOG_TAG, "Unable to cast response to list of RouteStatisticsModels");
      }

      if (statisticsObjects != null) {
        // Sorts the response list in place by the models' natural ordering.
        Collections.sort(statisticsObjects);

        // The old list is kept so the update data can carry both the new and the previous models.
        final ArrayList<RouteStatisticsModel> preModels = m_models;
        m_models = statisticsObjects;

        updateData = new CollectionUpdateData<>(m_models, null, preModels);

      } else {
        CrcLogger.LOG_ERROR(LOG_TAG, "RouteStatisticsModel array list is NULL. Cannot process");
      }
    } else {
      CrcLogger.LOG_ERROR(LOG_TAG,
          "Request for RouteStatisticsModel was not successful. Reason is " + apiResponseWrapper.getErrorMessage());
    }

    return updateData;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    final Bundle data = new Bundle(1);
    data.putParcelableArrayList("routeStatisticsModels", m_models);

    dest.writeBundle(data);
  }

  /**
   * Constructor.
   */
  public RouteStatisticsCollection() {
  }

  /**
   * Constructor.
   * @param in - Parcel Data.
   */
  protected RouteStatisticsCollection(@NotNull Parcel in) {
    // The model class loader lets the Bundle rebuild RouteStatisticsModel entries; the key must
    // match the one in writeToParcel.
    final Bundle data = in.readBundle(RouteStatisticsModel.class.getClassLoader());
    m_models = data.getParcelableArrayList("routeStatisticsModels");
  }
}
