package crc.publicaccountskit.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Observable;

import org.jetbrains.annotations.NotNull;

/**
 * <p>The public facing version of what we know about an account.</p>
 */
public class PublicAccount extends Observable implements Parcelable {
    /**
     * These are the Bundle keys used by the parcel constructor and writeToParcel.
     */
    public final static String                      ACCOUNT_ID_KEY = "id";
    public final static String                      ACCOUNT_USER_ID_KEY = "userId";
    public final static String                      ACCOUNT_STATUS_KEY = "accountStatus";
    public final static String                      ACCOUNT_FIRST_NAME_KEY = "firstName";
    public final static String                      ACCOUNT_LAST_NAME_KEY = "lastName";
    public final static String                      ACCOUNT_EMAIL_KEY = "email";
    public final static String                      ACCOUNT_ALERT_SETTINGS_KEY = "alertSettings";
    public final static String                      ACCOUNT_PASSWORD_KEY = "password";
    public final static String                      ACCOUNT_CONFIRM_PASSWORD_KEY = "confirmPassword";

    /**
     * Creates the parcelable for an Account
     */
    public static final  Creator<PublicAccount> CREATOR =
            new Creator<PublicAccount>() {
                public PublicAccount createFromParcel(@NotNull Parcel in) {
                    return new PublicAccount(in);
                }

                public PublicAccount[] newArray(int size) {
                    return new PublicAccount[size];
                }
            };
    /**
     * The user id of the account
     */
    @NotNull
    private String m_userId = "";
    /**
     * Holds the entire setup for the alert settings
     */
    @NotNull
    private AlertSettings m_alertSettings = new AlertSettings();
    /**
     * Holds the auth token for this account.
     */
    @JsonIgnore
    @NotNull
    private PublicAccountsAuthToken m_authToken;
    @NotNull
    private String                  m_accountStatus         = "";
    @NotNull
    private String                  m_firstName             = "";
    @NotNull
    private String                  m_lastName              = "";
    /**
     * User facing user id for the account
     */
    @NotNull
    private String                  m_email                 = "";
    /**
     * The entity id of the account
     */
    private int                     m_id;

    /**
     * The date when the account was created in the server
     */
    @JsonIgnore
    public int creationDate;

    /**
     * Date indicating the last login time
     */
    @JsonIgnore
    public int lastLogin;

    /**
     * Placeholder, kept out of the JSON data
     */
    @JsonIgnore
    public Object voxSettings;

    /**
     * Placeholder, kept out of the JSON data
     */
    @JsonIgnore
    public Object my511Settings;

    /**
     * Construct a new instance of a public account
     */
    public PublicAccount() {
    }

    private PublicAccount(@NotNull Parcel in) {
        // Only the id, user id, status, names, email and alert settings travel in the parcel. The
        // auth token, creationDate, lastLogin and both placeholder objects come back at their
        // defaults.
        Bundle data = in.readBundle(PublicAccount.class.getClassLoader());

        m_id = data.getInt(ACCOUNT_ID_KEY);
        m_userId = data.getString(ACCOUNT_USER_ID_KEY, "");

        m_accountStatus = data.getString(ACCOUNT_STATUS_KEY, "");
        m_firstName = data.getString(ACCOUNT_FIRST_NAME_KEY, "");
        m_lastName = data.getString(ACCOUNT_LAST_NAME_KEY, "");
        m_email = data.getString(ACCOUNT_EMAIL_KEY, "");
        // The nested AlertSettings is rebuilt through its own CREATOR, using the class loader
        // given to readBundle.
        m_alertSettings = data.getParcelable(ACCOUNT_ALERT_SETTINGS_KEY);
    }

    /**
     * @return the value of id
     */
    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    /**
     * @return The user id of this account, the screen name.
     */
    @NotNull
    public String getUserId() {
        return m_userId;
    }

    /**
     * @param userId Sets the screen name for the account
     */
    public void setUserId(@NotNull String userId) {
        m_userId = userId;
    }

    /**
     * @return The account status
     */
    @NotNull
    public String getAccountStatus() {
        return m_accountStatus;
    }

    public void setAccountStatus(@NotNull String accountStatus) {
        m_accountStatus = accountStatus;
    }

    /**
     * @return The first name
     */
    @NotNull
    public String getFirstName() {
        return m_firstName;
    }

    /**
     * @param firstName the first name
     */
    public void setFirstName(@NotNull String firstName) {
        m_firstName = firstName;
    }

    /**
     * @return The lastName of the user
     */
    @NotNull
    public String getLastName() {
        return m_lastName;
    }

    /**
     * @param lastName The last name
     */
    public void setLastName(@NotNull String lastName) {
        m_lastName = lastName;
    }

    /**
     * @return Get the user friendly user id which is an email
     */
    @NotNull
    public String getEmail() {
        return m_email;
    }

    /**
     * Sets the email for this account. Setting this means that the user id is also set
     *
     * @param email Must be a valid email address
     */
    public void setEmail(@NotNull String email) {
        m_email = email;
        // The email also becomes the user id, so the two differ only if setUserId is called
        // afterwards.
        setUserId(m_email);
    }

    /**
     * @return The alert settings for this account
     */
    @NotNull
    public AlertSettings getAlertSettings() {
        return m_alertSettings;
    }

    /**
     * Set all of the alert settings attributes.
     *
     * @param alertSettings The settings to use
     */
    public void setAlertSettings(@NotNull AlertSettings alertSettings) {
        m_alertSettings = alertSettings;
    }

    /**
     * Use this method to get the full name of the account
     *
     * @return Holds the "firstName lastName" value from this account
     */
    @JsonIgnore
    @NotNull
    public String getFullName() {
        // For example, "A" and "B" give "A B". An empty last name leaves a trailing space.
        return getFirstName() + " " + getLastName();
    }

    /**
     * <p>Holds the auth token for an account that is received from a login
     * or a new account creation.</p>
     *
     * @param authToken Represents the new authorization token we received
     */
    @JsonIgnore
    public void setAuthToken(@NotNull PublicAccountsAuthToken authToken) {
        m_authToken = authToken;
    }

    /**
     * <p>Returns the authToken object </p>
     *
     * @return The auth Token
     */
    @JsonIgnore
    @NotNull
    public PublicAccountsAuthToken getAuthToken() {
        // Returns null if setAuthToken has not been called on this instance, and that includes an
        // instance rebuilt from a parcel.
        return m_authToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Seven keys are put below. AlertSettings packs its own fields into a nested Bundle.
        Bundle data = new Bundle(7);
        data.putInt(ACCOUNT_ID_KEY, m_id);
        data.putString(ACCOUNT_USER_ID_KEY, m_userId);
        data.putString(ACCOUNT_STATUS_KEY, m_accountStatus);
        data.putString(ACCOUNT_FIRST_NAME_KEY, m_firstName);
        data.putString(ACCOUNT_LAST_NAME_KEY, m_lastName);
        data.putString(ACCOUNT_EMAIL_KEY, m_email);
        data.putParcelable(ACCOUNT_ALERT_SETTINGS_KEY, m_alertSettings);

        dest.writeBundle(data);
    }
}
