package crc.publicaccountskit.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import crc.apikit.CrcLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Captures and holds the alert settings for the user.</p>
 */
public class AlertSettings implements Parcelable {

    /**
     * These names serve as both the JSON property names and the Bundle keys when parcelling.
     * Renaming one changes both formats.
     */
    public static final  String                            SEND_SMS_TEXT_ALERTS_KEY        =
            "smsAlertEnabled";
    public static final  String                            PHONE_NUMBER_KEY                = "phoneNumber";
    public static final  String                            PHONE_VERIFICATION_STATUS_KEY   =
            "verificationStatus";
    public static final  String                            SEND_STATEWIDE_MESSAGES_KEY     =
            "statewideEmergencyAlertsEnabled";
    public static final  String                            MOBILE_CARRIER_ID_KEY           = "mobileCarrierId";
    public static final  String                            ALTERNATIVE_SMS_EMAIL_KEY       = "alternativeSmsEmailAddress";
    public static final  String                            SMS_REPORT_LEVEL_KEY            =
            "priorityThreshold";
    /**
     * Holds the default value for the Carrier Id.
     */
    public static final  int                               NO_CARRIER_ID                   = -999;
    public static final  Creator<AlertSettings>            CREATOR                         =
            new Creator<AlertSettings>() {
                public AlertSettings createFromParcel(@NotNull Parcel in) {
                    return new AlertSettings(in);
                }

                public AlertSettings[] newArray(int size) {
                    return new AlertSettings[size];
                }
            };
    // Logging tag
    private static final String                            LOG_TAG                         = "PublicAccountPhone";
    /**
     * Captures if the user is set up for receiving SMS text alerts
     */
    private              boolean                           m_sendSMSTextAlerts;
    /**
     * <p>The phone number for sending updates</p>
     */
    @NotNull
    private              String                            m_phoneNumber                   = "";
    /**
     * <p>The priority threshold that decides which reports are sent by SMS</p>
     */
    private              int                               m_priorityThreshold;
    /**
     * Defines if a user wants to receive statewide emergency alerts
     */
    private              boolean                           m_sendStatewideMessages;
    /**
     * <p>The id of a specific mobile carrier.</p>
     */
    private              int                               m_mobileCarrierId;
    /**
     * <p>Holds where the user is at in the verification state.</p>
     *
     * @see AlertSettings.PhoneVerificationStatus
     */
    @NotNull
    @JsonIgnore
    private              PhoneVerificationStatus           m_verificationStatus            =
            PhoneVerificationStatus.INVALID_PHONE_NUMBER;
    /**
     * <p>Captures an optional alternative SMS email for the user.</p>
     */
    @Nullable
    private              String                            m_alternativeSmsEmailAddress;
    // Constructors
    public AlertSettings() {
        // Start without a carrier
        m_mobileCarrierId = NO_CARRIER_ID;
    }

    private AlertSettings(@NotNull Parcel in) {
        Bundle data = in.readBundle(AlertSettings.class.getClassLoader());
        m_sendSMSTextAlerts = data.getBoolean(SEND_SMS_TEXT_ALERTS_KEY);
        m_sendStatewideMessages = data.getBoolean(SEND_STATEWIDE_MESSAGES_KEY);

        m_phoneNumber = data.getString(PHONE_NUMBER_KEY, "");
        // A missing key gives 0 here, not NO_CARRIER_ID.
        m_mobileCarrierId = data.getInt(MOBILE_CARRIER_ID_KEY);
        // The explicit null default keeps the alternative address optional. writeToParcel stores
        // it even when it is null.
        m_alternativeSmsEmailAddress = data.getString(ALTERNATIVE_SMS_EMAIL_KEY, null);
        m_priorityThreshold = data.getInt(SMS_REPORT_LEVEL_KEY);

        // The status travels as its number. A missing key reads as 0, which byStatus maps to
        // INVALID_PHONE_NUMBER.
        int statusValue = data.getInt(PHONE_VERIFICATION_STATUS_KEY);
        m_verificationStatus = PhoneVerificationStatus.byStatus(statusValue);
    }

    @JsonProperty(SEND_SMS_TEXT_ALERTS_KEY)
    public boolean getSendSMSTextAlerts() {
        return m_sendSMSTextAlerts;
    }

    public void setSendSMSTextAlerts(boolean sendAlerts) {
        m_sendSMSTextAlerts = sendAlerts;
    }

