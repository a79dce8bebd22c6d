/*
 * Describes one event feature for a map. It holds an id and a key, a bounding rectangle, a
 * representation, a tooltip, a priority, a start time, an optional geometry and optional detours,
 * plus an untyped camera slot. The no-argument constructor gives each @NotNull field an empty
 * string or a fresh object and sets the priority to 5; geometry and detours stay null until set.
 * Geometry arrives as a TGGeometry through setGeometry, is stored only in converted
 * GeoJSONGeometry form, and is read back through getComputedGeometry. writeToParcel and the
 * private Parcel constructor move nine fields through one Bundle using the same keys; camera is
 * not among them.
 */
package crc.eventreportskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import crc.apikit.geometries.GeoJSONGeometry;
import crc.apikit.geometries.GeoJSONGeometryFactory;
import crc.apikit.json.TGGeometry;
import crc.apikit.json.TGLatLngRect;
import crc.eventreportskit.models.DetourInfo;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Model class used to parse event-map-feature object."
 */
@SuppressWarnings("unused")
public class TGEventMapFeature implements Parcelable {
  //region Member Variables
  @NotNull private String m_id;
  @NotNull private String m_key;
  @NotNull private TGLatLngRect m_bounds;
  @NotNull private TGEventRepresentation m_evenRepresentation;
  @NotNull private String m_tooltip;
  private int m_priority;
  @NotNull private TGDateWithUTCOffset m_startTime;
  @Nullable private GeoJSONGeometry m_geoJSONGeometry;
  @Nullable private ArrayList<DetourInfo> m_detours;
  @JsonIgnore public Object camera;
  //endregion

  //region Keys
  private static final String EVENT_MAP_FEATURE_ID_KEY = "id";
  private static final String EVENT_MAP_FEATURE_KEY_KEY = "key";
  private static final String EVENT_MAP_FEATURE_BOUNDS_KEY = "bounds";
  private static final String EVENT_MAP_FEATURE_GEOMETRY_KEY = "geometry";
  private static final String EVENT_MAP_FEATURE_REPRESENTATION_KEY = "representation";
  private static final String EVENT_MAP_FEATURE_TOOLTIP_KEY = "tooltip";
  private static final String EVENT_MAP_FEATURE_DETOURS_KEY = "detours";
  private static final String EVENT_MAP_FEATURE_PRIORITY_KEY = "priority";
  private static final String EVENT_MAP_FEATURE_START_TIME_KEY = "startTime";
  //endregion

  //region Constructor
  public TGEventMapFeature() {
    m_id = "";
    m_key = "";
    m_bounds = new TGLatLngRect();
    m_evenRepresentation = new TGEventRepresentation();
    m_tooltip = "";
    // New features default to priority 5. An instance rebuilt from a Parcel instead takes whatever
    // int was written.
    m_priority = 5;
    m_startTime = new TGDateWithUTCOffset();
  }
  //endregion

  //region Accessor Methods
  @NotNull
  public String getId() {
    return m_id;
  }

  public void setId(@NotNull String id) {
    m_id = id;
  }


  @NotNull
  public String getKey() {
    return m_key;
  }

  public void setKey(@NotNull String key) {
    m_key = key;
  }


  @NotNull
  public TGLatLngRect getBounds() {
    return m_bounds;
  }

  public void setBounds(@NotNull TGLatLngRect bounds) {
    m_bounds = bounds;
  }


  /**
   * Converts the incoming TGGeometry with GeoJSONGeometryFactory at the moment it is set. The
   * TGGeometry object itself is not stored; only the converted result is.
   */
  public void setGeometry(@NotNull TGGeometry geometryObject) {
    m_geoJSONGeometry = GeoJSONGeometryFactory.createGeoJSONGeometryFromJSONObject(geometryObject);
  }

  @JsonIgnore
  @Nullable
  public GeoJSONGeometry getComputedGeometry() {
    return m_geoJSONGeometry;
  }


  @NotNull
  public TGEventRepresentation getRepresentation() {
    return m_evenRepresentation;
  }

