package crc.carsapp.util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import crc.apikit.CrcLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class wraps the GoogleMaps Marker class it has some some convenience functions and also
 * makes it possible to hold onto Markers without having them added to the map yet.
 */
public class GoogleMapsMarkerWrapper {

    //////////////////////////
    // Constants
    //////////////////////////

    private static final String LOG_TAG = "GoogleMapsMarkerWrapper";


    //////////////////////////
    // Data Members
    //////////////////////////

    @Nullable
    private MarkerOptions m_markerOptions;

    @Nullable
    private Marker m_marker;

    /**
     * Once set this is never cleared, so background icon tasks can use it to skip markers that
     * were removed while they were queued.
     */
    private boolean m_isRemoved;


    //////////////////////////
    // Constructors
    //////////////////////////

    public GoogleMapsMarkerWrapper( @NotNull MarkerOptions markerOptions ) {
        // The wrapper holds either options that are not yet on a map or a live marker. It never
        // holds both once setMap has run.
        m_markerOptions = markerOptions;
    }

    public GoogleMapsMarkerWrapper( @NotNull MarkerOptions markerOptions, @NotNull GoogleMap map ) {
        this(markerOptions);
        setMap(map);
    }

    //////////////////////////
    // Public Functions
    //////////////////////////

    public void setMap( @NotNull GoogleMap map ) {
        if ( m_markerOptions != null ) {
            // Options are dropped after adding. Later setters then go to the live marker, and a
            // second setMap logs an error instead of adding a duplicate marker.
            m_marker = map.addMarker(m_markerOptions);

            m_markerOptions = null;
        } else {
            // This is also reached after remove(), which clears the options.
            CrcLogger.LOG_ERROR(LOG_TAG, "Can not add marker without options");
        }
    }

    @Nullable
    public Marker getMarker() {
        return m_marker;
    }

    public boolean isRemoved() {
        return m_isRemoved;
    }

    /** removes this marker from the map */
    public void remove() {
        // because of the multi threaded nature of this tool we flag removed so that the marker does not get placed onto the map.
        m_isRemoved = true;

        // now that it has been removed we trash all of its members
        m_markerOptions = null;

        if ( m_marker != null ) {
            m_marker.remove();
            m_marker = null;
        }
    }

    /**
     * This function sets the anchor point, it changes it on the marker if this
     * wrapper has one and the options if otherwise.
     */
    public void setAnchor( float u, float v ) {
        // After remove() both fields are null, so this and the other setters do nothing.
        if ( m_marker != null ) {
            m_marker.setAnchor(u, v);
        } else if ( m_markerOptions != null ) {
            m_markerOptions.anchor(u, v);
        }
    }

    /**
    * This function sets the map bitmap icon, it changes it on the marker
    * if this wrapper has one. If not it is set on the options.
    *
    */
    public void setIcon( @Nullable BitmapDescriptor icon ) {
        // on the first pass of the map this can still be null since the bitmap is not created at marker creation time

        if (m_marker != null && icon != null ) {
            // A null icon never reaches a live marker. Once the marker exists the options are
            // null, so a null icon is ignored.
            m_marker.setIcon(icon);
        } else if ( m_markerOptions != null ) {
            m_markerOptions.icon(icon);
        }
    }

    @Nullable
    public LatLng getPosition() {
        // Returns null after remove().
        return m_marker != null ? m_marker.getPosition() :
                (m_markerOptions != null ? m_markerOptions.getPosition() : null);
    }

    public void setPosition( @NotNull LatLng latLng ) {
        if ( m_marker != null ) {
            m_marker.setPosition(latLng);
        } else if ( m_markerOptions != null ) {
            m_markerOptions.position(latLng);
        }
    }

    public void setVisible( boolean isVisible ) {
        if ( m_marker != null ) {
            m_marker.setVisible(isVisible);
        } else if ( m_markerOptions != null ) {
            m_markerOptions.visible(isVisible);
        }
    }
}
