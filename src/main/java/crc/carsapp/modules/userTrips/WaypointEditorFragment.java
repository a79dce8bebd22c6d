/*
 * Lets the user choose a trip waypoint, either by typing an address with place autocomplete or by
 * using the device's last known location. The text-change listener and the dropdown adapter share
 * one place-results collection. Picking a prediction fetches place details, and this fragment,
 * registered as the fetch listener, turns them into a major waypoint. A Google API client started
 * in onCreate caches the last fused location once it connects. Every outcome is passed straight to
 * the hosting BaseActivity's onActivityResult with the request code given to newInstance.
 * Connection failures are resolved one at a time, guarded by a flag that is cleared when the
 * resolution returns or its error dialog closes.
 */
package crc.carsapp.modules.userTrips;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.carsapp.R;
import crc.carsapp.activities.BaseActivity;
import crc.carsapp.collections.GooglePlacesSearchResultsCollection;
import crc.carsapp.listeners.ZoomToPlaceTextChangeListener;
import crc.carsapp.models.googlePlaces.GooglePlaceDetails;
import crc.carsapp.models.googlePlaces.GooglePlacePredictionResult;
import crc.carsapp.modules.search.adapters.ZoomToPlaceSearchResultsAdapter;
import crc.uikit.DialogMessageData;
import crc.uikit.SaveableFragment;
import crc.uikit.UserMessageDialogFragment;
import crc.usertripskit.UserTripViewHelper;
import crc.usertripskit.models.Waypoint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WaypointEditorFragment extends SaveableFragment implements Fetchable.FetchableListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static String LOG_TAG="WaypointEditorFragment";
    public static final String WAYPOINT_EDITOR_WAYPOINT_KEY = "waypoint";
    private static final String WAYPOINT_EDITOR_REQUEST_CODE_KEY = "requestCode";
    public static final String WAYPOINT_EDITOR_PLACE_DETAILS_KEY = "placeDetails";
    private static final String WAYPOINT_EDITOR_RESOLVING_GOOGLE_PLAY_ERROR_KEY = "google_play_error";
    /**
     * Used both for startResolutionForResult and for the Play Services error dialog, and matched
     * in onActivityResult to tell these results apart.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    private static final String DIALOG_ERROR = "dialog_error";

    /**
     * Starts as the waypoint passed to newInstance and is replaced by the place-details path or
     * the current-location path; it can be null after a failed current-location lookup.
     */
    @Nullable
    private Waypoint m_waypoint;
    @NotNull
    private GooglePlacesSearchResultsCollection m_placeResultsCollection = new GooglePlacesSearchResultsCollection();
    /**
     * Set only when a place-details fetch succeeds, so the result extra is null on the
     * current-location path and on a cancel before any selection.
     */
    @Nullable
    private GooglePlaceDetails m_placeDetails;

    private int m_requestCode;
    /**
     * True while a connection-failure resolution or error dialog is pending, so further
     * onConnectionFailed calls do nothing.
     */
    private boolean m_resolvingGoogleApiClientError;
    @Nullable
    private GoogleApiClient m_locationClient;
    @Nullable
    private LatLng m_lastLocation;

    public static WaypointEditorFragment newInstance(@NotNull Waypoint waypoint, int requestCode) {
        WaypointEditorFragment fragment = new WaypointEditorFragment();
        // A retained instance survives configuration changes, so the location client, cached
        // location and selection are not rebuilt each time.
        fragment.setRetainInstance(true);
        Bundle args = new Bundle(3);
        args.putParcelable(WAYPOINT_EDITOR_WAYPOINT_KEY, waypoint);
        args.putInt(WAYPOINT_EDITOR_REQUEST_CODE_KEY, requestCode);
        // Always stored as false; the live flag is kept in the field and never written back to the
        // arguments.
        args.putBoolean(WAYPOINT_EDITOR_RESOLVING_GOOGLE_PLAY_ERROR_KEY, false);
        fragment.setArguments(args);
        return fragment;
    }

    public WaypointEditorFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_waypoint = getArguments().getParcelable(WAYPOINT_EDITOR_WAYPOINT_KEY);
        m_requestCode = getArguments().getInt(WAYPOINT_EDITOR_REQUEST_CODE_KEY);
        m_resolvingGoogleApiClientError = getArguments().getBoolean(WAYPOINT_EDITOR_RESOLVING_GOOGLE_PLAY_ERROR_KEY);
        // Connecting this early gives the client time to cache a location before the user taps the
        // current-location button.
        startLocationClient();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        m_view = inflater.inflate(R.layout.your511_waypoint_editor_fragment, container, false);
        String title = getResources().getString(R.string.your511_edit_trip_destination_title);
        setupFragment(title, false);

        AutoCompleteTextView autoCompleteEditText =
                (AutoCompleteTextView) m_view.findViewById(R.id.your511_edit_waypoint_edittext);

        // Prefills the current address, or an empty field when there is no waypoint.
        autoCompleteEditText.setText(m_waypoint != null ? m_waypoint.getAddress() : "");
        showKeyboard(autoCompleteEditText);

        ZoomToPlaceTextChangeListener textListener =
                new ZoomToPlaceTextChangeListener(getActivity(), m_placeResultsCollection);
        autoCompleteEditText.addTextChangedListener(textListener);

        ZoomToPlaceSearchResultsAdapter autocompleteAdapter =
                new ZoomToPlaceSearchResultsAdapter(getActivity(), m_placeResultsCollection);
        autoCompleteEditText.setAdapter(autocompleteAdapter);
        // Inside the anonymous listener, this would mean the listener, so the fragment is captured
        // here to register it for the fetch callback.
        final WaypointEditorFragment fragment = this;
        autoCompleteEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // dismiss our keyboard from the fragment view
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // The view can be gone if the fragment was detached between the tap and this
                // callback.
                if (getView() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }

                ZoomToPlaceSearchResultsAdapter adapter = (ZoomToPlaceSearchResultsAdapter)parent.getAdapter();
                GooglePlacePredictionResult result = adapter.getPredictionAtIndex(position);
                String placeId = result.getPlaceId();
                String description = result.getDescription();
                GooglePlaceDetails placeDetails = new GooglePlaceDetails(placeId, description);
                // The fetch runs asynchronously; nothing is sent here, and the result comes back
                // through onFetchableUpdate or onFetchableFailure.
                placeDetails.addListener(fragment);
                placeDetails.fetch(getActivity());
            }
        });

        Button getCurrentPlaceButton = (Button) m_view.findViewById(R.id.your511_use_current_location_button);
        getCurrentPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CrcLogger.LOG_INFO(LOG_TAG, "User wants to use current location as waypoint");
                dismissKeyboard();
                // No cached location (client not yet connected, no fix, or permission denied)
                // shows an explanatory dialog instead of sending a result.
                if (m_lastLocation != null) {
                    waypointFromCoordinate(m_lastLocation);
                } else {
                    DialogMessageData dialogData = new DialogMessageData();
                    dialogData.setTitle(getActivity().getResources().getString(R.string.cannot_find_location_title));
                    dialogData.setDetailMessage(getActivity().getResources()
                            .getString(R.string.cannot_find_location_body));
                    UserMessageDialogFragment dialog = UserMessageDialogFragment.newInstance(dialogData);
                    dialog.show(getFragmentManager(), "UserMessageDialogFragment");
                }
            }
        });

        return m_view;
    }

    @Override
    public void onDestroy() {
        // Disconnects and drops the client before the fragment is torn down, so no connection
        // callbacks reach a destroyed fragment.
        stopLocationClient();
        super.onDestroy();
    }

    @Override
    public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object context) {

        CrcLogger.LOG_INFO(LOG_TAG, "onFetchableUpdate from our waypoint editor");

        if (fetchable instanceof GooglePlaceDetails) {
            m_placeDetails = (GooglePlaceDetails)fetchable;
            // An existing waypoint is updated in place, so any fields not set below keep their
            // earlier values.
            if (m_waypoint == null) {
                m_waypoint = new Waypoint();
            }
            m_waypoint.setAddress(m_placeDetails.getDescription());
            m_waypoint.setMajor(true);
            LatLng location = m_placeDetails.getLocation();
            // Without coordinates, the waypoint keeps its previous coordinate, yet the result is
            // still sent as RESULT_OK.
            if (location != null) {
                m_waypoint.setCoordinate(m_placeDetails.getLocation());
            } else {
                CrcLogger.LOG_ERROR(LOG_TAG, "GooglePlaceDetails returned with no lat/lng!");
            }

            sendResult(Activity.RESULT_OK);

        } else {
            CrcLogger.LOG_ERROR(LOG_TAG, "Fetchable is not an instance of GooglePlaceDetails!");
        }
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode) {

        // Failures are only logged: no result is sent and the editor stays open so the user can
        // pick again.
        if (fetchable instanceof GooglePlaceDetails) {
            CrcLogger.LOG_ERROR(LOG_TAG,
                    "Fetch of google place details failed. Error code is " + errorCode);
        }

    }

    private void waypointFromCoordinate(LatLng currentCoordinate) {
        // The field is assigned before the null check, so after a failed lookup it stays null for
        // any later result, including a cancel.
        m_waypoint = UserTripViewHelper.waypointFromCoordinate(currentCoordinate, getActivity());
        if (m_waypoint != null) {
            sendResult(Activity.RESULT_OK);
        } else {
            DialogMessageData dialogData = new DialogMessageData();
            dialogData.setDetailMessage(getString(R.string.your511_no_current_location_found));
            UserMessageDialogFragment dialog = UserMessageDialogFragment.newInstance(dialogData);
            dialog.show(getFragmentManager(), "UserMessageDialogFragment");
        }
    }

    @Override
    protected void cancel() {
        super.cancel();
        CrcLogger.LOG_INFO(LOG_TAG, "User pressed cancel");
        // A cancel still carries the current waypoint and place details as extras, marked
        // RESULT_CANCELED.
        sendResult(Activity.RESULT_CANCELED);
    }

    private void sendResult(int resultCode) {
        // The client is disconnected but its reference is kept; stopLocationClient later
        // disconnects it again and clears it.
        if (m_locationClient != null) {
            m_locationClient.disconnect();
        }
        // When the fragment is detached there is no host to notify and the result is dropped;
        // otherwise the host is cast to BaseActivity.
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra(WAYPOINT_EDITOR_WAYPOINT_KEY, m_waypoint);
            intent.putExtra(WAYPOINT_EDITOR_PLACE_DETAILS_KEY, m_placeDetails);
            BaseActivity baseActivity = (BaseActivity)getActivity();
            baseActivity.onActivityResult(m_requestCode, resultCode, intent);
        }
    }

    // Location services
    synchronized private void startLocationClient() {
        // The client is built once with this fragment as both connection listener and failure
        // listener; every call asks it to connect.
        if (m_locationClient == null) {
            m_locationClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        m_locationClient.connect();
    }

    synchronized private void stopLocationClient() {
        if (m_locationClient != null) {
            // Nulling the field makes the next startLocationClient build a fresh client.
            m_locationClient.disconnect();
            m_locationClient = null;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        CrcLogger.LOG_INFO(LOG_TAG, "Location service client has connected successfully");

        Location lastLocation = null;

        // The client may already have been stopped by the time this callback runs.
        if (m_locationClient != null) {
            try {
                // getLastLocation throws SecurityException without location permission, and it can
                // return null when no fix exists; either way the cached location is not updated.
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(m_locationClient);
            } catch (SecurityException e) {
                CrcLogger.LOG_ERROR(LOG_TAG, "Unable to determine location as user has not granted permission");
            }
        }
        if (lastLocation != null) {
            m_lastLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    @Override
    public void onConnectionSuspended(int request) {
        CrcLogger.LOG_WARNING(LOG_TAG,
                "Connection to Google Play Services lost. Attempting to connect again.");
        if (m_locationClient != null) {
            // Reconnecting reuses the same client, so its callbacks stay registered.
            m_locationClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(@NotNull ConnectionResult connectionResult) {
        if (m_resolvingGoogleApiClientError) {
            CrcLogger.LOG_DEBUG(LOG_TAG, "Already attempting to resolve google play services error");
        } else {

            if (connectionResult.hasResolution()) {
                try {
                    // The flag is set before launching, so failures reported while the resolution
                    // screen is up are ignored; the outcome is expected in onActivityResult with
                    // CONNECTION_FAILURE_RESOLUTION_REQUEST.
                    m_resolvingGoogleApiClientError = true;
                    connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
                } catch (IntentSender.SendIntentException e) {
                    CrcLogger.LOG_ERROR(LOG_TAG,
                            "Error connecting to Google Play Services. Reason \n" + e);
                    if (m_locationClient != null) {
                        // If the resolution intent cannot be started, a plain reconnect is tried
                        // instead.
                        m_locationClient.connect();
                    }
                }
            } else {
                // no resolution
                showErrorDialog(connectionResult.getErrorCode());
                // Keeps repeated failures from stacking error dialogs; onDialogDismissed clears
                // the flag when the dialog closes.
                m_resolvingGoogleApiClientError = true;
            }
        }
    }

    private void showErrorDialog(int errorCode) {
        ErrorDialogFragment errorFragment = new ErrorDialogFragment();
        errorFragment.setDismissFragment(this);
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        errorFragment.setArguments(args);
        errorFragment.show(getActivity().getSupportFragmentManager(), "ErrorDialog");
    }

    /**
     * Called from ErrorDialogFragment.onDismiss so a later connection failure can be handled
     * again.
     */
    public void onDialogDismissed() {
        m_resolvingGoogleApiClientError = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is cleared for any result code, but a reconnect is attempted only when the user
        // resolved the problem and the client is idle.
        if (requestCode == CONNECTION_FAILURE_RESOLUTION_REQUEST) {
            m_resolvingGoogleApiClientError = false;
            if (resultCode == Activity.RESULT_OK) {
                if (m_locationClient != null &&
                        !m_locationClient.isConnecting() &&
                        !m_locationClient.isConnected()) {
                    m_locationClient.connect();
                }
            }
        }
    }

    /**
     * A static nested class, so the framework can recreate it with the no-argument constructor;
     * the error code travels in its arguments.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * This reference is not kept in the arguments, so it is null after the framework recreates
         * the dialog, hence the null check in onDismiss.
         */
        private WaypointEditorFragment m_fragment;

        public ErrorDialogFragment() {

        }

        public void setDismissFragment(@NotNull WaypointEditorFragment fragment) {
            m_fragment = fragment;
        }

        @NotNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = getArguments().getInt(DIALOG_ERROR);
            // The dialog's own resolution action reuses the same request code, so its result takes
            // the same path in onActivityResult.
            return GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(),
                    CONNECTION_FAILURE_RESOLUTION_REQUEST);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (m_fragment != null) {
                m_fragment.onDialogDismissed();
            }
        }
    }
}