  public void setRepresentation(@NotNull TGEventRepresentation eventRepresentation) {
    m_evenRepresentation = eventRepresentation;
  }


  @NotNull
  public String getTooltip() {
    return m_tooltip;
  }

  public void setTooltip(@NotNull String tooltip) {
    m_tooltip = tooltip;
  }


  @Nullable
  public ArrayList<DetourInfo> getDetours() {
    return m_detours;
  }

  public void setDetours(@Nullable ArrayList<DetourInfo> detours) {
    m_detours = detours;
  }


  public int getPriority() {
    return m_priority;
  }

  public void setPriority(int priority) {
    m_priority = priority;
  }


  @NotNull
  public TGDateWithUTCOffset getStartTime() {
    return m_startTime;
  }

  public void setStartTime(@NotNull TGDateWithUTCOffset startTime) {
    m_startTime = startTime;
  }
  //endregion

  //region Parcelable
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NotNull Parcel dest, int flags) {
    // Capacity hint of 9 equals the number of entries put below. Geometry and detours may be null
    // and are then stored as null entries, which read back as null.
    Bundle dataBundle = new Bundle(9);
    dataBundle.putString(EVENT_MAP_FEATURE_ID_KEY, m_id);
    dataBundle.putString(EVENT_MAP_FEATURE_KEY_KEY, m_key);
    dataBundle.putParcelable(EVENT_MAP_FEATURE_BOUNDS_KEY, m_bounds);
    dataBundle.putParcelable(EVENT_MAP_FEATURE_GEOMETRY_KEY, m_geoJSONGeometry);
    dataBundle.putParcelable(EVENT_MAP_FEATURE_REPRESENTATION_KEY, m_evenRepresentation);
    dataBundle.putString(EVENT_MAP_FEATURE_TOOLTIP_KEY, m_tooltip);
    dataBundle.putParcelableArrayList(EVENT_MAP_FEATURE_DETOURS_KEY, m_detours);
    dataBundle.putInt(EVENT_MAP_FEATURE_PRIORITY_KEY, m_priority);
    dataBundle.putParcelable(EVENT_MAP_FEATURE_START_TIME_KEY, m_startTime);
    dest.writeBundle(dataBundle);
  }

  private TGEventMapFeature(@NotNull Parcel p) {
    // The class loader lets the Bundle instantiate the nested Parcelables (bounds, geometry,
    // representation, detour entries and start time) as they are fetched below.
    Bundle dataBundle = p.readBundle(TGEventMapFeature.class.getClassLoader());
    m_id = dataBundle.getString(EVENT_MAP_FEATURE_ID_KEY, "");
    m_key = dataBundle.getString(EVENT_MAP_FEATURE_KEY_KEY, "");
    m_bounds = dataBundle.getParcelable(EVENT_MAP_FEATURE_BOUNDS_KEY);
    m_geoJSONGeometry = dataBundle.getParcelable(EVENT_MAP_FEATURE_GEOMETRY_KEY);
    m_evenRepresentation = dataBundle.getParcelable(EVENT_MAP_FEATURE_REPRESENTATION_KEY);
    m_tooltip = dataBundle.getString(EVENT_MAP_FEATURE_TOOLTIP_KEY, "");
    m_detours = dataBundle.getParcelableArrayList(EVENT_MAP_FEATURE_DETOURS_KEY);
    // getInt would yield 0 for a missing key. writeToParcel always writes this entry, so a round
    // trip keeps the original priority, for example 5 stays 5.
    m_priority = dataBundle.getInt(EVENT_MAP_FEATURE_PRIORITY_KEY);
    m_startTime = dataBundle.getParcelable(EVENT_MAP_FEATURE_START_TIME_KEY);
  }

  public static final Parcelable.Creator<TGEventMapFeature> CREATOR = new Parcelable.Creator<TGEventMapFeature>() {
    public TGEventMapFeature createFromParcel(@NotNull Parcel in) {
      return new TGEventMapFeature(in);
    }

    public TGEventMapFeature[] newArray(int size) {
      return new TGEventMapFeature[size];
    }
  };
  //endregion
}
