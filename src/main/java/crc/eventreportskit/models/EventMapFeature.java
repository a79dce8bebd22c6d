/*
 * Wraps a server-supplied TGEventMapFeature and derives map-drawing data from its computed
 * geometry: a line color and width chosen in update, one anchor coordinate per point or line part,
 * and full polylines for line geometries. update runs when a feature is built from a
 * TGEventMapFeature and again when processJSONResponse gets a successful response, so color and
 * width follow the latest representation. Distance and direction to the user come from a
 * KnowledgeConeSector, are reported to an optional listener, and order features through
 * DISTANCE_AND_DIRECTION_COMPARATOR. The wrapped feature, distance, direction, color and
 * last-played date travel in a Bundle when parcelled; the listener and event report do not.
 */
package crc.eventreportskit.models;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CrcLogger;
import crc.apikit.DistanceAndDirectionPair;
import crc.apikit.Fetchable;
import crc.apikit.geometries.GeoJSONGeometry;
import crc.apikit.geometries.GeoJSONGeometryType;
import crc.eventreportskit.EventReportsController;
import crc.eventreportskit.models.json.TGEventMapFeature;
import crc.eventreportskit.models.json.TGEventRepresentation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This fetchable wraps around the TGEventMapFeature for consistency with
 * other fetchables
 */
public class EventMapFeature extends Fetchable implements Parcelable {

    private static final String LOG_TAG = "EventMapFeature";
    private static final String EVENT_MAP_FEATURE_TELL_ME_LAST_PLAYED_KEY = "tellMeLastPlayedDate";
    /**
     * Bundle keys for parcelling; the distance, direction and color keys are inline literals that
     * must match in both writeToParcel and the parcel constructor.
     */
    private static final String TG_EVENT_MAP_FEATURE_KEY = "tgEventMapFeature";

    /**
     * Width that update applies to point, multi-point and unrecognized geometry types.
     */
    public static final float DEFAULT_POLYLINE_WIDTH = 4f;
    public static final float DEFAULT_POLYLINE_OPACITY = 0.7f;

    //  ======================
    //  = KIT-SPECIFIC FIELDS =
    //  ======================
    @NotNull private TGEventMapFeature m_tgEventMapFeature;


    //  ==============================
    //  = SECONDARY STATEFUL METADATA =
    //  ==============================
    /**
     * direction and distance from the map icon to the user's current location
     */
    private double m_directionFromUserLocation;
    /**
     * Both values are set only by setDistanceAndDirectionFromUserLocationWithSector and stay 0
     * until then, which makes unmeasured features sort as if they were directly at direction 0 and
     * distance 0.
     */
    private double m_distanceFromUserLocation;

    /**
    int representing the android color value to apply to line geometries
     */
    private int m_lineColor;

    /**
     * The 'tell me last played' date
     */
    @Nullable private Date m_tellMeLastPlayedDate;

    /**
     * This is the listener that will get called every time we receive updated values for
     * m_directionFromUserLocation and m_distanceFromUserLocation
     */
    public interface EventMapFeatureDistanceAndDirectionListener {
        void onEventMapFeatureUpdatedDistanceAndDirection(@NotNull EventMapFeature eventMapFeature);
    }
    /**
     * Neither the listener nor the event report is written to the parcel, so a feature rebuilt
     * from a Parcel has both null until they are set again.
     */
    @Nullable private EventMapFeatureDistanceAndDirectionListener m_distanceAndDirectionListener;
    @Nullable private EventReport m_eventReport;

    //  =====================
    //  = CONSTRUCTORS ======
    //  =====================

    /**
     * used by event report to default to event map feature instance whose URLs are invalid
     *
     * @param id existing id
     */
    public EventMapFeature(@NotNull String id) {
        // these event map features are not valid
        m_tgEventMapFeature = new TGEventMapFeature();
        // update is not called here, so m_lineColor keeps its int default of 0 and no color or
        // width is derived.
        m_tgEventMapFeature.setId(id);
        CrcLogger.LOG_INFO(LOG_TAG, "Creating event map feature with id("+id+") - has no geometry");
    }

    /**
     * Initialize an instance of this kit's event map feature object using the api kit's
     * event representation as it was received from the server
     *
     * @param tgEventMapFeature a valid instance of the featureRepresentation received from the server
     *
     */
    public EventMapFeature(@NotNull TGEventMapFeature tgEventMapFeature) {
        update(tgEventMapFeature);
    }

