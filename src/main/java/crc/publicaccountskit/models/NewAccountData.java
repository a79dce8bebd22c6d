package crc.publicaccountskit.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.jetbrains.annotations.NotNull;

/**
 * <p>The pieces of data used to create a new public account. It is not
 * a complete public account.</p>
 */
public class NewAccountData implements Parcelable {

    /**
     * Holds the user id for this account
     */
    @NotNull
    private                          String                 m_userId                = "";
    /**
     * Holds the first name for this account
     */
    @NotNull
    private                          String                 m_firstName             = "";
    /**
     * Holds the last name for this account
     */
    @NotNull
    private                          String                 m_lastName              = "";
    /**
     * The Email for this account.
     */
    @NotNull
    private                          String                 m_email                 = "";
    /**
     * The password for this account
     */
    @NotNull
    private                          String                 m_password              = "";
    /**
     * The password confirmation for this account
     */
    @NotNull
    private                          String                 m_confirmPassword       = "";

    /**
     * Creates empty account data
     */
    public NewAccountData() {
    }

    /**
     * <p>Creates the account from a parcel</p>
     *
     * @param in The parcel
     */
    private NewAccountData(@NotNull Parcel in) {
        // The keys are literals, so each one here must match its twin in writeToParcel exactly.
        Bundle data = in.readBundle(NewAccountData.class.getClassLoader());

        // Every missing string reads back as "", so no @NotNull field ends up null after
        // unparcelling.
        m_userId = data.getString("userId", "");
        m_firstName = data.getString("firstName", "");
        m_lastName = data.getString("lastName", "");
        m_email = data.getString("email", "");
        m_password = data.getString("password", "");
        m_confirmPassword = data.getString("confirmPassword", "");
    }

    /**
     * The user id of the account
     *
     * @return the user id for this account
     */
    @NotNull
    public String getUserId() {
        return m_userId;
    }

    /**
     * Sets the user Id.
     *
     * @param userId the Screen Name
     */
    public void setUserId(@NotNull String userId) {
        m_userId = userId;
    }

    /**
     * @return The first name
     */
    @NotNull
    public String getFirstName() {
        return m_firstName;
    }

    /**
     * Sets the first name
     *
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
     * @return The email of this account
     */
    @NotNull
    public String getEmail() {
        return m_email;
    }

    /**
     * Sets the email for this account
     *
     * @param email Must be a valid email address
     */
    public void setEmail(@NotNull String email) {
        m_email = email;
    }

    /**
     * @return The current password string
     */
    @NotNull
    public String getPassword() {
        return m_password;
    }

    /**
     * @param password The current password for this account
     */
    public void setPassword(@NotNull String password) {
        m_password = password;
    }

    /**
     * The confirmation password, kept out of the JSON data.
     *
     * @return the confirmation password
     */
    @JsonIgnore
    @NotNull
    public String getConfirmPassword() {
        // @JsonIgnore keeps this out of the JSON data only. writeToParcel still puts it in the
        // bundle.
        return m_confirmPassword;
    }

    /**
     * Set the confirmation password. The contents are not checked here.
     */
    public void setConfirmPassword(@NotNull String confirmPassword) {
        // Nothing here compares this value with the password. Any match check happens elsewhere.
        m_confirmPassword = confirmPassword;
    }

    /**
     * <p>For implementing the parcelable interface</p>
     *
     * @return Always 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write this object to a parcel
     *
     * @param dest  The parcel to write this object to
     * @param flags The flags for this object - not used
     */
    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Six keys, each spelled the same as in the parcel constructor.
        Bundle data = new Bundle(6);
        data.putString("userId", m_userId);
        data.putString("firstName", m_firstName);
        data.putString("lastName", m_lastName);
        data.putString("email", m_email);
        data.putString("password", m_password);
        data.putString("confirmPassword", m_confirmPassword);

        dest.writeBundle(data);
    }

    /**
     * Parcelable requires this exact name. newArray only allocates the array and leaves every slot
     * null.
     */
    public static final Parcelable.Creator<NewAccountData> CREATOR = new
            Creator<NewAccountData>() {
        public NewAccountData createFromParcel(@NotNull Parcel in) {
            return new NewAccountData(in);
        }

        public NewAccountData[] newArray(int size) {
            return new NewAccountData[size];
        }
    };
}