    public int getPriorityThreshold() {
        return m_priorityThreshold;
    }

    public void setPriorityThreshold(int priorityThreshold) {
        m_priorityThreshold = priorityThreshold;
    }

    /**
     * Thresholds that no level carries map to ALL. For example, a stored 4 reports ALL while the
     * int field still holds 4.
     */
    public SMSReportLevel getSMSReportLevel() {
        return SMSReportLevel.byValue(m_priorityThreshold);
    }

    public void setSMSReportLevel(SMSReportLevel reportLevel) {
        // Stores the level's number. For example, URGENT stores 3.
        m_priorityThreshold = reportLevel.getValue();
    }

    @JsonProperty(SEND_STATEWIDE_MESSAGES_KEY)
    public boolean getSendStatewideMessages() {
        return m_sendStatewideMessages;
    }

    public void setSendStatewideMessages(boolean sendMessages) {
        m_sendStatewideMessages = sendMessages;
    }

    @NotNull
    public String getPhoneNumber() {
        return m_phoneNumber;
    }

    public void setPhoneNumber(@NotNull String phoneNumber) {
        m_phoneNumber = phoneNumber;
    }

    public int getMobileCarrierId() {
        return m_mobileCarrierId;
    }

    public void setMobileCarrierId(int mobileCarrierId) {
        m_mobileCarrierId = mobileCarrierId;
    }

    @NotNull
    public PhoneVerificationStatus getVerificationStatus() {
        return m_verificationStatus;
    }

    /**
     * @param phoneVerificationStatus Enum of verification status.
     */
    public void setPhoneVerificationStatus(@NotNull PhoneVerificationStatus phoneVerificationStatus) {
        m_verificationStatus = phoneVerificationStatus;
    }

    /**
     * <p>Returns the user friendly version of the phone number in the account. Assumes that the
     * String on the inside is 10 numbers. A logging error is made if this assumption does not
     * hold</p>
     *
     * @return Holds the formatted phone number. An empty string is returned if
     * the underlying phone number is not 10 characters long.
     */
    @NotNull
    public String formattedPhoneNumber() {
        String formattedPhone = "";
        // Only the length is checked, not whether the characters are digits. For example,
        // "1234567890" becomes "(123) 456-7890".
        if (getPhoneNumber().length() == 10) {
            String areaCode = getPhoneNumber().substring(0, 3);
            String prefix = getPhoneNumber().substring(3, 6);
            String suffix = getPhoneNumber().substring(6, 10);
            formattedPhone = "(" + areaCode + ") " + prefix
                    + "-" + suffix;
        } else {
            CrcLogger.LOG_ERROR(LOG_TAG, "Phone number is not 10 digits as expected. Cannot format " +
                    "it");
        }
        return formattedPhone;
    }

    /**
     * <p>Creates a copy of this alert settings and returns
     * it</p>
     *
     * @return a copy of the alert settings. The "alternativeSmsEmailAddress" is
     * not set in the object
     */
    public AlertSettings copy() {
        // The no-arg constructor sets the carrier id, but it is overwritten below. The alternative
        // address is left null.
        AlertSettings returnSettings = new AlertSettings();
        returnSettings.setSendSMSTextAlerts(getSendSMSTextAlerts());
        returnSettings.setSendStatewideMessages(getSendStatewideMessages());
        // The threshold passes through byValue here, so a value no level carries is copied as 10
        // (ALL).
        returnSettings.setSMSReportLevel(getSMSReportLevel());
        returnSettings.setPhoneVerificationStatus(getVerificationStatus());
        returnSettings.setMobileCarrierId(getMobileCarrierId());
        returnSettings.setPhoneNumber(getPhoneNumber());
        return returnSettings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Seven keys are put below.
        Bundle data = new Bundle(7);

        data.putBoolean(SEND_SMS_TEXT_ALERTS_KEY, m_sendSMSTextAlerts);

        data.putBoolean(SEND_STATEWIDE_MESSAGES_KEY, m_sendStatewideMessages);

        data.putString(PHONE_NUMBER_KEY, m_phoneNumber);
        data.putInt(MOBILE_CARRIER_ID_KEY, m_mobileCarrierId);
        data.putString(ALTERNATIVE_SMS_EMAIL_KEY, m_alternativeSmsEmailAddress);
        data.putInt(SMS_REPORT_LEVEL_KEY, m_priorityThreshold);

        // Stored as its number so that byStatus can restore it on read.
        data.putInt(PHONE_VERIFICATION_STATUS_KEY, m_verificationStatus.getStatus());

        dest.writeBundle(data);
    }