    /**
     * Recreates the object from a parcel
     */
    private EventMapFeature(Parcel parcel) {
        // Reads the keys written by writeToParcel; the class loader lets the nested parcelable
        // TGEventMapFeature be recreated.
        Bundle bundle = parcel.readBundle(EventMapFeature.class.getClassLoader());
        m_tgEventMapFeature = bundle.getParcelable(TG_EVENT_MAP_FEATURE_KEY);
        // The date was stored as a Serializable and may have been null, in which case this stays
        // null.
        m_tellMeLastPlayedDate = (Date) bundle.getSerializable(EVENT_MAP_FEATURE_TELL_ME_LAST_PLAYED_KEY);
        m_distanceFromUserLocation = bundle.getDouble("distanceFromUserLocation");
        m_directionFromUserLocation = bundle.getDouble("directionFromUserLocation");
        m_lineColor = bundle.getInt("lineColor");
    }


    //  ==========================
    //  = PUBLIC INSTANCE LOGIC =
    //  ==========================

    /**
     * Updates this kit-specific instance of EventMapFeature with the a valid api kit representation
     *
     * @param tgEventMapFeature an instance of the representation as defined by the api kit
     */
    public void update(@NotNull TGEventMapFeature tgEventMapFeature) {
        // The wrapped feature must be replaced first because setLineWidth below writes into its
        // representation, not into a field of this class.
        m_tgEventMapFeature = tgEventMapFeature;

        //computed geometry type
        GeoJSONGeometryType geometryType = GeoJSONGeometryType.UNKNOWN;
        if (tgEventMapFeature.getComputedGeometry() != null)
            geometryType = tgEventMapFeature.getComputedGeometry().getType();
        // Point geometries ignore the server's color and get dark gray with the default width.
        if (geometryType == GeoJSONGeometryType.POINT || geometryType == GeoJSONGeometryType.MULTI_POINT) {
            setLineColor(Color.DKGRAY);
            setLineWidth(DEFAULT_POLYLINE_WIDTH);
        }
        else if (geometryType == GeoJSONGeometryType.LINE_STRING ||
                geometryType == GeoJSONGeometryType.MULTI_LINE_STRING) {
            // Only line geometries take their color, opacity and width from the server
            // representation.
            TGEventRepresentation representation = tgEventMapFeature.getRepresentation();
            // get android colour
            // server color looks like : "#46db40"
            String colorString = representation.getColor().replace("#", "");
            // opacity looks like 0.7 etc
            float opacity = (float) representation.getLineOpacity();
            // Android colour looks like 0xAARRGGBB, AA = alpha bits

            int alpha = (int) (255 * opacity);
            // Opacity becomes a two-digit hex alpha byte: 0.7 gives (int)(255 * 0.7) = 178,
            // formatted as "b2", so "#46db40" becomes "#b246db40" in Android's ARGB order.
            String alphaHex = String.format(Locale.US, "%02x", alpha);
            // prepend the "#"
            String androidColorString = "#" + alphaHex + colorString;
            try {
                // Color.parseColor throws IllegalArgumentException for a malformed string, which
                // the catch below turns into dark gray.
                int color = Color.parseColor(androidColorString);
                setLineColor(color);
            }
            catch (IllegalArgumentException illegalArgumentException) {
                // the color string combined was not valid
                // set default to gray
                setLineColor(Color.DKGRAY);
            }
            setLineWidth((float) representation.getLineWidth());
        }
        else {
            // Covers any other type, including UNKNOWN when there is no computed geometry.
            setLineColor(Color.DKGRAY);
            setLineWidth(DEFAULT_POLYLINE_WIDTH);
        }
    }

    @NotNull
    public String getId() {
        return m_tgEventMapFeature.getId();
    }

    // gets the server/representation key of this event map feature
    @Nullable public String getKey() {
        return m_tgEventMapFeature.getKey();
    }

    @Nullable public String getIconName() {
        String iconName = null;
        // Icon properties are optional in the representation; without them the result is null.
        if (m_tgEventMapFeature.getRepresentation().getIconProperties() != null)
        {
            iconName = m_tgEventMapFeature.getRepresentation().getIconProperties().getImage();
        }
        return iconName;
    }

