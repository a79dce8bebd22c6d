/*
 * Fetches route statistics from the cameras API by reusing RouteStatisticsCollection, supplying
 * only its own endpoint URL and the Parcelable hooks that rebuild this subclass from a parcel.
 */
package crc.carsapp.modules.cameras.collections;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import crc.carsapp.R;
import crc.carsapp.collections.RouteStatisticsCollection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CameraRouteStatisticsCollection - RouteStatisticsCollection subclass that fetches route statistics from the cameras API.
 *
 */
public class CameraRouteStatisticsCollection extends RouteStatisticsCollection {

    /**
     * Rebuilds instances through the parcel constructor, so a restored object is this subclass and
     * keeps its getURL override.
     */
    public static final Parcelable.Creator<CameraRouteStatisticsCollection> CREATOR = new Parcelable.Creator<CameraRouteStatisticsCollection>() {
        @Override
        public CameraRouteStatisticsCollection createFromParcel(@NotNull Parcel in) {
            return new CameraRouteStatisticsCollection(in);
        }

        @Override
        public CameraRouteStatisticsCollection[] newArray(int size) {
            return new CameraRouteStatisticsCollection[size];
        }
    };

    public CameraRouteStatisticsCollection() {
        super();
    }

    /**
     * Leaves all unparceling to the parent, since this subclass declares no state of its own to
     * read.
     */
    protected CameraRouteStatisticsCollection(Parcel parcel) {
        super(parcel);
    }

    @Override
    public @Nullable String getURL(@NotNull Context context) {
        // Appends the route statistics path to the cameras API base string resource.
        return context.getString(R.string.tgcameras_api_base) + "/routeStatistics";
    }

}
