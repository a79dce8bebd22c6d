/*
 * Pairs a JTS geometry with its GeoJSON type and lets Android pass the pair between components as
 * a Parcelable. writeToParcel stores both fields as serializable entries of one Bundle under the
 * two key constants. The private Parcel constructor reads that Bundle back with the same keys, so
 * the keys and field types must stay in step on both sides.
 */
package crc.apikit.geometries;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.vividsolutions.jts.geom.Geometry;

import org.jetbrains.annotations.NotNull;

public class GeoJSONGeometry implements Parcelable {
    private static final String GEO_JSON_GEOMETRY_GEOMETRY_KEY = "geometry";
    private static final String GEO_JSON_GEOMETRY_TYPE_KEY = "type";

    @NotNull
    private final Geometry m_geometry;

    @NotNull
    private final GeoJSONGeometryType m_type;

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; createFromParcel
     * hands off to the private Parcel constructor.
     */
    @SuppressWarnings("WeakerAccess")
    public static final Parcelable.Creator<GeoJSONGeometry> CREATOR = new Parcelable.Creator<GeoJSONGeometry>() {
        @Override
        public GeoJSONGeometry createFromParcel(
                @NotNull
                Parcel in
        ) {
            return new GeoJSONGeometry(in);
        }

        @Override
        public GeoJSONGeometry[] newArray(int size) {
            return new GeoJSONGeometry[size];
        }
    };

    /**
     * Package-private, so code outside this package cannot build one directly;
     * GeoJSONGeometryFactory builds them from parsed JSON.
     */
    GeoJSONGeometry(@NotNull Geometry geometry, @NotNull GeoJSONGeometryType type) {
        m_geometry = geometry;
        m_type = type;
    }

    private GeoJSONGeometry(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle();
        // The casts rely on the Bundle holding a Geometry and a GeoJSONGeometryType under these
        // keys, as writeToParcel puts them.
        m_geometry = (Geometry) bundle.getSerializable(GeoJSONGeometry.GEO_JSON_GEOMETRY_GEOMETRY_KEY);
        m_type = (GeoJSONGeometryType) bundle.getSerializable(GeoJSONGeometry.GEO_JSON_GEOMETRY_TYPE_KEY);
    }

    @NotNull
    public Geometry getGeometry() {
        return m_geometry;
    }

    @NotNull
    public GeoJSONGeometryType getType() {
        return m_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Bundle bundle = new Bundle(2);
        bundle.putSerializable(GeoJSONGeometry.GEO_JSON_GEOMETRY_GEOMETRY_KEY, m_geometry);
        bundle.putSerializable(GeoJSONGeometry.GEO_JSON_GEOMETRY_TYPE_KEY, m_type);

        parcel.writeBundle(bundle);
    }
}