    @Nullable
    public LatLngBounds getBounds() {
        return m_tgEventMapFeature.getBounds().asLatLngBounds();
    }


    public float getLineWidth() {
        return (float) m_tgEventMapFeature.getRepresentation().getLineWidth();
    }

    public void setLineWidth(float lineWidth) {
        // Writes into the wrapped representation, so getLineWidth reads it back and it is
        // parcelled along with the wrapped feature.
        m_tgEventMapFeature.getRepresentation().setLineWidth(lineWidth);
    }

    public boolean isExtentAlwaysVisible() {
        return m_tgEventMapFeature.getRepresentation().getExtentAlwaysVisible();
    }

    /**
     * Same derivation as in update: UNKNOWN whenever the computed geometry is absent.
     */
    public GeoJSONGeometryType getGeometryType() {
        //computed geometry type
        GeoJSONGeometryType geometryType = GeoJSONGeometryType.UNKNOWN;
        if (m_tgEventMapFeature.getComputedGeometry() != null)
            geometryType = m_tgEventMapFeature.getComputedGeometry().getType();
        return geometryType;
    }

    /**
     * @return whether this object has a valid location to show on a map
     */
    public boolean haveValidLocation() {
        boolean haveLoc = false;
        // True once at least one anchor coordinate can be derived, so unsupported or missing
        // geometry reports no location.
        List<LatLng> locationCoordinates = getPrimaryCoordinates();
        if (locationCoordinates.size() > 0)
        {
            haveLoc = true;
        }
        return haveLoc;
    }

    /**
     * @return return a lat/lng coordinates array
     */

    @NotNull public List<LatLng> getPrimaryCoordinates() {
        // JTS coordinates hold longitude in x and latitude in y, hence every LatLng below is built
        // as (y, x).
        ArrayList<LatLng> coordinates = new ArrayList<>();
        GeoJSONGeometry geometry = m_tgEventMapFeature.getComputedGeometry();
        if (geometry != null)
        {
            Coordinate coordinate;
            Geometry geo = m_tgEventMapFeature.getComputedGeometry().getGeometry();
            switch (m_tgEventMapFeature.getComputedGeometry().getType()) {
                case POINT:
                    coordinate = geo.getCoordinate();
                    coordinates.add(new LatLng(coordinate.y, coordinate.x));
                    break;

                case MULTI_POINT:
                    MultiPoint multiPoint = (MultiPoint) geo;
                    // Only one coordinate is taken for a multi-point, so the result has a single
                    // entry however many points it holds.
                    coordinate = multiPoint.getCoordinate();
                    coordinates.add(new LatLng(coordinate.y, coordinate.x));
                    break;

                case LINE_STRING:
                    LineString lineString = (LineString) geo;
                    // Picks the middle vertex by integer division: 5 points give index 2, the
                    // exact middle; 4 points also give index 2, the vertex just past the middle.
                    int index = lineString.getNumPoints() / 2;
                    coordinate = lineString.getCoordinateN(index);
                    coordinates.add(new LatLng(coordinate.y, coordinate.x));
                    break;

                case MULTI_LINE_STRING:
                    MultiLineString multiLineString = (MultiLineString) geo;
                    int numLineStrings = multiLineString.getNumGeometries();

                    // One anchor per part, so a multi-line of three parts yields three coordinates
                    // in part order.
                    for (int i=0; i<numLineStrings; i++)
                    {
                        LineString geometry1 = (LineString) multiLineString.getGeometryN(i);
                        index = geometry1.getNumPoints() / 2;
                        coordinate = geometry1.getCoordinateN(index);
                        coordinates.add(new LatLng(coordinate.y, coordinate.x));
                    }
                    break;
                // Unsupported types log a warning and leave the list empty.
                default:
                    CrcLogger.LOG_WARNING(LOG_TAG, "Unsupported Geometry Type " + m_tgEventMapFeature.getComputedGeometry().getType());
            }
        }
        return coordinates;
    }

