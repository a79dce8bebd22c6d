package crc.publicaccountskit.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Captures how to send an SMS via email to a mobile phone for
 * a specific carrier.</p>
 */
public class MobileCarrier implements Parcelable {

    // Fields
    /**
     * <p>Captures the readable name of the carrier.</p>
     */
    @NotNull
    private String m_name = "";
    /**
     * <p>Holds how we can send an email to this carrier's phones.</p>
     */
    @NotNull
    private String m_smsEmailTemplate = "";
    /**
     * <p>The length of the message we are allowed to send over this medium</p>
     */
    private int              m_messageLengthLimit;
    /**
     * <p>The carrier ID for the server.</p>
     */
    private int              m_id;
    /**
     * Parcelable requires this field to be public, static and named exactly CREATOR.
     */
    public static final  Creator<MobileCarrier> CREATOR =
            new Creator<MobileCarrier>() {
                public MobileCarrier createFromParcel(@NotNull Parcel in) {
                    return new MobileCarrier(in);
                }

                public MobileCarrier[] newArray(int size) {
                    return new MobileCarrier[size];
                }
            };
    // Keys used for reading attributes
    private static final String MOBILE_CARRIER_NAME_KEY = "name";
    /**
     * These keys are shared by the parcel constructor and writeToParcel, so both must keep using
     * the same names.
     */
    private static final String MOBILE_CARRIER_SMS_TEMPLATE_KEY = "smsEmailTemplate";
    private static final String MOBILE_CARRIER_MESSAGE_LENGTH_LIMIT_KEY = "messageLengthLimit";
    private static final String MOBILE_CARRIER_ID_KEY = "id";

    public MobileCarrier() {

    }

    private MobileCarrier(@NotNull Parcel in) {
        Bundle data = in.readBundle(MobileCarrier.class.getClassLoader());
        // Missing strings read back as "" to keep the @NotNull fields non-null. Missing ints read
        // back as 0.
        m_name = data.getString(MOBILE_CARRIER_NAME_KEY, "");
        m_smsEmailTemplate = data.getString(MOBILE_CARRIER_SMS_TEMPLATE_KEY, "");
        m_messageLengthLimit = data.getInt(MOBILE_CARRIER_MESSAGE_LENGTH_LIMIT_KEY);
        m_id = data.getInt(MOBILE_CARRIER_ID_KEY);
    }

    /**
     * <p>Returns the name of the mobile carrier</p>
     *
     * @return The same as m_name
     */
    @Override
    public String toString() {
        // Whatever displays a carrier through toString shows only its name, and an empty name
        // shows as "".
        return m_name;
    }

    @NotNull
    public String getName() {
        return m_name;
    }

    public void setName(@NotNull String name) {
        m_name = name;
    }

    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    @NotNull
    public String getSmsEmailTemplate() {
        return m_smsEmailTemplate;
    }

    public void setSmsEmailTemplate(@NotNull String smsEmailTemplate) {
        m_smsEmailTemplate = smsEmailTemplate;
    }

    public int getMessageLengthLimit() {
        return m_messageLengthLimit;
    }

    public void setMessageLengthLimit(int messageLengthLimit) {
        m_messageLengthLimit = messageLengthLimit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Four keys are put below, matching the four fields read back by the parcel constructor.
        Bundle data = new Bundle(4);

        data.putString(MOBILE_CARRIER_NAME_KEY, m_name);

        data.putString(MOBILE_CARRIER_SMS_TEMPLATE_KEY, m_smsEmailTemplate);

        data.putInt(MOBILE_CARRIER_MESSAGE_LENGTH_LIMIT_KEY, m_messageLengthLimit);

        data.putInt(MOBILE_CARRIER_ID_KEY, m_id);

        dest.writeBundle(data);
    }
}
