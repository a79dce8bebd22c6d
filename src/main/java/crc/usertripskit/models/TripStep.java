/*
 * Holds one step of a trip (instructions, distance, duration, path points, bounds, and optional
 * transit details and route segment) and moves it between Google directions data, a JSON-facing
 * getter/setter view, Android parcels and deep copies. The Google constructor decodes the encoded
 * polyline into points and builds bounds from the step's start and end locations. writeToParcel
 * packs nine values into one Bundle under the key constants, and the private Parcel constructor,
 * reached through CREATOR, reads them back by the same keys. copy() rebuilds the coordinate list
 * and transit details so the duplicate shares no mutable point list with the source.
 */
package crc.usertripskit.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;

import crc.apikit.json.TGLatLngRect;
import crc.apikit.json.TGLineString;
import crc.usertripskit.models.json.GoogleTransitDetails;
import crc.usertripskit.models.json.GoogleTripStep;
import crc.usertripskit.models.json.TGRouteSegment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TripStep implements Parcelable
{
//=================================================================================================
// Constants
private static final String STEP_SEQUENCE_KEY   = "stepSequence";
/**
 * Bundle keys written by writeToParcel and read by the Parcel constructor; both sides must use the
 * same key for each field or the value silently falls back to its default on read.
 */
private static final String INSTRUCTIONS_KEY    = "instructions";
private static final String DISTANCE_METERS_KEY = "distanceMeters";
private static final String LOCALIZED_DISTANCE_KEY = "localizedDistance";
private static final String DURATION_SECONDS_KEY   = "durationSeconds";
private static final String LOCALIZED_DURATION_KEY = "localizedDuration";
private static final String COORDINATES_KEY        = "coordinates";
private static final String BOUNDS_KEY             = "bounds";
private static final String TRANSIT_DETAILS_KEY    = "transit_details";

//=================================================================================================
// Attributes
private int m_stepSequence;
/**
 * Text fields start as empty strings so a step built with the no-argument constructor has non-null
 * text before any setter runs.
 */
@NotNull private String m_instructions = "";
private double m_distanceMeters;
@NotNull private String m_localizedDistance = "";
private long m_durationSeconds;
@NotNull private String m_localizedDuration = "";
@NotNull private ArrayList<LatLng> m_coordinates = new ArrayList<>();
@Nullable private LatLngBounds m_tripStepBounds;
/**
 * Set by the Google constructor only when the source step carries transit details, so walking or
 * driving steps keep null here.
 */
@Nullable private TransitDetails m_transitDetails;
/**
 * Assigned only through setRouteSegment; neither the constructors nor copy() fill it.
 */
@Nullable private TGRouteSegment m_routeSegment;

//=================================================================================================
// Public Functions
public TripStep()
{
}

private TripStep(@NotNull final Parcel parcel) {
    // The class loader lets the Bundle rebuild the LatLng list, LatLngBounds and TransitDetails
    // values it holds.
    final Bundle bundle = parcel.readBundle(TripStep.class.getClassLoader());

    // A missing key yields 0 here and 0.0 or 0L for the distance and duration reads below, and the
    // strings fall back to "".
    m_stepSequence = bundle.getInt(STEP_SEQUENCE_KEY, 0);
    m_instructions = bundle.getString(INSTRUCTIONS_KEY, "");
    m_distanceMeters = bundle.getDouble(DISTANCE_METERS_KEY);
    m_localizedDistance = bundle.getString(LOCALIZED_DISTANCE_KEY, "");
    m_durationSeconds = bundle.getLong(DURATION_SECONDS_KEY);
    m_localizedDuration = bundle.getString(LOCALIZED_DURATION_KEY, "");
    m_coordinates = bundle.getParcelableArrayList(COORDINATES_KEY);
    m_tripStepBounds = bundle.getParcelable(BOUNDS_KEY);
    m_transitDetails = bundle.getParcelable(TRANSIT_DETAILS_KEY);
}

public TripStep(@NotNull final GoogleTripStep googleTripStep, final int stepSequenceNo)
{
    m_stepSequence = stepSequenceNo;
    // Instructions are stored as the HTML text Google supplies, not stripped to plain text.
    m_instructions = googleTripStep.getHTMLInstructions();
    m_durationSeconds = (long)googleTripStep.getDuration().getValue();
    m_localizedDuration = googleTripStep.getDuration().getText();
    m_distanceMeters = googleTripStep.getDistance().getValue();
    m_localizedDistance = googleTripStep.getDistance().getText();

    final LatLng startLocation = googleTripStep.getStartLocation().asLatLng();
    final LatLng endLocation   = googleTripStep.getEndLocation().asLatLng();
    final String encodedPath   = googleTripStep.getPolyline().getPoints();

    // Get the coordinates from the encoded polyline string
    final List<LatLng> lineStringPath = PolyUtil.decode(encodedPath);
    // Stores the decoded list itself as the step's coordinate list.
    m_coordinates = (ArrayList<LatLng>)lineStringPath;

    // Mark the bounds from the start and end locations
    final LatLngBounds.Builder builder = LatLngBounds.builder();
    builder.include(startLocation);
    builder.include(endLocation);
    m_tripStepBounds = builder.build();

    final GoogleTransitDetails transitDetails = googleTripStep.getTransitDetails();
    if (transitDetails != null) {
        m_transitDetails = new TransitDetails(transitDetails);
    }
}

public int getStepSequence()
{
    return m_stepSequence;
}

public void setStepSequence(final int stepSequence)
{
    m_stepSequence = stepSequence;
}

@NotNull
public String getInstructions()
{
    return m_instructions;
}

public void setInstructions(final String instructions)
{
    m_instructions = instructions;
}

public double getDistanceMeters()
{
    return m_distanceMeters;
}

public void setDistanceMeters(final double distanceMeters)
{
    m_distanceMeters = distanceMeters;
}

@NotNull
public String getLocalizedDistance()
{
    return m_localizedDistance;
}

public void setLocalizedDistance(final String localizedDistance)
{
    m_localizedDistance = localizedDistance;
}

public long getDurationSeconds()
{
    return m_durationSeconds;
}

public void setDurationSeconds(final long durationSeconds)
{
    m_durationSeconds = durationSeconds;
}

@NotNull
public String getLocalizedDuration()
{
    return m_localizedDuration;
}

public void setLocalizedDuration(final String localizedDuration)
{
    m_localizedDuration = localizedDuration;
}

@Nullable
public TGRouteSegment getRouteSegment()
{
    return m_routeSegment;
}

public void setRouteSegment(@Nullable final TGRouteSegment routeSegment)
{
    m_routeSegment = routeSegment;
}

@Nullable
public TGLineString getLineString()
{
    // Builds a new TGLineString from the current coordinate list on each call.
    return new TGLineString(m_coordinates);
}

public void setLineString(final TGLineString lineString)
{
    // Replaces the whole coordinate list with the array produced from the line string.
    m_coordinates = lineString.asLatLngArray();
}

@Nullable
TGLatLngRect getBounds()
{
    // Null bounds give a null rectangle instead of an exception, which lets copy() pass the result
    // straight to setBounds.
    return m_tripStepBounds != null ? new TGLatLngRect(m_tripStepBounds) : null;
}

public void setBounds(final TGLatLngRect bounds)
{
    // A null rectangle clears the bounds, mirroring getBounds.
    m_tripStepBounds = bounds != null ? bounds.asLatLngBounds() : null;
}

//-------------------------------------------------------------------------------------------------
@JsonIgnore
@NotNull
public ArrayList<LatLng> getCoordinates() {
    return m_coordinates;
}

@JsonIgnore
@Nullable
public TransitDetails getTransitDetails() {
    return m_transitDetails;
}

//-------------------------------------------------------------------------------------------------
//--Parcelable Functions--
@Override
public int describeContents()
{
    // Returns 0 because the parcel holds no file descriptors or other special objects.
    return 0;
}

//-------------------------------------------------------------------------------------------------
@Override
public void writeToParcel(@NotNull final Parcel parcel, final int i) {
    // Initial capacity of nine matches the nine entries put below.
    final Bundle bundle = new Bundle(9);

    bundle.putInt(STEP_SEQUENCE_KEY, m_stepSequence);
    bundle.putString(INSTRUCTIONS_KEY, m_instructions);
    bundle.putDouble(DISTANCE_METERS_KEY, m_distanceMeters);
    bundle.putString(LOCALIZED_DISTANCE_KEY, m_localizedDistance);
    bundle.putLong(DURATION_SECONDS_KEY, m_durationSeconds);
    bundle.putString(LOCALIZED_DURATION_KEY, m_localizedDuration);
    bundle.putParcelableArrayList(COORDINATES_KEY, m_coordinates);
    bundle.putParcelable(BOUNDS_KEY, m_tripStepBounds);
    bundle.putParcelable(TRANSIT_DETAILS_KEY, m_transitDetails);

    // The whole step goes into the parcel as a single Bundle, which the private constructor reads
    // back with readBundle.
    parcel.writeBundle(bundle);
}

//-------------------------------------------------------------------------------------------------
@NotNull
public TripStep copy() {
    final TripStep copy = new TripStep();
    copy.m_stepSequence         = m_stepSequence;
    // The strings are immutable, so sharing the references between original and copy is enough.
    copy.m_instructions         = m_instructions;
    copy.m_distanceMeters       = m_distanceMeters ;
    copy.m_localizedDistance    = m_localizedDistance;
    copy.m_durationSeconds      = m_durationSeconds;
    copy.m_localizedDuration    = m_localizedDuration;
    // The guard means a null list leaves the copy with the empty list made by its no-argument
    // constructor.
    if (m_coordinates != null) {
        final ArrayList<LatLng> coordinatesCopy = new ArrayList<>(m_coordinates.size());

        for (final LatLng latLng: m_coordinates) {
            // A new LatLng per point gives the copy its own list, so adding or removing points on
            // one step does not change the other.
            final LatLng latLngCopy = new LatLng(latLng.latitude, latLng.longitude);
            coordinatesCopy.add(latLngCopy);
        }
        copy.m_coordinates = coordinatesCopy;
    }
    // Bounds pass through TGLatLngRect and back, yielding a new LatLngBounds, or null when the
    // source has none.
    copy.setBounds(getBounds());
    if (m_transitDetails != null) {
        // Transit details are duplicated through their own copy() so the two steps do not share
        // that object.
        copy.m_transitDetails = m_transitDetails.copy();
    }
    return copy;
}

//-------------------------------------------------------------------------------------------------
public static final Parcelable.Creator<TripStep> CREATOR = new Parcelable.Creator<TripStep>() {
        // Reading goes through the private constructor, which expects the single Bundle written by
        // writeToParcel.
        public TripStep createFromParcel(@NotNull final Parcel in) {
            return new TripStep(in);
        }
        public TripStep[] newArray(final int size) {
            // Returns an array of the requested size with every slot null, for the Parcelable
            // framework to fill.
            return new TripStep[size];
        }
};

}