    /**
     * @return a path (array of lat/lng sub-arrays) from this primary geometry
     */
    @NotNull public List<List<LatLng>> getPath()
    {
        // Without a computed geometry the type stays UNKNOWN and the switch falls to the default
        // branch, returning an empty path.
        GeoJSONGeometryType geometryType = GeoJSONGeometryType.UNKNOWN;
        if (m_tgEventMapFeature.getComputedGeometry() != null)
            geometryType = m_tgEventMapFeature.getComputedGeometry().getType();
        ArrayList<List<LatLng>> path = new ArrayList<>();

        switch (geometryType) {
            case LINE_STRING:
                LineString lineString = (LineString) m_tgEventMapFeature.getComputedGeometry().getGeometry();
                // A single line string becomes a path with exactly one inner list.
                path.add(getLatLngFromLineString(lineString));
                break;
            case MULTI_LINE_STRING:
                // copy the line strings one by one
                MultiLineString multiLineString = (MultiLineString) m_tgEventMapFeature.getComputedGeometry().getGeometry();
                int length2 = multiLineString.getNumGeometries();
                // Each part becomes its own inner list, so separate segments are not joined into
                // one polyline.
                for (int i=0; i<length2; i++)
                {
                    LineString line = (LineString) multiLineString.getGeometryN(i);
                    path.add(getLatLngFromLineString(line));
                }
                break;
            default:
                CrcLogger.LOG_WARNING(LOG_TAG, "Unsupported geometry type " + geometryType);
                break;
        }
        return path;
    }

    public int getLineColor() {
        return m_lineColor;
    }

    public void setLineColor(int lineColor) {
        m_lineColor = lineColor;
    }

    @Nullable
    public ArrayList<DetourInfo> getDetours() {
        return m_tgEventMapFeature.getDetours();
    }