    /**
     * Note: We compare only specific fields in the object
     *
     * @param other The alert settings we are comparing against
     * @return true if they are equal for our need
     */
    public boolean equals(@NotNull AlertSettings other) {
        // This overloads Object.equals rather than overriding it, so it runs only when the
        // argument's static type is AlertSettings. Priority is compared as a level, so thresholds
        // 4 and 10 count as equal. The alternative address is not compared.
        boolean areEqual = false;

        if (other.getVerificationStatus() == getVerificationStatus()) {
            if (other.getMobileCarrierId() == getMobileCarrierId()) {
                if (other.getPhoneNumber().equals(getPhoneNumber())) {
                    if (other.getSendSMSTextAlerts() == getSendSMSTextAlerts()) {
                        if (other.getSendStatewideMessages() == getSendStatewideMessages()) {
                            if (other.getSMSReportLevel() == getSMSReportLevel()) {
                                areEqual = true;
                            }
                        }
                    }
                }
            }
        }
        return areEqual;
    }

    /**
     * <p>Holds different statuses we can be in regarding phone verification.</p>
     */
    public enum PhoneVerificationStatus {
        /**
         * These numbers are written to parcels and looked up by byStatus, so each one must stay
         * unique.
         */
        INVALID_PHONE_NUMBER(0), VERIFICATION_CODE_NEEDED(1), VERIFICATION_CODE_SENT(2), VERIFIED(3);
        private int m_status;

        /**
         * Connects a verification status uniquely to a number.
         *
         * @return The status intValue
         */
        public int getStatus() {
            return m_status;
        }

        /**
         * Returns null when no status carries the given number.
         */
        public static PhoneVerificationStatus byStatus(int status) {
            PhoneVerificationStatus compareWith = null;
            for (PhoneVerificationStatus testWith : PhoneVerificationStatus.values()) {
                if (testWith.m_status == status) {
                    compareWith = testWith;
                    break;
                }
            }
            return compareWith;
        }

        /**
         * Construct a verification status
         *
         * @param status Index of this status
         */
        PhoneVerificationStatus(int status) {
            m_status = status;
        }
    }

    /**
     * <p>Describes the different kinds of Report levels users can pick from for receiving SMS
     * events</p>
     */
    public enum SMSReportLevel {
        /**
         * Describes all of the report levels for the SMS alert.
         */
        CRITICAL("Critical", 1),
        URGENT("Urgent", 3),
        ROUTINE("Routine", 5),
        ALL("All", 10);

        @NotNull
        // The user facing label for this report level
        private String m_label = "";

        // Holds the actual value of the level
        private int m_value;

        SMSReportLevel(@NotNull String label, int value) {
            m_label = label;
            m_value = value;
        }

        /**
         * Describes the value of the level we are reporting
         *
         * @return The actual value we want to be passing down to the server
         */
        public int getValue() {
            return m_value;
        }

        /**
         * <p>The user facing name of this report level</p>
         *
         * @return Holds the label that is user viewable
         */
        public String getLabel() {
            return m_label;
        }

        /**
         * <p>Returns the enum based on the requested label.</p>
         *
         * @param label The label we want the enum for
         * @return The enum for the requested label, or null if none matches
         */
        public static SMSReportLevel byLabel(@NotNull String label) {
            // An exact, case-sensitive match on the label. Returns null when no label matches.
            SMSReportLevel compareWith = null;
            for (SMSReportLevel testFor : SMSReportLevel.values()) {
                if (testFor.m_label.equals(label)) {
                    compareWith = testFor;
                    break;
                }
            }
            return compareWith;
        }

        /**
         * <p>Returns the SMS level based on the value the server sends
         * us.</p>
         *
         * @param value The value that we are searching for
         * @return The SMS Report level we found. 'ALL' if the value was unknown
         */
        public static SMSReportLevel byValue(int value) {
            // Starting from ALL makes it the result for any unknown value.
            SMSReportLevel compareWith = ALL;
            for (SMSReportLevel testFor : SMSReportLevel.values()) {
                if (testFor.m_value == value) {
                    compareWith = testFor;
                    break;
                }
            }
            return compareWith;
        }
    }
}
