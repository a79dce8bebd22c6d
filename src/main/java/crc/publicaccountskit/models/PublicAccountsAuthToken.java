/*
 * Keeps a Public Accounts auth token (its id and account ID), mirrors it in the default
 * SharedPreferences and tells Observers when it changes. The two-argument constructor restores the
 * saved pair and derives the request URL. create posts a user ID and password on a worker thread,
 * then hands the response to processResponse on the caller's Handler. processResponse clears the
 * token and copies in the returned one through updateWithInstance. invalidate clears the fields
 * and the preferences. Only the id and account ID cross a Parcel.
 */
package crc.publicaccountskit.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.annotation.JsonIgnore;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CrcLogger;
import crc.apikit.NetworkingHelper;
import crc.publicaccountskit.PublicAccountsPreferencesKeys;
import crc.publicaccountskit.models.json.AuthTokenRequest;

import java.util.Observable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A model for representing a Public Account authorization token.
 */
public class PublicAccountsAuthToken extends Observable implements PublicAccountsPreferencesKeys, Parcelable {

    @Nullable
    private String m_id;

    /**
     * Zero stands for no account, and isValid treats it as unset.
     */
    private int m_accountId;

    /**
     * The Jackson-ignored public fields below are not mapped to or from JSON and are not
     * parcelled.
     */
    @JsonIgnore
    public int createdMillis;
    
    private String m_url;

    @JsonIgnore
    public Object lifespan;
    
    @JsonIgnore
    public Object maxIdle;

    private static final String LOG_TAG = "PublicAccountsAuthToken";
    private static final String AUTH_TOKEN_ID_KEY = "id";
    private static final String AUTH_TOKEN_ACCOUNT_ID_KEY = "accountId";

    /**
     * Constructor.
     */
    public PublicAccountsAuthToken() {}

    /**
     * Constructor.
     * @param baseURL the base URL
     * @param context the context
     */
    public PublicAccountsAuthToken(@NotNull String baseURL, @NotNull Context context) {
        // The token endpoint is the base URL plus "/authTokens", and create posts to it.
        m_url = baseURL + "/authTokens";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These preference keys must match the ones updateWithInstance writes and invalidate
        // removes. Missing entries fall back to null and 0, which isValid reports as invalid.
        m_id = prefs.getString("PublicAcctsAuthToken", null);
        m_accountId = prefs.getInt("PublicAcctsAccountID", 0);
    }

    @Nullable
    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public int getAccountId() {
        return m_accountId;
    }

    public void setAccountId(int accountId) {
        m_accountId = accountId;
    }

    public boolean isValid() {
        // Both parts are required. An id of "abc" with account ID 0 is invalid, and so is a null
        // id with account ID 42.
        return (m_id != null && m_accountId != 0);
    }

    /**
     * Creates a new public account auth token.
     * @param context the context
     * @param userId the userId for the token
     * @param password the user's password
     */
    public void create(@NotNull final Context context, @NotNull final String userId, @NotNull final String password) {
        // new Handler() binds to the calling thread's Looper, so create must be called from a
        // thread that has one, such as the main thread. The posted result runs back on that
        // thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                AuthTokenRequest tokenRequest = new AuthTokenRequest(userId, password);
                // The POST runs off the caller's thread. The response is mapped to
                // PublicAccountsAuthToken so that processResponse can test its type.
                final ApiResponseWrapper responseWrapper = NetworkingHelper.jsonPOSTRequest(m_url, tokenRequest, PublicAccountsAuthToken.class);
                // Fields and preferences are updated on the Handler's thread, just before observers
                // are notified.
                // Observers are notified once per create call, whether or not it succeeded. They
                // must check isValid.
                handler.post(new Runnable() {
                    public void run() {
                        processResponse(context, responseWrapper);
                        // java.util.Observable does nothing on notifyObservers unless setChanged
                        // was called first.
                        setChanged();
                        notifyObservers();
                    }
                });
            }
        }).start();
    }

    private void processResponse(@NotNull Context context, @NotNull ApiResponseWrapper response) {
        // Clearing first, without notifying, leaves the token invalid on every failure path below.
        // It also means only the single notification in create reaches observers.
        invalidate(context, false);
        if (response.wasRequestSuccessful()) {
            Object authToken = response.getFirstInstance();
            // A successful response whose first instance is missing or of another type is logged
            // and leaves the token cleared.
            if (authToken instanceof PublicAccountsAuthToken) {
                updateWithInstance((PublicAccountsAuthToken)authToken, context);
            } else {
                CrcLogger.LOG_ERROR(LOG_TAG, "Response object is not an instance of PublicAccountsAuthToken!");
            }
        } else {
            CrcLogger.LOG_INFO(LOG_TAG, "Unable to create auth token. Reason is " + response.getErrorMessage());
        }
    }

    /**
     * Updates the auth token with the properties specified in another object.
     * @param authToken the auth token whose properties will be used to populate this auth token
     * @param context the context
     */
    public void updateWithInstance(@NotNull PublicAccountsAuthToken authToken, @NotNull Context context) {
        m_id = authToken.getId();
        m_accountId = authToken.getAccountId();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the preferences hold the new pair before create notifies
        // observers. This method notifies no one itself.
        prefs.edit().putString("PublicAcctsAuthToken", m_id).putInt("PublicAcctsAccountID", m_accountId).commit();
    }

    /**
     * Sets the auth token to invalid.
     * @param context the context
     */
    public void invalidate(@NotNull Context context) {
        // The public form notifies observers at once, while the private form lets processResponse
        // leave notification to create.
        invalidate(context, true);
    }

    private void invalidate(@NotNull Context context, boolean notify) {
        m_id = null;
        m_accountId = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply queues the removal asynchronously. The in-memory fields are already cleared either
        // way.
        prefs.edit().remove("PublicAcctsAuthToken").remove("PublicAcctsAccountID").apply();
        if (notify) {
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Missing keys give a null id and account ID 0, which isValid reports as invalid. m_url is not
     * restored from the parcel.
     */
    private PublicAccountsAuthToken(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(PublicAccountsAuthToken.class.getClassLoader());
        m_id = bundle.getString(AUTH_TOKEN_ID_KEY);
        m_accountId = bundle.getInt(AUTH_TOKEN_ACCOUNT_ID_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        Bundle bundle = new Bundle(2);
        bundle.putString(AUTH_TOKEN_ID_KEY, m_id);
        bundle.putInt(AUTH_TOKEN_ACCOUNT_ID_KEY, m_accountId);
        parcel.writeBundle(bundle);
    }

    public static final Parcelable.Creator<PublicAccountsAuthToken> CREATOR = new Parcelable.Creator<PublicAccountsAuthToken>() {
        @Override
        public PublicAccountsAuthToken createFromParcel(@NotNull Parcel parcel) {
            return new PublicAccountsAuthToken(parcel);
        }

        @Override
        public PublicAccountsAuthToken[] newArray(int i) {
            return new PublicAccountsAuthToken[i];
        }
    };
}