    /**
     * A feature counts as a point when its bounds collapse to one spot, with equal south-west and
     * north-east latitude and longitude; null bounds give false.
     */
    public boolean isPointGeometry() {
        boolean result = false;
        LatLngBounds latLngBounds = getBounds();
        if (latLngBounds != null)
        {
            if (latLngBounds.southwest.latitude == latLngBounds.northeast.latitude &&
                    latLngBounds.southwest.longitude == latLngBounds.northeast.longitude)
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * @return mapfeature priority
     */
    public int getPriority() {
        return m_tgEventMapFeature.getPriority();
    }

    //  ================
    //  = Distance logic =
    //  ================
    public void setDistanceAndDirectionListener (@Nullable EventMapFeatureDistanceAndDirectionListener distanceAndDirectionListener) {
        m_distanceAndDirectionListener = distanceAndDirectionListener;
    }

    public void setDistanceAndDirectionFromUserLocationWithSector(@NotNull KnowledgeConeSector knowledgeConeSector) {
        // Without a computed geometry the stored distance and direction keep their previous values
        // and the listener is not called.
        if (m_tgEventMapFeature.getComputedGeometry() != null) {
            DistanceAndDirectionPair result = knowledgeConeSector.getDistanceAndDirectionFromGeometry(m_tgEventMapFeature.getComputedGeometry());
            m_distanceFromUserLocation = result.distance;
            m_directionFromUserLocation = result.direction;

            if (m_distanceAndDirectionListener != null) {
                // notify the listener
                m_distanceAndDirectionListener.onEventMapFeatureUpdatedDistanceAndDirection(this);
            }
        }
        else {
            CrcLogger.LOG_ERROR(LOG_TAG, "Computed geometry is null and we cannot set Distance and Direction from User Location");
        }
    }


    public double getDistanceFromUserLocation() {
        return m_distanceFromUserLocation;
    }

    public double getDirectionFromUserLocation() {
        return m_directionFromUserLocation;
    }

    @Nullable
    public EventReport getEventReport() {
        return m_eventReport;
    }

    public void setEventReport(@Nullable EventReport eventReport) {
        this.m_eventReport = eventReport;
    }

    @Nullable public Geometry getGeometry () {
        return m_tgEventMapFeature.getComputedGeometry() != null ? m_tgEventMapFeature.getComputedGeometry().getGeometry() : null;
    }

    @Nullable
    public Date getTellMeLastPlayedDate() {
        return m_tellMeLastPlayedDate;
    }

    public void setTellMeLastPlayedDate(@Nullable Date tellMeLastPlayedDate) {
        m_tellMeLastPlayedDate = tellMeLastPlayedDate;
    }



    //  ================
    //  = PARCELABLE =
    //  ================

    public static final Comparator<EventMapFeature> DISTANCE_AND_DIRECTION_COMPARATOR = new Comparator<EventMapFeature>() {
        // Sorts by direction ascending and breaks ties by distance ascending: two features at
        // direction 10 with distances 3 and 5 compare as -1, putting the nearer first; equal in
        // both gives 0.
        @Override
        public int compare(EventMapFeature lhs, EventMapFeature rhs) {
            int result = 0;

            // direction
            if (lhs.m_directionFromUserLocation < rhs.m_directionFromUserLocation) {
                result = -1;
            }
            else if (lhs.m_directionFromUserLocation > rhs.m_directionFromUserLocation) {
               result = 1;
            }
            // if the direction between the two is the same, check the distance
            else if (lhs.m_distanceFromUserLocation < rhs.m_distanceFromUserLocation) {
                result = -1;
            }
            else if (lhs.m_distanceFromUserLocation > rhs.m_distanceFromUserLocation) {
                result = 1;
            }

            return result;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @NotNull public static final Parcelable.Creator<EventMapFeature> CREATOR = new Parcelable.Creator<EventMapFeature>() {
        public EventMapFeature createFromParcel(@NotNull Parcel in) {
            return new EventMapFeature(in);
        }
        public EventMapFeature[] newArray(int size) {return new EventMapFeature[size];}
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Bundle bundle = new Bundle(4);
        bundle.putParcelable(TG_EVENT_MAP_FEATURE_KEY, m_tgEventMapFeature);
        bundle.putDouble("distanceFromUserLocation", m_distanceFromUserLocation);
        bundle.putDouble("directionFromUserLocation", m_directionFromUserLocation);
        bundle.putInt("lineColor", m_lineColor);
        // The tell-me date is stored as a Serializable and may be null; the listener and event
        // report are not written.
        bundle.putSerializable(EVENT_MAP_FEATURE_TELL_ME_LAST_PLAYED_KEY, m_tellMeLastPlayedDate);
        parcel.writeBundle(bundle);
    }


    //  =================
    //  = FETCH LOGIC =
    //  =================

    /**
     * Override the getURL to return the url for the event map features endpoint
     */
    @Nullable @Override
    public String getURL(@NotNull final Context context) {
        // The id is URL-encoded so characters such as spaces or slashes cannot break the path
        // appended to the shared controller's base URL.
        return EventReportsController.getSharedInstance().getURL() + "/eventMapFeatures/" + Uri.encode(getId());
    }

    @Override
    public void fetch(@NotNull final Context context) {
        // Delegates to the base fetch with TGEventMapFeature as the expected response type; the
        // overload below also passes query parameters.
        fetch(context, TGEventMapFeature.class);
    }

    @Override
    public void fetch(@NotNull final Context context, @Nullable final Map<String, String> parameters) {
        fetch(context, TGEventMapFeature.class, parameters);
    }

    @Nullable
    @Override
    public Object processJSONResponse(@NotNull ApiResponseWrapper wrapper) {
        // Always returns null: a successful response updates this instance in place, so existing
        // references see the new data and color.
        Object object = wrapper.getFirstInstance();
        if (wrapper.wasRequestSuccessful()) {
            if (object != null && object instanceof TGEventMapFeature) {
                TGEventMapFeature tgEventMapFeature = (TGEventMapFeature) object;
                // update in place
                update(tgEventMapFeature);
            }
            else {
                CrcLogger.LOG_ERROR(LOG_TAG, "Response from server is not a valid TGEventMapFeature instance");
            }
        }
        else {
            CrcLogger.LOG_ERROR(LOG_TAG, "Response from server was not successful. Reason is " + wrapper.getErrorMessage());
        }
        return null;
     }

    //  ================
    //  = HELPER LOGIC =
    //  ================

    private List<LatLng> getLatLngFromLineString(@NotNull LineString lineString) {
        // Converts every vertex in order into a list sized in advance, swapping JTS x and y into
        // LatLng latitude and longitude.
        int length1 = lineString.getNumPoints();
        ArrayList<LatLng> latLngAnopher = new ArrayList<>(length1);
        for (int i=0; i<length1; i++)
        {
            Coordinate coordinate = lineString.getCoordinateN(i);
            latLngAnopher.add(new LatLng(coordinate.y, coordinate.x));
        }
        return latLngAnopher;
    }
}
