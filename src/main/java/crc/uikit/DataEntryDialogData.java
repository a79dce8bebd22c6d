/*
 * Holds the settings for a text-entry dialog (title, detail message, button label, initial text,
 * password masking, cancel option and an Intent passed back with the result) and carries them
 * through a Parcel inside a single Bundle. writeToParcel and the private Parcel constructor must
 * use the same keys. Defaults differ by path: a new object starts with button label "OK" and no
 * cancel option, while reading a parcel that lacks those keys yields an empty label and a cancel
 * option. Bundle.getString with a default also turns a stored null into that default.
 */
package crc.uikit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataEntryDialogData implements Parcelable

{
    // ---------------------------
    // Bundle keys
    // ---------------------------

    private static final String DATA_ENTRY_DIALOG_TITLE_KEY = "title";
    private static final String DATA_ENTRY_DIALOG_DETAIL_MESSAGE_KEY = "detailMessage";
    private static final String DATA_ENTRY_DIALOG_POSITIVE_MESSAGE_KEY = "positiveMessage";
    /**
     * Key for m_defaultValue, the initial text of the field.
     */
    private static final String DATA_ENTRY_DIALOG_RESPONSE_KEY = "response";
    private static final String DATA_ENTRY_DIALOG_CANCEL_KEY = "cancel";
    private static final String DATA_ENTRY_DIALOG_SECURE_TEXT_KEY = "secure";
    private static final String DATA_ENTRY_DIALOG_DATA_KEY = "data";

    /**
     * Create a Creator to create a DataEntryDialogData from a Parcel
     */
    public static final Creator<DataEntryDialogData> CREATOR = new Creator<DataEntryDialogData>() {
        @Override
        public DataEntryDialogData createFromParcel(@NotNull final Parcel in) {
            // Called by the framework when unparceling, for example from fragment arguments; it
            // delegates to the private Parcel constructor.
            return new DataEntryDialogData(in);
        }

        @Override
        public DataEntryDialogData[] newArray(final int size) {
            // Elements start as null.
            return new DataEntryDialogData[size];
        }
    };

    // ---------------------------
    // Private member variables
    // ---------------------------

    @NotNull
    private String m_title = "";
    /**
     * "OK" only for a new object; a parcel without this key gives an empty string instead.
     */
    @NotNull
    private String m_positiveMessage = "OK";
    @NotNull
    private String m_defaultValue = "";

    /**
     * When true, DataEntryDialogFragment switches the field to password input.
     */
    private boolean m_isSecureText = false;
    /**
     * False for a new object, but true when read from a parcel lacking this key.
     */
    private boolean m_shouldHaveCancelOption = false;
    /**
     * Passed back unchanged with the dialog result; may be null.
     */
    @Nullable
    private Intent m_data;
    /**
     * Null means no detail text; after a parcel round trip a null comes back as an empty string.
     */
    @Nullable
    private String m_detailMessage;

    // ---------------------------
    // Public methods
    // ---------------------------
    public DataEntryDialogData() {
    }

    // ---------------------------
    // Private methods
    // ---------------------------

    /**
     * Inner constructor to create fragment data from a Parcel
     *
     * @param parcel the parcel from which to create the object
     */
    private DataEntryDialogData(@NotNull final Parcel parcel) {
        // The class loader is given to the Bundle so it can unparcel the stored Intent.
        final Bundle data = parcel.readBundle(DataEntryDialogData.class.getClassLoader());
        this.m_title = data.getString(DATA_ENTRY_DIALOG_TITLE_KEY, "");
        // A null written by writeToParcel is read back as "", so the fragment then sets empty
        // detail text instead of skipping the view.
        this.m_detailMessage = data.getString(DATA_ENTRY_DIALOG_DETAIL_MESSAGE_KEY, "");
        this.m_positiveMessage = data.getString(DATA_ENTRY_DIALOG_POSITIVE_MESSAGE_KEY, "");
        this.m_defaultValue = data.getString(DATA_ENTRY_DIALOG_RESPONSE_KEY, "");
        // Defaults to true when the key is missing, unlike the field initializer.
        this.m_shouldHaveCancelOption = data.getBoolean(DATA_ENTRY_DIALOG_CANCEL_KEY, true);
        this.m_isSecureText = data.getBoolean(DATA_ENTRY_DIALOG_SECURE_TEXT_KEY, false);
        // Null when the key is missing or a null Intent was stored.
        this.m_data = data.getParcelable(DATA_ENTRY_DIALOG_DATA_KEY);
    }

    // ---------------------------
    // Setters and getters
    // ---------------------------
    @NotNull
    public String getTitle() {
        return m_title;
    }

    public void setTitle(@NotNull final String title) {
        m_title = title;
    }

    @Nullable
    public String getDetailMessage() {
        return m_detailMessage;
    }

    public void setDetailMessage(@Nullable final String detailMessage) {
        m_detailMessage = detailMessage;
    }

    @NotNull
    public String getPositiveMessage() {
        return m_positiveMessage;
    }

    public void setPositiveMessage(@NotNull final String positiveMessage) {
        m_positiveMessage = positiveMessage;
    }

    @NotNull
    public String getDefaultValue() {
        return m_defaultValue;
    }

    public void setDefaultValue(@NotNull final String defaultValue) {
        m_defaultValue = defaultValue;
    }

    public boolean getShouldHaveCancelOption() {
        return m_shouldHaveCancelOption;
    }

    public void setShouldHaveCancelOption(final boolean shouldHaveCancelOption) {
        m_shouldHaveCancelOption = shouldHaveCancelOption;
    }

    public boolean isSecureText() {
        return m_isSecureText;
    }

    public void setIsSecureText(final boolean isSecureText) {
        m_isSecureText = isSecureText;
    }

    @Nullable
    public Intent getData() {
        return m_data;
    }

    public void setData(@Nullable final Intent data) {
        m_data = data;
    }

    // ---------------------------
    // Overridden parcelable methods
    // ---------------------------

    @Override
    public int describeContents() {
        // No special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull final Parcel parcel, final int flags) {
        // Capacity 7 matches the seven keys written below.
        final Bundle data = new Bundle(7);
        // Place the data in the bundle
        data.putString(DATA_ENTRY_DIALOG_TITLE_KEY, this.m_title);
        data.putString(DATA_ENTRY_DIALOG_DETAIL_MESSAGE_KEY, this.m_detailMessage);
        data.putString(DATA_ENTRY_DIALOG_POSITIVE_MESSAGE_KEY, this.m_positiveMessage);
        data.putString(DATA_ENTRY_DIALOG_RESPONSE_KEY, this.m_defaultValue);
        data.putBoolean(DATA_ENTRY_DIALOG_CANCEL_KEY, this.m_shouldHaveCancelOption);
        data.putBoolean(DATA_ENTRY_DIALOG_SECURE_TEXT_KEY, this.m_isSecureText);
        data.putParcelable(DATA_ENTRY_DIALOG_DATA_KEY, this.m_data);

        // All state goes out as one Bundle, so reading needs only readBundle and key order does
        // not matter.
        parcel.writeBundle(data);

    }
}
