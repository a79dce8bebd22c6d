/*
 * Wraps a TGCamera record and exposes its id, name, route, map position, linear reference and
 * views. Cameras sort first by route designator and then by linear reference along the route.
 * updateNonCurrentViews registers a listener and then does one of two things: it refetches the
 * camera from the cameras API when any view is an hour old or more, or it notifies listeners at
 * once. processJSONResponse then swaps in the fetched TGCamera. For parceling, the wrapped
 * TGCamera is stored in a Bundle under a single key, which the private constructor reads back.
 */
package crc.carsapp.modules.cameras.models;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.SortUtils;
import crc.carsapp.R;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Camera extends Fetchable implements Parcelable, Comparable<Camera>
{
    private static final String     LOG_TAG                 = "Camera";

    /**
     * Every getter reads through this object. A successful fetch replaces it outright, so values
     * read before a fetch may differ from those read after.
     */
    @NotNull
    private TGCamera    m_tgCamera          = new TGCamera();

    /**
     * writeToParcel and the Parcel constructor must use this same key.
     */
    private static final String     TG_CAMERA_KEY           = "tgCamera";

    private Camera(@NotNull Parcel parcel)
    {
        // The class loader is passed so the Bundle can rebuild the nested TGCamera.
        final Bundle bundle = parcel.readBundle(Camera.class.getClassLoader());

        m_tgCamera = bundle.getParcelable(TG_CAMERA_KEY);
    }

    public Camera(@NotNull TGCamera camera)
    {
        m_tgCamera = camera;
    }

    public int getId()
    {
        return m_tgCamera.getId();
    }

    public String getName()
    {
        return m_tgCamera.getName();
    }

    public String getRouteId()
    {
        return m_tgCamera.getLocation().getRouteId();
    }

    @NotNull
    public List<CameraView> getViews()
    {
        return m_tgCamera.getViews();
    }

    public LatLng getLocation()
    {
        // A new LatLng is built from the location's latitude and longitude on every call.
        return new LatLng(m_tgCamera.getLocation().getLatitude(), m_tgCamera.getLocation().getLongitude());
    }

    public double getLinearReference()
    {
        return m_tgCamera.getLocation().getLinearReference();
    }

    public boolean hasValidView()
    {
        // True when at least one view exists, whether or not that view's URL is set;
        // CameraView.isValid is the separate URL check.
        return getViews().size() > 0;
    }

    @Override
    public int compareTo(@NotNull Camera camera)
    {
        // Route designator decides first, and linear reference only breaks ties. For example, two
        // cameras on the same route at 5.0 and 12.3 are ordered by
        // SortUtils.linearReferenceComparator on those two values.
        int diff = SortUtils.routeDesignatorComparison(getRouteId(), camera.getRouteId());
        if (diff == 0)
        {
            // same route designator, so order by linear reference
            diff = SortUtils.linearReferenceComparator(getLinearReference(), camera.getLinearReference());
        }

        return diff;
    }

    public void updateNonCurrentViews(@NotNull Context context, @NotNull FetchableListener listener)
    {
        // The listener is added before the branch, so it is registered either way. With no stale
        // views, including an empty view list, listeners are notified at once and no network call
        // is made.
        addListener(listener);

        if (hasOldViews())
        {
            fetch(context);
        }
        else
        {
            notifyListenersOfUpdate();
        }
    }

    private boolean hasOldViews()
    {
        boolean hasOldViews = false;

        // The loop stops at the first view whose isCurrent is false. An empty view list yields
        // false.
        for (final CameraView view : m_tgCamera.getViews())
        {
            if (!view.isCurrent())
            {
                hasOldViews = true;
                break;
            }
        }
        
        return hasOldViews;
    }


    ////////////////////////////////////////////////////////////
    // Fetchable overrides
    ////////////////////////////////////////////////////////////

    @Override
    @Nullable
    public String getURL(@NotNull Context context)
    {
        // For example, camera id 42 gives the base string resource followed by /cameras/42.
        return context.getString(R.string.tgcameras_api_base) + "/cameras/" + m_tgCamera.getId();
    }

    @Override
    public void fetch(@NotNull Context context)
    {
        // TGCamera.class names the model type the response is parsed into, matching the instanceof
        // check in processJSONResponse.
        fetch(context, TGCamera.class);
    }

    @Override
    public void fetch(@NotNull Context context, @Nullable Map<String, String> headers)
    {
        fetch(context, TGCamera.class, headers);
    }

    @Override
    @Nullable
    public Object processJSONResponse(@NotNull ApiResponseWrapper apiResponse)
    {
        // Only a TGCamera replaces the wrapped data. Anything else is logged and the previous
        // camera data is kept. The method returns null in both cases.
        Object obj = apiResponse.getFirstInstance();
        if (obj != null && obj instanceof TGCamera)
        {
            m_tgCamera = (TGCamera) obj;
        }
        else
        {
            CrcLogger.LOG_ERROR(LOG_TAG, "Response is not a valid instance of TGCamera");
        }

        return null;
    }

    ////////////////////////////////////////////////////////////
    // Parcelable methods
    ////////////////////////////////////////////////////////////

    public static final Creator<Camera> CREATOR = new Creator<Camera>() {
        @Override
        public Camera createFromParcel(@NotNull Parcel in) {
            return new Camera(in);
        }

        @Override
        public Camera[] newArray(int size) {
            return new Camera[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags)
    {
        // The bundle holds only the one TGCamera entry, and its layout must match what the Parcel
        // constructor reads.
        final Bundle bundle = new Bundle(1);

        bundle.putParcelable(TG_CAMERA_KEY, m_tgCamera);

        dest.writeBundle(bundle);
    }
}
