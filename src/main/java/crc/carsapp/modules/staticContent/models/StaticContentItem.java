/*
 * One static content feature, with title, route designator, icon name, linear reference, info
 * sections and geometry, filled from JSON through its setters. setGeometry also sets the map
 * location when the geometry is a single Point; otherwise the location stays at its current value,
 * which starts as (0,0). compareTo gives the order that StaticContentCollection sorts by.
 * Parceling writes every field, including the derived location, into one bundle.
 */
package crc.carsapp.modules.staticContent.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import crc.apikit.SortUtils;
import crc.apikit.geometries.GeoJSONGeometryType;
import crc.apikit.geometries.GeometryHelper;
import crc.apikit.json.TGGeometry;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StaticContentItem implements Comparable<StaticContentItem>, Parcelable {
    private static final String STATIC_CONTENT_ITEM_ID_KEY = "id";
    private static final String STATIC_CONTENT_ITEM_GEOMETRY_KEY = "geometry";
    private static final String STATIC_CONTENT_ITEM_TITLE_KEY = "title";
    private static final String STATIC_CONTENT_ITEM_ROUTE_DESIGNATOR_KEY = "routeDesignator";
    private static final String STATIC_CONTENT_ITEM_ICON_NAME_KEY = "iconName";
    private static final String STATIC_CONTENT_ITEM_LINEAR_REFERENCE_KEY = "linearReference";
    private static final String STATIC_CONTENT_ITEM_INFO_SECTIONS_KEY = "info";
    private static final String STATIC_CONTENT_ITEM_LAT_LNG_KEY = "latLng";

    @NotNull private String m_id = "";
    @Nullable private TGGeometry m_geometry;
    @Nullable private String m_title;
    @Nullable private String m_routeDesignator;
    @Nullable private String m_iconName;
    private double m_linearReference;
    @NotNull private ArrayList<StaticContentItemInfoSection> m_infoSections = new ArrayList<>();
    /**
     * Stays (0,0) unless setGeometry receives a Point geometry that yields exactly one coordinate.
     */
    @NotNull private LatLng m_latLng = new LatLng(0,0);

    public StaticContentItem() { }

    /**
     * Reads the keys that writeToParcel wrote. A missing id becomes "", and the other strings
     * become null.
     */
    private StaticContentItem(@NotNull Parcel in) {
        // Unbundle the parcel:
        Bundle bundle = in.readBundle(StaticContentItem.class.getClassLoader());

        m_id = bundle.getString(STATIC_CONTENT_ITEM_ID_KEY, "");
        m_geometry = bundle.getParcelable(STATIC_CONTENT_ITEM_GEOMETRY_KEY);
        m_title = bundle.getString(STATIC_CONTENT_ITEM_TITLE_KEY);
        m_routeDesignator = bundle.getString(STATIC_CONTENT_ITEM_ROUTE_DESIGNATOR_KEY);
        m_iconName = bundle.getString(STATIC_CONTENT_ITEM_ICON_NAME_KEY);
        // Bundle.getDouble gives 0.0 when the key is missing.
        m_linearReference = bundle.getDouble(STATIC_CONTENT_ITEM_LINEAR_REFERENCE_KEY);
        m_infoSections = bundle.getParcelableArrayList(STATIC_CONTENT_ITEM_INFO_SECTIONS_KEY);
        m_latLng = bundle.getParcelable(STATIC_CONTENT_ITEM_LAT_LNG_KEY);
    }

    @Override
    public int compareTo(@NotNull StaticContentItem other) {
        // The linear reference is only consulted when the designators compare equal. Two items on
        // different routes are ordered by route alone, whatever their linear references.
        int diff = SortUtils.routeDesignatorComparison(this.m_routeDesignator, other.m_routeDesignator);
        if (diff == 0) {
            diff = SortUtils.linearReferenceComparator(this.m_linearReference, other.m_linearReference);
        }

        return diff;
    }

    @NotNull public String getId() {
        return m_id;
    }

    public void setId(@NotNull String id) { m_id = id; }

    @Nullable public String getTitle() {
        return m_title;
    }

    public void setTitle(@Nullable String title) {
        m_title = title;
    }

    @Nullable public String getRouteDesignator() { return m_routeDesignator; }

    public void setRouteDesignator(@Nullable String routeDesignator) {
        m_routeDesignator = routeDesignator;
    }

    @Nullable public String getIconName() { return m_iconName; }

    public void setIconName(@Nullable String iconName) {
        m_iconName = iconName;
    }

    public double getLinearReference() { return m_linearReference; }

    public void setLinearReference(double linearReference) { m_linearReference = linearReference; }

    /**
     * Maps the JSON key "info" to the list of info sections.
     */
    @JsonProperty(STATIC_CONTENT_ITEM_INFO_SECTIONS_KEY)
    @NotNull public ArrayList<StaticContentItemInfoSection> getInfoSections() {
        return m_infoSections;
    }

    public void setInfoSections(ArrayList<StaticContentItemInfoSection> infoSections) { m_infoSections =
            infoSections; }

    @Nullable public TGGeometry getGeometry() {
        return m_geometry;
    }

    public void setGeometry(@Nullable TGGeometry geometry) {
        m_geometry = geometry;

        // A geometry with exactly one Point gives the item its location:
        if ( (m_geometry != null) && ("Point".equals(m_geometry.getType())) ) {
            ArrayList<LatLng> latLngs = GeometryHelper.getPrimaryCoordinates(m_geometry, GeoJSONGeometryType.POINT);
            // Zero coordinates, or more than one, also leave the location unchanged.
            if (latLngs.size() == 1) {
                m_latLng = latLngs.get(0);
            }
        }
    }

    /**
     * Derived from the geometry rather than read from JSON, so Jackson ignores it.
     */
    @JsonIgnore
    @NotNull public LatLng getLatLng() {
        return m_latLng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All eight fields go in. latLng is stored as well, so the reading side gets it back
        // without calling setGeometry.
        Bundle bundle = new Bundle(8);
        bundle.putString(STATIC_CONTENT_ITEM_ID_KEY, m_id);
        bundle.putParcelable(STATIC_CONTENT_ITEM_GEOMETRY_KEY, m_geometry);
        bundle.putString(STATIC_CONTENT_ITEM_TITLE_KEY, m_title);
        bundle.putString(STATIC_CONTENT_ITEM_ROUTE_DESIGNATOR_KEY, m_routeDesignator);
        bundle.putString(STATIC_CONTENT_ITEM_ICON_NAME_KEY, m_iconName);
        bundle.putDouble(STATIC_CONTENT_ITEM_LINEAR_REFERENCE_KEY, m_linearReference);
        bundle.putParcelableArrayList(STATIC_CONTENT_ITEM_INFO_SECTIONS_KEY, m_infoSections);
        bundle.putParcelable(STATIC_CONTENT_ITEM_LAT_LNG_KEY, m_latLng);

        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<StaticContentItem> CREATOR
            = new Parcelable.Creator<StaticContentItem>() {
        public StaticContentItem createFromParcel(@NotNull Parcel in) {
            return new StaticContentItem(in);
        }

        public StaticContentItem[] newArray(int size) {
            return new StaticContentItem[size];
        }
    };
}
