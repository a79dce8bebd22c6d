/*
 * Points the inherited route-statistics collection at the events API by building its URL from a
 * base string resource plus "/routeStatistics"; apart from that and its Parcelable plumbing,
 * everything comes from RouteStatisticsCollection.
 */
package crc.carsapp.modules.eventReports.collections;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import crc.carsapp.R;
import crc.carsapp.collections.RouteStatisticsCollection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * RouteStatisticsCollection implementation that obtains route statistics from the events API.
 */
public class EventRouteStatisticsCollection extends RouteStatisticsCollection {

    @Nullable
    @Override
    public String getURL(@NotNull Context context) {
        String url = context.getString(R.string.tgevents_api_base) + "/routeStatistics";
        return url;
    }

    /**
     * Required by Parcelable so the collection can be rebuilt from a Parcel; it delegates to the
     * protected constructor, which lets the superclass read its state.
     */
    public static final Parcelable.Creator<EventRouteStatisticsCollection> CREATOR = new Parcelable.Creator<EventRouteStatisticsCollection>() {
        public EventRouteStatisticsCollection createFromParcel(@NotNull Parcel in) {
            return new EventRouteStatisticsCollection(in);
        }

        public EventRouteStatisticsCollection[] newArray(int size) {
            return new EventRouteStatisticsCollection[size];
        }
    };

    /**
     * Plain constructor for creating an empty collection.
     */
    public EventRouteStatisticsCollection() {}

    protected EventRouteStatisticsCollection(@NotNull Parcel in) {
        super(in);
    }

}
