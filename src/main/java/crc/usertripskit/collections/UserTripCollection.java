/*
 * Holds a user's saved trips in the inherited model list and fetches them for a public account.
 * Callers must use fetch(publicAccount, context): it builds the account-specific URL that getURL
 * returns, while the plain fetch overrides only log an error. processJSONResponse swaps in the
 * downloaded list and records success or an error message, which didFetchSucceed and
 * getErrorMessage report. The list can also be edited locally, and it is parceled together with
 * the base URL.
 */
package crc.usertripskit.collections;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.ModelCollection;
import crc.publicaccountskit.models.PublicAccount;
import crc.publicaccountskit.models.PublicAccountsAuthToken;
import crc.usertripskit.models.UserTrip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class that handles fetching trips for a given User account.
 */
public class UserTripCollection extends ModelCollection<UserTrip> implements Parcelable {
    private static final String LOG_TAG = "UserTripCollection";
    private static final String USER_TRIP_COLLECTION_TRIPS_KEY = "userTrips";
    private static final String USER_TRIP_COLLECTION_BASE_URL_KEY = "baseURL";

    /**
     * Set only by processJSONResponse: false before any response, true after a successful one and
     * false after a failed one.
     */
    private boolean m_didGetTripsFromServer;
    @NotNull
    private String m_baseURL = "";
    @NotNull
    private String m_fullURL = "";

    @Nullable
    private String m_fetchError;

    public static final Parcelable.Creator<UserTripCollection> CREATOR
            = new Parcelable.Creator<UserTripCollection>() {
        @Override
        public UserTripCollection createFromParcel(Parcel in) {
            return new UserTripCollection(in);
        }

        @Override
        public UserTripCollection[] newArray(int size) {
            return new UserTripCollection[size];
        }
    };

    /**
     * Only the trip list and the base URL are restored. The full URL, fetch status and error are
     * not parceled; the next fetch sets them again.
     */
    private UserTripCollection(@NotNull Parcel parcel) {
        Bundle b = parcel.readBundle(UserTrip.class.getClassLoader());
        m_models = b.getParcelableArrayList(USER_TRIP_COLLECTION_TRIPS_KEY);
        m_baseURL = b.getString(USER_TRIP_COLLECTION_BASE_URL_KEY, "");
    }

    /**
     *
     * @param baseURL the starting point of the URL. Note that the account id and authTokenId must also be added to
     *                the baseURL to form a valid URL
     */
    public UserTripCollection(@NotNull String baseURL) {
        m_baseURL = baseURL;
    }

    public boolean removeUserTripFromCollection(UserTrip userTrip) {
        // Removal matches with UserTrip.equals and returns false when the trip was not in the
        // list.
        return m_models.remove(userTrip);
    }

    public void addUserTripToCollection(UserTrip newUserTrip) {
        m_models.add(newUserTrip);
    }

    public void replaceTripInCollection(UserTrip oldTrip, UserTrip newTrip) {
        // If oldTrip is absent, newTrip is simply added. The final sort puts the list in
        // UserTrip's natural order, which requires UserTrip to be Comparable.
        removeUserTripFromCollection(oldTrip);
        addUserTripToCollection(newTrip);
        Collections.sort(m_models);
    }

    public boolean didFetchSucceed() { return m_didGetTripsFromServer; }

    @NotNull
    public String getErrorMessage() {
        return m_fetchError != null ? m_fetchError : "";
    }

    public void clearUserTrips() {
        // A fresh list replaces the reference, so a list obtained earlier keeps its trips.
        m_models = null;
        m_models = new ArrayList<>();
    }

    @Override
    @Nullable
    public String getURL(@NotNull Context context) { return m_fullURL; }

    /**
     * The public account is required to fetch trips.
     * @param publicAccount The public account that we'll be fetching the trips for
     */
    public void fetch(@NotNull PublicAccount publicAccount, @NotNull Context context) {
        PublicAccountsAuthToken authToken = publicAccount.getAuthToken();
        // For example, base "B" with account id 42 gives "B/42/trips?authTokenId=<encoded
        // id>&embed=alertSchedule". Uri.encode escapes reserved characters in the token id.
        m_fullURL = m_baseURL + "/" + authToken.getAccountId() + "/trips?authTokenId="
                + Uri.encode(authToken.getId()) + "&embed=alertSchedule";
        fetch(context, UserTrip.class);
    }

    //region Overrides implied by ModelCollection
    @Override
    public void fetch( @NotNull Context context ) {
        CrcLogger.LOG_ERROR(LOG_TAG,"Do NOT call this method. Use fetch( publicAccount, context ) instead");
    }

    @Override
    public void fetch(@NotNull Context context, @Nullable Map<String, String> params) {
        CrcLogger.LOG_ERROR(LOG_TAG,"Do NOT call this method. Use fetch( publicAccount, context ) instead");
    }
    //endregion

    @Override
    @Nullable
    public CollectionUpdateData<UserTrip> processJSONResponse( @NotNull ApiResponseWrapper response ) {
        CollectionUpdateData<UserTrip> updatedData = null;
        if ( response.wasRequestSuccessful() ) {
            m_didGetTripsFromServer = true;
            m_fetchError = null;
            ArrayList<UserTrip> userTrips = null;
            try {
                // The cast is unchecked: it fails only when the array is not an ArrayList, and
                // element types are not verified. A failed cast or a null array returns null with
                // the success flag already set.
                userTrips = (ArrayList<UserTrip>) response.getObjectArray();
            } catch ( ClassCastException e ) {
                CrcLogger.LOG_ERROR(LOG_TAG,"Unable to cast response to list of UserTrips");
            }
            if ( userTrips == null ) {
                return null;
            }
            // Keep a reference to the old trips
            List<UserTrip> oldTrips = m_models;
            // The update data carries the new list, null in the middle slot, and the previous
            // list.
            m_models = userTrips;
            updatedData = new CollectionUpdateData<>(m_models,null,oldTrips);
        } else {
            m_didGetTripsFromServer = false;
            m_fetchError = response.getErrorMessage();
            // An empty server message is replaced with generic text so getErrorMessage has
            // something to show after a failure.
            if ( m_fetchError.length() == 0 ) {
                m_fetchError = "Unable to retrieve your trips. Please try again later";
            }
        }
        return updatedData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the trips and the base URL are written, under the same keys the parcel constructor
        // reads back.
        Bundle b = new Bundle(2);
        b.putParcelableArrayList(USER_TRIP_COLLECTION_TRIPS_KEY,m_models);
        b.putString(USER_TRIP_COLLECTION_BASE_URL_KEY, m_baseURL);
        parcel.writeBundle(b);
    }
}
