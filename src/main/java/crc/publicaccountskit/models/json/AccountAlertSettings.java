/*
 * Carries three alert preferences of a public account (an SMS flag, a statewide-messages flag and
 * a priority threshold) in the shape used for JSON and for Parcels. It is filled either from an
 * AlertSettings or through setters. The @JsonProperty getters rename the two flags in JSON, and
 * the Parcel form reuses those same names as Bundle keys.
 */
package crc.publicaccountskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import crc.publicaccountskit.models.AlertSettings;

import org.jetbrains.annotations.NotNull;

/**
 * A model for representing alert settings for a public account.
 */
public class AccountAlertSettings implements Parcelable {

    private boolean m_sendSMSTextAlerts;
    private boolean m_sendStatewideMessages;
    /**
     * Not range-checked here: any int copied from AlertSettings or set directly is kept as is.
     */
    private int m_priorityThreshold;

    /**
     * Constructor.
     */
    public AccountAlertSettings() {}

    /**
     * Constructor.
     * @param alertSettings the AlertSettings to initialize from
     */
    public AccountAlertSettings(@NotNull AlertSettings alertSettings) {
        // Copies the three primitive values, so later changes to the AlertSettings do not reach
        // this object.
        m_sendSMSTextAlerts = alertSettings.getSendSMSTextAlerts();
        m_sendStatewideMessages = alertSettings.getSendStatewideMessages();
        m_priorityThreshold = alertSettings.getPriorityThreshold();
    }

    private AccountAlertSettings(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(AccountAlertSettings.class.getClassLoader());
        // These keys must match writeToParcel. A missing key reads as false or 0.
        m_sendSMSTextAlerts = bundle.getBoolean("smsAlertEnabled");
        m_sendStatewideMessages = bundle.getBoolean("statewideEmergencyAlertsEnabled");
        m_priorityThreshold = bundle.getInt("priorityThreshold");
    }

    /**
     * Jackson writes this property as smsAlertEnabled instead of the name derived from the getter.
     */
    @JsonProperty("smsAlertEnabled")
    public boolean getSendSMSTextAlerts() {
        return m_sendSMSTextAlerts;
    }

    public void setSendSMSTextAlerts(boolean sendSMSTextAlerts) {
        m_sendSMSTextAlerts = sendSMSTextAlerts;
    }

    /**
     * With no annotation, Jackson derives the JSON name priorityThreshold from this getter.
     */
    public int getPriorityThreshold() {
        return m_priorityThreshold;
    }

    public void setPriorityThreshold(int priorityThreshold) {
        m_priorityThreshold = priorityThreshold;
    }

    @JsonProperty("statewideEmergencyAlertsEnabled")
    public boolean getSendStatewideMessages() {
        return m_sendStatewideMessages;
    }

    public void setSendStatewideMessages(boolean sendStatewideMessages) {
        m_sendStatewideMessages = sendStatewideMessages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        // The Bundle is sized for its three entries.
        Bundle bundle = new Bundle(3);
        bundle.putBoolean("smsAlertEnabled", m_sendSMSTextAlerts);
        bundle.putBoolean("statewideEmergencyAlertsEnabled", m_sendStatewideMessages);
        bundle.putInt("priorityThreshold", m_priorityThreshold);
        parcel.writeBundle(bundle);
    }

    public static final Parcelable.Creator<AccountAlertSettings> CREATOR = new Parcelable.Creator<AccountAlertSettings>() {
        @Override
        public AccountAlertSettings createFromParcel(@NotNull Parcel parcel) {
            return new AccountAlertSettings(parcel);
        }

        @Override
        public AccountAlertSettings[] newArray(int i) {
            return new AccountAlertSettings[i];
        }
    };
}
