package crc.carsapp.modules.cameras.collections;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLngBounds;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.ModelCollection;
import crc.carsapp.R;
import crc.carsapp.modules.cameras.models.Camera;
import crc.carsapp.modules.cameras.models.TGCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CameraCollection - Collection subclass used to fetch camera models from the cameras API.
 *
 */
public class CameraCollection extends ModelCollection<Camera> implements Parcelable {
    @SuppressWarnings("WeakerAccess")
    private static final String LOG_TAG = "CameraCollection";
    private static final String CAMERA_COLLECTION_CAMERAS_KEY = "cameras";

    /**
     * The Parcelable contract requires a static CREATOR for the system to rebuild this type from a
     * Parcel.
     */
    public static final Parcelable.Creator<CameraCollection> CREATOR = new Parcelable.Creator<CameraCollection>() {
        @Override
        public CameraCollection createFromParcel(@NotNull Parcel in) {
            return new CameraCollection(in);
        }

        @Override
        public CameraCollection[] newArray(int size) {
            return new CameraCollection[size];
        }
    };

    public CameraCollection() {
        super();
    }

    // Constructor used to instantiate object from a given Parcel
    //
    private CameraCollection(Parcel parcel) {
        super();

        // Get the list of cameras held with in the parcel
        //
        Bundle bundle = parcel.readBundle(Camera.class.getClassLoader());

        // Create new list of Camera objects to assign
        //
        m_models = bundle.getParcelableArrayList(CAMERA_COLLECTION_CAMERAS_KEY);
    }

    /**
     * Constrains the camera collection to the ones within the current screen view.
     *
     * @param mapBounds - The current screen view region.
     * @return A new CameraCollection consisting of the Camera objects within the current screen view.
     */
    public @NotNull CameraCollection getCamerasInBounds(@NotNull LatLngBounds mapBounds) {
        // Iterate through each current camera and determine if it is within the map region
        //
        ArrayList<Camera> camerasInViewport = new ArrayList<>();

        for (Camera camera : m_models) {
            if (mapBounds.contains(camera.getLocation())) {
                // Camera is within the viewport.  Add to list
                //
                camerasInViewport.add(camera);
            }
        }

        // Return a new CameraCollection consisting of the Camera objects within the current screen view
        //
        CameraCollection out = new CameraCollection();

        // The list is new, but it holds the same Camera instances as this collection.
        out.m_models = camerasInViewport;

        return out;
    }

    @Override
    public @Nullable String getURL(@NotNull Context context) {
        return context.getString(R.string.tgcameras_api_base) + "/cameras";
    }

    @Override
    public void fetch(@NotNull Context context) {
        // Delegate with primary type parameter
        //
        fetch(context, TGCamera.class);
    }

    @Override
    public void fetch (@NotNull Context context, @Nullable Map<String, String> params) {
        // Delegate with primary type parameter
        //
        fetch(context, TGCamera.class, params);
    }

    @Override
    public @Nullable CollectionUpdateData<Camera> processJSONResponse(@NotNull ApiResponseWrapper response) {
        // Null is returned on any failure, and m_models is then left unchanged.
        CollectionUpdateData<Camera> out = null;

        if (response.wasRequestSuccessful()) {
            ArrayList<TGCamera> tgCameras = null;

            try {
                // Only the outer list type is checked by this cast. Because of erasure, a wrong
                // element type would throw in the loop below instead.
                tgCameras = (ArrayList<TGCamera>)response.getObjectArray();
            } catch (ClassCastException e) {
                CrcLogger.LOG_ERROR(LOG_TAG, "Unable to cast response to an array of TGCamera instances");
            }

            if (tgCameras != null) {
                // Create Camera object from given TGCamera objects
                //
                ArrayList<Camera> newCameras = new ArrayList<>(tgCameras.size());

                for (TGCamera tgCamera : tgCameras) {
                    Camera newCamera = new Camera(tgCamera);

                    newCameras.add(newCamera);
                }

                // Cache old camera list
                //
                List<Camera> oldCameras = m_models;

                m_models = newCameras;

                // Camera must be Comparable. The list is sorted before being reported.
                Collections.sort(m_models);

                // Report the new and removed cameras
                //
                out = new CollectionUpdateData<>(m_models, null, oldCameras);
            } else {
                CrcLogger.LOG_ERROR(LOG_TAG, "No camera instances returned");
            }
        } else {
            CrcLogger.LOG_ERROR(LOG_TAG, "Camera request was not successful. Reason is " + response.getErrorMessage());
        }

        return out;
    }

    /*
     * Parcelable implementation
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Create bundle that will be written to parcel
        //
        Bundle bundle = new Bundle(1);

        // Store new camera list inside of bundle
        //
        bundle.putParcelableArrayList(CAMERA_COLLECTION_CAMERAS_KEY, m_models);

        // Write bundle to the parcel
        //
        parcel.writeBundle(bundle);
    }
}
