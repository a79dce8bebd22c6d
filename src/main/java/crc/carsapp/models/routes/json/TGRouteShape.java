/*
 * Holds a route-shape record with an id, a bounding rectangle and a geometry; RouteShape fetches
 * it as its response type, reading getGeometry for the paths and getBounds for the map bounds. The
 * fields start as empty objects, so an instance built with the no-argument constructor returns a
 * non-null value from each getter. Parcelling stores all three fields in one Bundle under fixed
 * keys, nesting the bounds and the geometry as Parcelables, and the private constructor reads them
 * back by the same keys.
 */
package crc.carsapp.models.routes.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.apikit.json.TGGeometry;
import crc.apikit.json.TGLatLngRect;

import org.jetbrains.annotations.NotNull;

public class TGRouteShape implements Parcelable
{

    private static final String ROUTE_SHAPE_ID_KEY = "id";
    private static final String ROUTE_SHAPE_BOUNDS_KEY = "bounds";
    private static final String ROUTE_SHAPE_GEOMETRY_KEY = "geometry";

    public static final Parcelable.Creator<TGRouteShape> CREATOR = new Parcelable.Creator<TGRouteShape>()
    {
        @Override
        public TGRouteShape createFromParcel(@NotNull Parcel in)
        {
            return new TGRouteShape(in);
        }

        @Override
        public TGRouteShape[] newArray(int size)
        {
            return new TGRouteShape[size];
        }
    };

    @NotNull private String m_id = "";
    @NotNull private TGLatLngRect m_bounds = new TGLatLngRect();
    @NotNull private TGGeometry m_geometry = new TGGeometry();

    public TGRouteShape()
    {
    }

    private TGRouteShape(@NotNull final Parcel parcel)
    {
        // The class loader is passed so the bundle can rebuild the nested TGLatLngRect and
        // TGGeometry objects.
        final Bundle bundle = parcel.readBundle(TGRouteShape.class.getClassLoader());
        // An id absent from the bundle falls back to an empty string, matching the default of the
        // no-argument constructor.
        m_id = bundle.getString(ROUTE_SHAPE_ID_KEY, "");
        m_bounds = bundle.getParcelable(ROUTE_SHAPE_BOUNDS_KEY);
        m_geometry = bundle.getParcelable(ROUTE_SHAPE_GEOMETRY_KEY);
    }

    @NotNull
    public String getId()
    {
        return m_id;
    }

    public void setId(@NotNull String id)
    {
        m_id = id;
    }

    @NotNull
    public TGLatLngRect getBounds()
    {
        return m_bounds;
    }

    public void setBounds(@NotNull TGLatLngRect bounds)
    {
        m_bounds = bounds;
    }

    @NotNull
    public TGGeometry getGeometry()
    {
        return m_geometry;
    }

    public void setGeometry(@NotNull TGGeometry geometry)
    {
        m_geometry = geometry;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags)
    {
        final Bundle bundle = new Bundle(3);
        bundle.putString(ROUTE_SHAPE_ID_KEY, m_id);
        bundle.putParcelable(ROUTE_SHAPE_BOUNDS_KEY, m_bounds);
        bundle.putParcelable(ROUTE_SHAPE_GEOMETRY_KEY, m_geometry);

        parcel.writeBundle(bundle);
    }

}
