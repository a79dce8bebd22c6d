/*
 * Loads RWIS station reports through a chained fetch: display field settings first, then traffic
 * cameras, then the reports themselves, with each step starting the next from onFetchableUpdate. A
 * step is skipped when its data is already held. After a successful report response, every report
 * is filtered against the display fields and linked to the nearest camera within a distance read
 * from resources. fetch stores the context and that distance for the later steps, so it must run
 * before the callbacks fire. The collection can also be narrowed to map bounds or parcelled, and
 * only the report list goes into the parcel.
 */
package crc.carsapp.modules.rwis.collections;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.ModelCollection;
import crc.carsapp.R;
import crc.carsapp.modules.cameras.collections.CameraCollection;
import crc.carsapp.modules.cameras.models.Camera;
import crc.carsapp.modules.rwis.models.RwisValueConverter;
import crc.carsapp.modules.rwis.models.StationReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RwisCollection extends ModelCollection<StationReport> implements Parcelable,
        Fetchable.FetchableListener {

    private static final String LOG_TAG = "RwisCollection";

    private static final String RWIS_COLLECTION_STATION_REPORTS_KEY = "stationReports";

    /**
     * Kept across fetches, so the display fields are requested only until they have loaded once.
     */
    @Nullable
    private RwisDisplayFieldCollection m_fieldDisplayCollection;

    /**
     * Kept across fetches; a non-empty camera list lets later fetches skip the camera request.
     */
    @Nullable
    private CameraCollection m_cameraCollection;

    @NotNull
    private Context m_context;

    /**
     * This value is compared with Location.distanceTo results, so it is in metres. Each fetch sets
     * it again from a string resource.
     */
    private double m_maximumCameraDistance;

    public static final Parcelable.Creator<RwisCollection> CREATOR =
            new Parcelable.Creator<RwisCollection>() {

                public RwisCollection createFromParcel(Parcel in) {
                    return new RwisCollection(in);
                }

                public RwisCollection[] newArray(int size) {
                    return new RwisCollection[size];
                }
            };

    public RwisCollection() {
        super();
    }

    /**
     * Unparceling constructor
     */
    private RwisCollection(@NotNull Parcel parcel) {

        super();
        // Only the report list is restored; display fields, cameras, context and camera distance
        // stay unset after unparcelling. The StationReport class loader lets the Bundle rebuild
        // its Parcelable entries.
        m_models = parcel.readBundle(StationReport.class.getClassLoader())
                .getParcelableArrayList(RWIS_COLLECTION_STATION_REPORTS_KEY);
    }

    @NotNull
    public RwisCollection getStationsInBounds(@NotNull LatLngBounds bounds) {

        ArrayList<StationReport> visibleStations = new ArrayList<StationReport>();

        // The new collection holds the same StationReport objects, not copies, and none of this
        // collection's display field, camera or context state.
        for (StationReport station : m_models) {

            if (bounds.contains(station.getLocation().getPosition())) {
                visibleStations.add(station);
            }
        }

        RwisCollection newCollection = new RwisCollection();
        newCollection.m_models = visibleStations;

        return newCollection;
    }

    @Override
    public void fetch(@NotNull Context context) {
        fetch(context, StationReport.class);
    }

    @Override
    public void fetch(@NotNull Context context, @Nullable Map<String, String> params) {
        // This overload passes straight to the superclass's three-argument fetch instead of the
        // overridden two-argument one below.
        fetch(context, StationReport.class, params);
    }

    @Override
    protected void fetch(@NotNull Context context, Class classType) {

        // The context is stored because the callbacks that continue the chain receive no context
        // of their own.
        m_context = context;
        m_maximumCameraDistance =
                Double.parseDouble(context.getString(R.string.rwis_maximumcameradistance));

        // Display fields are fetched only while they have not loaded, so after a failed load the
        // next fetch asks for them again.
        if (m_fieldDisplayCollection != null && m_fieldDisplayCollection.fieldsHaveLoaded()) {
            fetchCameras();
        } else {
            fetchDisplayFields();
        }
    }

    @Override
    public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object data) {

        // The data payload is ignored; each callback only moves the chain on by one step.
        if (fetchable instanceof RwisDisplayFieldCollection) {

            fetchCameras();

        } else if (fetchable instanceof CameraCollection) {

            CrcLogger.LOG_INFO(LOG_TAG, "Fetching station data for RWIS");
            // super.fetch sends the superclass request for the report URL, whereas calling this
            // class's fetch would restart the chain.
            super.fetch(m_context, StationReport.class);
        }
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode) {

        // A failed step is only logged, so the station reports are not requested in that round.
        if (fetchable instanceof RwisDisplayFieldCollection) {

            CrcLogger.LOG_ERROR(LOG_TAG,
                    "Fetch of RWIS Display Field collection failed. Error code is " + errorCode);

        } else if (fetchable instanceof CameraCollection) {

            CrcLogger.LOG_ERROR(LOG_TAG,
                    "Fetch of camera collection failed. Error code is " + errorCode);
        }
    }

    private void fetchDisplayFields() {

        CrcLogger.LOG_INFO(LOG_TAG, "Fetching display fields for RWIS");

        m_fieldDisplayCollection = new RwisDisplayFieldCollection();
        m_fieldDisplayCollection.addListener(this);
        m_fieldDisplayCollection.fetch(m_context);
    }

    private void fetchCameras() {

        // An empty camera list counts as not loaded, so if no cameras come back, each fetch
        // requests them again.
        if (m_cameraCollection != null && m_cameraCollection.getAllModels().size() != 0) {

            CrcLogger.LOG_INFO(LOG_TAG, "Fetching stations (cameras already loaded)");
            super.fetch(m_context, StationReport.class);

        } else {

            CrcLogger.LOG_INFO(LOG_TAG, "Fetching cameras for RWIS");
            m_cameraCollection = new CameraCollection();
            m_cameraCollection.addListener(this);
            m_cameraCollection.fetch(m_context);
        }
    }

    @Override
    @Nullable
    public String getURL(@NotNull Context context) {
        return context.getString(R.string.tgrwis_api_base) + "/stationReports";
    }

    @Override
    @Nullable
    public CollectionUpdateData<StationReport> processJSONResponse(@NotNull ApiResponseWrapper response) {

        CollectionUpdateData<StationReport> updateData = null;

        if (response.wasRequestSuccessful()) {

            ArrayList<StationReport> newStations = null;

            try {

                // The cast checks only that the object is an ArrayList. Generic element types are
                // erased, so a list of the wrong element type is not caught here.
                newStations = (ArrayList<StationReport>) response.getObjectArray();

            } catch (ClassCastException e) {
                CrcLogger.LOG_ERROR(LOG_TAG, "Unable to cast response to list of StationReport instances");
            }

            if (newStations != null) {

                // m_models is replaced before filtering because filterStations works on m_models.
                // The old list is kept so it can be passed into the update data beside the new
                // one.
                List<StationReport> oldReports = m_models;
                m_models = newStations;

                filterStations();

                updateData = new CollectionUpdateData<StationReport>(m_models, null, oldReports);

            } else {
                CrcLogger.LOG_ERROR(LOG_TAG, "Null station data returned by server");
            }

        } else {

            CrcLogger.LOG_ERROR(LOG_TAG, "Server request for RWIS Stations failed. " +
                    "Reason is " + response.getErrorMessage());
        }

        // Null is returned after a failed request, a failed cast or a null list, and m_models is
        // then left untouched.
        return updateData;
    }

    private void filterStations() {

        RwisValueConverter valueConverter = new RwisValueConverter();

        for (StationReport station : m_models) {

            // Each report is changed in place: its data is filtered by the display field settings,
            // and a nearby camera may be attached.
            station.filterStationData(m_fieldDisplayCollection, valueConverter, m_context);
            findNearbyCamera(station);
        }
    }

    private void findNearbyCamera(StationReport stationReport) {

        Camera camera = null;
        // Starting the search 100 above the limit means farther cameras are never taken. With a
        // limit of 500, cameras at 550 and 300 end with 300, which passes the final check and is
        // set. A single camera at 550 is held but fails the check, so no camera is set.
        double closestDistance = m_maximumCameraDistance + 100.0;
        LatLng stationCoordinate = stationReport.getLocation().getPosition();

        if(m_cameraCollection != null) {

            List<Camera> cameras = m_cameraCollection.getAllModels();

            for (Camera currentCamera : cameras) {

                LatLng currentCameraCoordinate = currentCamera.getLocation();

                float distance = distanceBetween(stationCoordinate, currentCameraCoordinate);

                if (distance < closestDistance) {

                    closestDistance = distance;
                    camera = currentCamera;
                }
            }
        }

        if (camera != null && closestDistance <= m_maximumCameraDistance) {
            stationReport.setNearbyCamera(camera);
        }
    }

    private float distanceBetween(LatLng latLng1, LatLng latLng2) {

        // The two Location objects exist only to use distanceTo, which returns an approximate
        // distance in metres.
        Location loc1 = new Location("gps");
        Location loc2 = new Location("gps");

        loc1.setLatitude(latLng1.latitude);
        loc1.setLongitude(latLng1.longitude);

        loc2.setLatitude(latLng2.latitude);
        loc2.setLongitude(latLng2.longitude);

        return loc1.distanceTo(loc2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        Bundle bundle = new Bundle(1);
        // Only the report list is written to the parcel.
        bundle.putParcelableArrayList(RWIS_COLLECTION_STATION_REPORTS_KEY,
                m_models);

        parcel.writeBundle(bundle);
    }
}
