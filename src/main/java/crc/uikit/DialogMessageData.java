/*
 * Holds the settings for a message dialog (callback id, title, detail message, OK label and cancel
 * option) and carries them through a Parcel inside a single Bundle. writeToParcel and the private
 * Parcel constructor must use the same keys. A new object has no cancel option, but reading a
 * parcel that lacks that key gives one. Bundle.getString with a default turns a stored null into
 * that default, so a null detail message comes back as an empty string.
 */
package crc.uikit;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DialogMessageData implements Parcelable
{

    // ---------------------------
    // Bundle keys
    // ---------------------------
    private static final String DIALOG_MESSAGE_DATA_ID_KEY = "id";
    private static final String DIALOG_MESSAGE_DATA_TITLE_KEY = "title";
    private static final String DIALOG_MESSAGE_DATA_MESSAGE_KEY = "message";
    private static final String DIALOG_MESSAGE_DATA_OK_TITLE_KEY = "okTitle";
    private static final String DIALOG_MESSAGE_DATA_CANCEL_KEY = "cancel";

    /**
     * Create a Creator to create a DialogMessageData from a Parcel
     */
    public static final Creator<DialogMessageData> CREATOR = new Creator<DialogMessageData>() {
        @Override
        public DialogMessageData createFromParcel(@NotNull final Parcel in) {
            // Delegates to the private Parcel constructor.
            return new DialogMessageData(in);
        }

        @Override
        public DialogMessageData[] newArray(final int size) {
            // Elements start as null.
            return new DialogMessageData[size];
        }
    };

    // ---------------------------
    // Private member variables
    // ---------------------------

    private int m_callbackId = 0;
    /**
     * Empty both for a new object and when the key is missing from a parcel.
     */
    @NotNull
    private String m_title = "";
    /**
     * "OK" both for a new object and when the key is missing from a parcel.
     */
    @NotNull
    private String m_okTitle = "OK";

    /**
     * False for a new object, but true when read from a parcel lacking this key.
     */
    private boolean m_shouldHaveCancelOption = false;
    /**
     * Null only until set, since the setter takes a non-null value; a parcel round trip turns null
     * into "".
     */
    @Nullable
    private String m_detailMessage;

    // ---------------------------
    // Public methods
    // ---------------------------

    public DialogMessageData() {
    }

    // ---------------------------
    // Private methods
    // ---------------------------

    /**
     * Inner constructor to create fragment data from a Parcel
     *
     * @param parcel the parcel from which to create the object
     */
    private DialogMessageData(@NotNull final Parcel parcel) {
        // The class loader is given to the Bundle for unparceling its contents.
        final Bundle data = parcel.readBundle(DialogMessageData.class.getClassLoader());
        // A missing id reads as 0, the same as a new object.
        this.m_callbackId = data.getInt(DIALOG_MESSAGE_DATA_ID_KEY, 0);
        this.m_title = data.getString(DIALOG_MESSAGE_DATA_TITLE_KEY, "");
        // A stored null comes back as "", not null.
        this.m_detailMessage = data.getString(DIALOG_MESSAGE_DATA_MESSAGE_KEY, "");
        this.m_okTitle = data.getString(DIALOG_MESSAGE_DATA_OK_TITLE_KEY, "OK");
        this.m_shouldHaveCancelOption = data.getBoolean(DIALOG_MESSAGE_DATA_CANCEL_KEY, true);
    }

    // ---------------------------
    // Setters and getters
    // ---------------------------
    public void setCallbackId(final int callbackId) {
        m_callbackId = callbackId;
    }

    public int getCallbackId() {
        return m_callbackId;
    }

    public void setTitle(@NotNull final String title) {
        m_title = title;
    }

    @NotNull
    public String getTitle() {
        return m_title;
    }

    /**
     * Stored as given; the field may still be null if this is never called.
     */
    public void setDetailMessage(@NotNull final String message) {
        m_detailMessage = message;
    }

    @Nullable
    public String getDetailMessage() {
        return m_detailMessage;
    }

    public void setOKTitle(@NotNull final String okTitle) {
        m_okTitle = okTitle;
    }

    @NotNull
    public String getOKTitle() {
        return m_okTitle;
    }

    public void setShouldHaveCancelOption(final boolean cancelOption) {
        m_shouldHaveCancelOption = cancelOption;
    }

    public boolean shouldHaveCancelOption() {
        return m_shouldHaveCancelOption;
    }

    // ---------------------------
    // Overridden parcelable methods
    // ---------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull final Parcel parcel, final int flags) {
        // Capacity 5 matches the five keys written below.
        final Bundle data = new Bundle(5);
        // Place the data in the bundle
        data.putInt(DIALOG_MESSAGE_DATA_ID_KEY, this.m_callbackId);
        data.putString(DIALOG_MESSAGE_DATA_TITLE_KEY, this.m_title);
        data.putString(DIALOG_MESSAGE_DATA_MESSAGE_KEY, this.m_detailMessage);
        data.putString(DIALOG_MESSAGE_DATA_OK_TITLE_KEY, this.m_okTitle);
        data.putBoolean(DIALOG_MESSAGE_DATA_CANCEL_KEY, this.m_shouldHaveCancelOption);

        // All state goes out as one Bundle, so reading needs only readBundle and key order does
        // not matter.
        parcel.writeBundle(data);
    }
}
