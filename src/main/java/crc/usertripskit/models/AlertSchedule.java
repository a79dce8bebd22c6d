/*
 * Holds one alert's weekly schedule: the weekdays it fires on, a time window, whether it is active
 * and whether email or SMS go out, plus an id and a last-update stamp. Weekdays live in a
 * seven-slot boolean array indexed by the enum's values, Monday at 0 through Sunday at 6. The enum
 * turns names such as "TUESDAY" into slots and back, so callers and the JSON side see a list of
 * day names while the object keeps flags. To pass an instance between Android components,
 * writeToParcel packs every field into one Bundle under fixed keys, and the parcel constructor
 * reads the same keys back.
 */
package crc.usertripskit.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import crc.usertripskit.models.json.TGTimeInterval;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AlertSchedule implements Parcelable {

    /**
     * Bundle keys shared by writeToParcel and the parcel constructor; the id key also names the
     * JSON property for the alert id.
     */
    private static final String ALERT_ID_KEY = "id";
    private static final String ALERT_DAYS_OF_WEEK_KEY = "daysOfWeek";
    private static final String ALERT_ALERTING_TIME_INTERVAL_KEY = "alertingTimeInterval";
    private static final String ALERT_ACTIVE_KEY = "active";
    private static final String ALERT_SEND_EMAIL_KEY = "sendEmail";
    private static final String ALERT_SEND_SMS_KEY = "sendSms";
    private static final String ALERT_LAST_UPDATED_KEY = "lastUpdated";

    private int m_alertId;
    /**
     * One flag per weekday, slot i matching the enum entry whose value is i; day lookups index
     * this array directly with that value.
     */
    @NotNull
    private boolean[] m_alertDaysOfWeek = new boolean[7];
    @NotNull
    private TGTimeInterval m_alertingTimeInterval = new TGTimeInterval();
    private boolean m_active;
    private boolean m_sendEmail;
    private boolean m_sendSms;
    private long m_lastUpdated;

    /**
     * Pairs each upper-case weekday name with its slot in the day-flag array.
     */
    public enum AlertDaysOfWeek {
        MONDAY("MONDAY",0),
        TUESDAY("TUESDAY", 1),
        WEDNESDAY("WEDNESDAY", 2),
        THURSDAY("THURSDAY", 3),
        FRIDAY("FRIDAY", 4),
        SATURDAY("SATURDAY", 5),
        SUNDAY("SUNDAY", 6);

        @NotNull
        private String m_day = "";
        private int m_value;

        AlertDaysOfWeek(@NotNull String day, int value) {
            this.m_day = day;
            this.m_value = value;
        }

        public int getValue() {
            return this.m_value;
        }

        @NotNull
        public String getDay() {
            return this.m_day;
        }

        /**
         * Matches the name exactly and case-sensitively, so any other string, for example
         * "Monday", yields null, and callers that chain getValue() on the result then throw
         * NullPointerException.
         */
        public static AlertDaysOfWeek byDay(@NotNull String day) {
            for (AlertDaysOfWeek item : AlertDaysOfWeek.values()) {
                if (item.m_day.equals(day)) {
                    return item;
                }
            }
            return null;
        }

        public static AlertDaysOfWeek byValue(int value) {
            for (AlertDaysOfWeek item : AlertDaysOfWeek.values()) {
                if (item.m_value == value) {
                    return item;
                }
            }
            // Values outside 0 to 6 fall back to SUNDAY rather than null, so byValue(9) reports
            // Sunday.
            return AlertDaysOfWeek.SUNDAY;
        }
    }

    /**
     * Gives weekdays on, weekend off, active, and a window covering the whole day, whereas the
     * plain constructor leaves every day off and a zero-length window.
     */
    public static AlertSchedule defaultAlertSchedule() {
        AlertSchedule alertSchedule = new AlertSchedule();
        alertSchedule.setDefaultValues();
        return alertSchedule;
    }

    public AlertSchedule() {
        setBlankValues();
    }

    /**
     * Reads back exactly the keys writeToParcel wrote; the day array and the interval are replaced
     * by the unpacked objects rather than filled in.
     */
    private AlertSchedule(@NotNull Parcel in) {
        Bundle bundle = in.readBundle(AlertSchedule.class.getClassLoader());
        this.m_alertId =  bundle.getInt(ALERT_ID_KEY);
        this.m_alertDaysOfWeek = bundle.getBooleanArray(ALERT_DAYS_OF_WEEK_KEY);
        this.m_alertingTimeInterval = bundle.getParcelable(ALERT_ALERTING_TIME_INTERVAL_KEY);
        this.m_active = bundle.getBoolean(ALERT_ACTIVE_KEY);
        this.m_sendEmail= bundle.getBoolean(ALERT_SEND_EMAIL_KEY);
        this.m_sendSms= bundle.getBoolean(ALERT_SEND_SMS_KEY);
        this.m_lastUpdated= bundle.getLong(ALERT_LAST_UPDATED_KEY);
    }

    @JsonProperty(ALERT_ID_KEY)
    public int getAlertId() {
        return this.m_alertId;
    }

    public void setAlertId(int alertId) {
        this.m_alertId = alertId;
    }

    public boolean getActive() {
        return this.m_active;
    }

    public void setActive(boolean active) {
        this.m_active = active;
    }

    public boolean getSendEmail() {
        return this.m_sendEmail;
    }

    public void setSendEmail(boolean sendEmailAlert) {
        this.m_sendEmail = sendEmailAlert;
    }

    public boolean getSendSms() {
        return this.m_sendSms;
    }

    public void setSendSms(boolean sendSmsAlert) {
        this.m_sendSms = sendSmsAlert;
    }

    @NotNull
    public ArrayList<String> getDaysOfWeek() {

        ArrayList<String> daysOfWeek = new ArrayList<>();

        for (int i = 0; i < m_alertDaysOfWeek.length; i++) {
            if (this.m_alertDaysOfWeek[i]) {
                String day = AlertDaysOfWeek.byValue(i).getDay();
                daysOfWeek.add(day);
            }
        }

        return daysOfWeek;
    }

    /**
     * Only switches days on, so days already set stay set, and null or an empty list changes
     * nothing. Each name must match an enum name exactly, or byDay returns null and the lookup
     * throws.
     */
    public void setDaysOfWeek(@Nullable ArrayList<String> daysOfWeek) {

        if (daysOfWeek != null) {
            for (String day : daysOfWeek) {
                int positionOfDay = AlertDaysOfWeek.byDay(day).getValue();
                this.m_alertDaysOfWeek[positionOfDay] = true;
            }
        }
    }

    /**
     * Returns the live interval object, so changes made to it, including through the start and end
     * millisecond setters, show up in this schedule.
     */
    @NotNull
    public TGTimeInterval getAlertingTimeInterval() {
        return this.m_alertingTimeInterval;
    }

    public void setAlertingTimeInterval(@NotNull TGTimeInterval timeInterval) {
        this.m_alertingTimeInterval = timeInterval;
    }

    public long getLastUpdated() {
        return this.m_lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.m_lastUpdated = lastUpdated;
    }

    /**
     * Kept out of JSON; the start and end times reach JSON only inside the interval object.
     */
    @JsonIgnore
    public long getStartTimeInMilliseconds() {
        return this.m_alertingTimeInterval.getStartMillis();
    }

    /**
     * Writes into the current interval object, so if that object came in through
     * setAlertingTimeInterval, the caller's instance changes as well.
     */
    public void setStartTimeInMilliseconds(long startTimeInMilliseconds) {
        this.m_alertingTimeInterval.setStartMillis(startTimeInMilliseconds);
    }

    @JsonIgnore
    public long getEndTimeInMilliseconds() {
        return this.m_alertingTimeInterval.getEndMillis();
    }

    public void setEndTimeInMilliseconds(long endTimeInMilliseconds) {
        this.m_alertingTimeInterval.setEndMillis(endTimeInMilliseconds);
    }

    @JsonIgnore
    public boolean isAlertActiveForDay(@NotNull String day) {
        AlertSchedule.AlertDaysOfWeek dayOfWeek = AlertDaysOfWeek.byDay(day);
        return this.m_alertDaysOfWeek[dayOfWeek.getValue()];
    }

    @JsonIgnore
    public void setAlertStatusForDay(boolean enabled, @NotNull String day) {
        AlertSchedule.AlertDaysOfWeek dayOfWeek = AlertDaysOfWeek.byDay(day);
        this.m_alertDaysOfWeek[dayOfWeek.getValue()] = enabled;
    }

    @JsonIgnore
    private void setDefaultValues() {

        //Parameters for a new alert
        this.m_alertId = 0;
        this.m_alertingTimeInterval = new TGTimeInterval();
        this.m_alertingTimeInterval.setStartMillis(0);
        // 86399000 ms is one second short of 86400000 ms (24 hours), so the default window runs
        // from 0 up to the last second of that span.
        this.m_alertingTimeInterval.setEndMillis(86399000);
        this.m_alertDaysOfWeek[0] = true;
        this.m_alertDaysOfWeek[1] = true;
        this.m_alertDaysOfWeek[2] = true;
        this.m_alertDaysOfWeek[3] = true;
        this.m_alertDaysOfWeek[4] = true;
        this.m_alertDaysOfWeek[5] = false;
        this.m_alertDaysOfWeek[6] = false;
        this.m_active = true;
        this.m_sendEmail = false;
        this.m_sendSms = false;
        this.m_lastUpdated = 0;
    }

    @JsonIgnore
    private void setBlankValues() {
        this.m_alertId = 0;
        this.m_alertingTimeInterval = new TGTimeInterval();
        this.m_alertingTimeInterval.setStartMillis(0);
        this.m_alertingTimeInterval.setEndMillis(0);
        this.m_alertDaysOfWeek[0] = false;
        this.m_alertDaysOfWeek[1] = false;
        this.m_alertDaysOfWeek[2] = false;
        this.m_alertDaysOfWeek[3] = false;
        this.m_alertDaysOfWeek[4] = false;
        this.m_alertDaysOfWeek[5] = false;
        this.m_alertDaysOfWeek[6] = false;
        this.m_active = true;
        this.m_sendEmail = false;
        this.m_sendSms = false;
        this.m_lastUpdated = 0;
    }

    @NotNull
    public AlertSchedule copy() {
        AlertSchedule copy = new AlertSchedule();
        copy.m_alertId = this.m_alertId;
        copy.m_alertDaysOfWeek[0] = this.m_alertDaysOfWeek[0];
        copy.m_alertDaysOfWeek[1] = this.m_alertDaysOfWeek[1];
        copy.m_alertDaysOfWeek[2] = this.m_alertDaysOfWeek[2];
        copy.m_alertDaysOfWeek[3] = this.m_alertDaysOfWeek[3];
        copy.m_alertDaysOfWeek[4] = this.m_alertDaysOfWeek[4];
        copy.m_alertDaysOfWeek[5] = this.m_alertDaysOfWeek[5];
        copy.m_alertDaysOfWeek[6] = this.m_alertDaysOfWeek[6];
        copy.m_alertingTimeInterval = this.m_alertingTimeInterval.copy();
        copy.m_active = this.m_active;
        copy.m_sendEmail = this.m_sendEmail;
        copy.m_sendSms = this.m_sendSms;
        copy.m_lastUpdated = this.m_lastUpdated;

        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Initial capacity matches the seven entries written below; each key added here must also
        // be read in the parcel constructor.
        Bundle bundle = new Bundle(7);
        bundle.putInt(ALERT_ID_KEY, this.m_alertId);
        bundle.putBooleanArray(ALERT_DAYS_OF_WEEK_KEY, this.m_alertDaysOfWeek);
        bundle.putParcelable(ALERT_ALERTING_TIME_INTERVAL_KEY, this.m_alertingTimeInterval);
        bundle.putBoolean(ALERT_ACTIVE_KEY, this.m_active);
        bundle.putBoolean(ALERT_SEND_EMAIL_KEY, this.m_sendEmail);
        bundle.putBoolean(ALERT_SEND_SMS_KEY, this.m_sendSms);
        bundle.putLong(ALERT_LAST_UPDATED_KEY, this.m_lastUpdated);
        dest.writeBundle(bundle);
    }

    public final static Parcelable.Creator<AlertSchedule> CREATOR = new Parcelable.Creator<AlertSchedule>() {
        @NotNull
        @Override
        public AlertSchedule createFromParcel(@NotNull Parcel inParcel) {
            return new AlertSchedule(inParcel);
        }

        @NotNull
        @Override
        public AlertSchedule[] newArray(int size) {
            return new AlertSchedule[size];
        }
    };
}
