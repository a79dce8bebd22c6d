/*
 * Holds a parsed directions response: a status string plus a list of routes, with helpers that
 * look only at the first route. Jackson fills the object through its bean getters and setters, and
 * the members marked @JsonIgnore stay out of that mapping. wasRequestSuccessful and
 * userErrorMessageForGoogleResult both branch on the status text, while getDistanceMeters walks
 * the legs of the first route to total their distance values. To move between Android components,
 * status and routes are packed into one Bundle inside the Parcel, and the private constructor
 * unpacks them under the same two keys.
 */
package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoogleUserTrip implements Parcelable
{
    /**
     * Sentinel distance; getDistanceMeters returns this same -1 when there is no first route or
     * that route has no leg list.
     */
    public static final double GOOGLE_INVALID_DISTANCE = -1;
    public static final String GOOGLE_DIRECTIONS_STATUS_KEY = "status";
    public static final String GOOGLE_DIRECTIONS_ROUTES_KEY = "routes";
    public static final String GOOGLE_DIRECTIONS_BOUNDS_KEY = "bounds";
    public static final String GOOGLE_DIRECTIONS_COPYRIGHTS_KEY = "copyrights";
    public static final String GOOGLE_DIRECTIONS_NORTHEAST_KEY = "northeast";
    public static final String GOOGLE_DIRECTIONS_SOUTHWEST_KEY = "southwest";
    public static final String GOOGLE_DIRECTIONS_LEGS_KEY = "legs";
    public static final String GOOGLE_DIRECTIONS_OVERVIEW_POLYLINE_KEY = "overview_polyline";
    public static final String GOOGLE_DIRECTIONS_POLYLINE_KEY = "polyline";
    public static final String GOOGLE_DIRECTIONS_POINTS_KEY = "points";
    public static final String GOOGLE_DIRECTIONS_LOCATION_KEY = "location";
    public static final String GOOGLE_DIRECTIONS_LATITUDE_KEY = "lat";
    public static final String GOOGLE_DIRECTIONS_LONGITUDE_KEY = "lng";
    public static final String GOOGLE_DIRECTIONS_VALUE_KEY = "value";
    public static final String GOOGLE_DIRECTIONS_TEXT_KEY = "text";
    public static final String GOOGLE_DIRECTIONS_DISTANCE_KEY = "distance";
    public static final String GOOGLE_DIRECTIONS_START_ADDRESS_KEY = "start_address";
    public static final String GOOGLE_DIRECTIONS_START_LOCATION_KEY = "start_location";
    public static final String GOOGLE_DIRECTIONS_STEPS_KEY = "steps";
    public static final String GOOGLE_DIRECTIONS_DURATION_KEY = "duration";
    public static final String GOOGLE_DIRECTIONS_HTML_INSTRUCTIONS_KEY = "html_instructions";
    public static final String GOOGLE_DIRECTIONS_END_ADDRESS_KEY = "end_address";
    public static final String GOOGLE_DIRECTIONS_END_LOCATION_KEY = "end_location";
    public static final String GOOGLE_DIRECTIONS_SUMMARY_KEY = "summary";
    public static final String GOOGLE_DIRECTIONS_WAYPOINT_ORDER_KEY = "waypoint_order";
    public static final String GOOGLE_DIRECTIONS_DEPARTURE_STOP_KEY = "departure_stop";
    public static final String GOOGLE_DIRECTIONS_TIME_ZONE_KEY = "time_zone";
    public static final String GOOGLE_DIRECTIONS_TYPE_KEY = "type";
    public static final String GOOGLE_DIRECTIONS_NUMBER_OF_STOPS_KEY = "num_stops";
    public static final String GOOGLE_DIRECTIONS_DEPARTURE_TIME_KEY = "departure_time";
    public static final String GOOGLE_DIRECTIONS_ARRIVAL_TIME_KEY = "arrival_time";
    public static final String GOOGLE_DIRECTIONS_DURATION_IN_TRAFFIC_KEY = "duration_in_traffic";
    public static final String GOOGLE_DIRECTIONS_FARE_KEY = "fare";
    public static final String GOOGLE_DIRECTIONS_TRANSIT_DETAILS_KEY = "transit_details";
    public static final String GOOGLE_DIRECTIONS_ARRIVAL_STOP_KEY = "arrival_stop";
    public static final String GOOGLE_DIRECTIONS_HEADSIGN_KEY = "headsign";
    public static final String GOOGLE_DIRECTIONS_HEADWAY_KEY = "headway";
    public static final String GOOGLE_DIRECTIONS_AGENCIES_KEY = "agencies";
    public static final String GOOGLE_DIRECTIONS_PHONE_KEY = "phone";
    public static final String GOOGLE_DIRECTIONS_URL_KEY = "url";
    public static final String GOOGLE_DIRECTIONS_TRANSIT_LINE_KEY = "line";
    public static final String GOOGLE_DIRECTIONS_SHORT_NAME_KEY = "short_name";
    public static final String GOOGLE_DIRECTIONS_COLOR_KEY = "color";
    public static final String GOOGLE_DIRECTIONS_TEXT_COLOR_KEY = "text_color";
    public static final String GOOGLE_DIRECTIONS_ICON_KEY = "icon";
    public static final String GOOGLE_DIRECTIONS_NAME_KEY = "name";
    public static final String GOOGLE_DIRECTIONS_VEHICLE_KEY = "vehicle";
    public static final String GOOGLE_DIRECTIONS_CURRENCY_KEY = "currency";

    @JsonIgnore
    public Object maneuver;
    
    /**
     * Starts as the empty string and must stay non-null, because the switch in
     * userErrorMessageForGoogleResult would throw on a null status.
     */
    @NotNull
    private String m_status = "";
    /**
     * Stays null until setRoutes or unparceling supplies a list; getRoutes and getFirstRoute both
     * handle the null case.
     */
    @Nullable
    private ArrayList<GoogleRoute> m_routes;

    public GoogleUserTrip()
    {

    }

    @NotNull
    public String getStatus()
    {
        return this.m_status;
    }

    public void setStatus(@NotNull String status)
    {
        this.m_status = status;
    }

    @NotNull
    public ArrayList<GoogleRoute> getRoutes()
    {
        // Returns the stored list itself, so a caller's changes show up in this object; when no
        // list is stored, a new empty one is returned and anything added to it is lost.
        if (this.m_routes != null)
        {
            return this.m_routes;
        }
        return new ArrayList<>(0);
    }

    public void setRoutes(@NotNull ArrayList<GoogleRoute> routes)
    {
        this.m_routes = routes;
    }

    public boolean wasRequestSuccessful()
    {
        // True only for the exact, case-sensitive text "OK"; any other value, including the
        // default "", gives false.
        return "OK".equals(this.m_status);
    }

    @JsonIgnore
    @Nullable
    public GoogleRoute getFirstRoute()
    {
        GoogleRoute firstRoute = null;
        // Treats a null list and an empty list alike, so callers need only one null check.
        if (this.m_routes != null && this.m_routes.size() > 0)
        {
            firstRoute = this.m_routes.get(0);
        }
        return firstRoute;
    }

    @JsonIgnore
    public double getDistanceMeters()
    {
        // Totals the distance value of every leg in the first route and ignores all other routes.
        // For example, legs with values 1200 and 800 give 2000.0.
        double totalDistance = -1;
        GoogleRoute firstRoute = getFirstRoute();
        if (firstRoute != null && firstRoute.getTripLegs() != null)
        {
            // Moves off -1 only once a leg list exists, so an empty leg list yields 0 while a
            // missing route or list yields -1.
            totalDistance = 0;
            for (int ii = 0; ii < firstRoute.getTripLegs().size(); ii++)
            {
                GoogleTripLeg tripLeg = firstRoute.getTripLegs().get(ii);
                totalDistance += tripLeg.getDistance().getValue();
            }
        }
        return totalDistance;
    }

    /**
     * Returns a User presentable error message
     *
     * @return The associated error message as a string
     */
    @NotNull
    public String userErrorMessageForGoogleResult()
    {
        @NotNull String errorMessage;
        // The status decides which fixed text is returned; "OK", "", and any unlisted code such as
        // "REQUEST_DENIED" fall through to the default message.
        switch (this.m_status)
        {
            case "NOT_FOUND":
            case "ZERO_RESULTS":
                errorMessage = "A route could not be calculated with the indicated destinations and travel mode";
                break;
            case "MAX_WAYPOINTS_EXCEEDED":
                errorMessage = "Your route has too many destinations. Please limit the total destinations to 23";
                break;
            case "OVER_QUERY_LIMIT":
            case "UNKNOWN_ERROR":
                errorMessage = "Unable to calculate the route. Please try again later";
                break;
            default:
                errorMessage = "Unknown error. Please try again later";
        }
        return errorMessage;
    }

    private GoogleUserTrip(@NotNull Parcel source)
    {
        // Reads back the Bundle written by writeToParcel, so the keys "status" and "routes" must
        // match the ones used there. The class loader is passed so the route objects inside the
        // Bundle can be rebuilt, and a missing status reads back as "".
        Bundle bundle = source.readBundle(GoogleUserTrip.class.getClassLoader());
        this.m_status = bundle.getString("status", "");
        this.m_routes = bundle.getParcelableArrayList("routes");
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags)
    {
        // The capacity of 2 matches the two entries put below. Because values are looked up by
        // key, the order of the gets in the constructor does not have to follow the order of these
        // puts.
        Bundle bundle = new Bundle(2);
        bundle.putString("status", this.m_status);
        bundle.putParcelableArrayList("routes", this.m_routes);
        dest.writeBundle(bundle);
    }

    /**
     * Android finds this public static field by its name when it rebuilds instances from a Parcel.
     */
    public static final Creator<GoogleUserTrip> CREATOR = new Creator<GoogleUserTrip>()
    {
        @Override
        public GoogleUserTrip createFromParcel(@NotNull Parcel source)
        {
            return new GoogleUserTrip(source);
        }

        @Override
        public GoogleUserTrip[] newArray(int size)
        {
            return new GoogleUserTrip[size];
        }
    };
}
