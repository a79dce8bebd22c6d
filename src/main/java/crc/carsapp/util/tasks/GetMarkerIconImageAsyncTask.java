/*
 * Shows a map marker once the parent icon task delivers its bitmap, swapping in that bitmap as the
 * marker's icon when one arrived. When an overlay manager is supplied, the marker is touched only
 * if that manager still reports holding it. This means a marker dropped while its image loaded
 * stays unchanged.
 */
package crc.carsapp.util.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import crc.carsapp.overlayManagers.OverlayQueryable;
import crc.carsapp.util.GoogleMapsMarkerWrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclass of GetIconImageAsyncTask that assigns the new image to a Google Maps Marker Wrapper.
 */
public class GetMarkerIconImageAsyncTask extends GetIconImageAsyncTask
{
    private static final String LOG_TAG = "GetMarkerIconImageAsyncTask";

    @NotNull
    private GoogleMapsMarkerWrapper m_marker;
    /**
     * Optional; when null, the membership check is skipped and the marker is always updated.
     */
    @Nullable
    private OverlayQueryable m_overlayManager;

    public GetMarkerIconImageAsyncTask( @NotNull Context context, @NotNull GoogleMapsMarkerWrapper marker )
    {
        super( context );
        m_marker = marker;
    }

    public GetMarkerIconImageAsyncTask( @NotNull Context context, @NotNull GoogleMapsMarkerWrapper marker,
                                        @Nullable OverlayQueryable overlayManager )
    {
        super( context );
        m_marker = marker;
        m_overlayManager = overlayManager;
    }

    @Override
    protected void onPostExecute(@Nullable Bitmap result)
    {
        // The null test comes first, so hasMarker is only called on a real manager.
        if( m_overlayManager == null || m_overlayManager.hasMarker( m_marker ) )
        {
            try
            {
                if( result != null )
                {
                    m_marker.setIcon( BitmapDescriptorFactory.fromBitmap( result ) );
                }
                // Runs even when the bitmap is null, so the marker still appears with whatever
                // icon it already had.
                m_marker.setVisible( true );
            }
            catch( RuntimeException e )
            {
                // Marker errors are ignored
            }
        }
    }
}
