package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;

/**
 * departure_time - contains the time when this leg departs from the origin.
 *      For transit legs, this will be the time that the transit line departs from the origin.
 *      For transit legs which wait in abeyance at a transit station for the transit line to arrive,
 *      this will be the time that the transit line arrives at the station, not the time that the transit line departs.
 *      The field is not returned for all trip legs.
 *      It is represented by an object. The following fields may appear within this object:
 *      value - indicates the time as a Unix timestamp - the number of seconds since 1 January 1970.
 *              This time may be expressed as a negative number for times prior to January 1, 1970.
 *              It is used in functional contexts within a program, such as the actual time of a departure.
 *      text - contains a human-readable representation of the indicated value.
 *              It is displayed in the time zone of this first stop for departure times, and the time zone of the last stop for arrivals.
 *              The value of this field may be localized based on the language included in the request.
 *              It is used to display the route to the user.
 *      time_zone -  indicates the time zone in which the given arrival time or departure time is displayed in.
 *              The time zone field is a Unicode CLDR time zone ID designating a geographical / political region that contains one or more time zones.
 *              Examples include: "America/New_York" or "Asia/Jerusalem".
 *              For a list of IDs, see ICU's Unicode CLDR supplemental data.
 *      arrival_time - contains the time that this leg arrives at its destination.
 *              For transit legs, this will be the time that the transit line arrives at its destination.
 *              For transit legs which wait in abeyance at a transit station for the transit line to depart, this will be the time that the transit line departs the station, not the time that the transit line arrives.
 *              The field is not returned for all trip legs.
 *              It is represented by an object. The following fields may appear within this object:
 *              value - indicates the time as a Unix timestamp - the number of seconds since 1 January 1970.
 *                      This time may be expressed as a negative number for times prior to January 1, 1970.
 *                      It is used in functional contexts within a program, such as the actual time of an arrival.
 *              text - contains a human-readable representation of the indicated value.
 *                      It is displayed in the time zone of this first stop for departure times, and the time zone of the last stop for arrivals.
 *                      The value of this field may be localized based on the language included in the request.
 *                      It is used to display the route to the user.
 *              time_zone - indicates the time zone in which the given arrival time or departure time is displayed in.
 *                      The time zone field is a Unicode CLDR time zone ID designating a geographical / political region that contains one or more time zones.
 *                      Examples include: "America/New_York" or "Asia/Jerusalem".
 *                      For a list of IDs, see ICU's Unicode CLDR supplemental data.
 */
public class GoogleTime implements Parcelable {
    /**
     * Seconds since the Unix epoch, kept as a double. Negative values are times before 1970. For a
     * millisecond-based API multiply by 1000, so 1500000000.0 becomes 1500000000000.
     */
    private double m_value = 0.0;
    private @NotNull String m_text = "";
    /**
     * CLDR zone ID that applies to the display text only. The value itself does not depend on any
     * zone.
     */
    private @NotNull String m_timeZone = "";

    public GoogleTime() { }

    /**
     * Missing keys fall back to 0.0 and "". A time absent from the parcel therefore reads as the
     * epoch with no zone, and cannot be told apart from a real value of 0. The keys must match
     * writeToParcel.
     */
    private GoogleTime(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(GoogleTime.class.getClassLoader());
        m_value = bundle.getDouble("value", 0.0);
        m_text = bundle.getString("text", "");
        m_timeZone = bundle.getString("time_zone", "");
    }

    public double getValue() {
        return m_value;
    }

    public void setValue(double val) {
        m_value = val;
    }

    public @NotNull String getText() {
        return m_text;
    }

    public void setText(@NotNull String val) {
        m_text = val;
    }

    /**
     * Jackson joins this getter and setTimeZone under one property, so the snake_case name
     * "time_zone" applies to reading and writing.
     */
    @JsonProperty("time_zone") public @NotNull String getTimeZone() {
        return m_timeZone;
    }

    public void setTimeZone(@NotNull String val) {
        m_timeZone = val;
    }

    /**
     * The value is a primitive and both strings are immutable. The copy shares no mutable state,
     * and later setter calls on either object leave the other unchanged.
     */
    @NotNull public GoogleTime copy() {
        GoogleTime obj = new GoogleTime();
        obj.m_value = m_value;
        obj.m_text = m_text;
        obj.m_timeZone = m_timeZone;
        return obj;
    } // end copy

    @Override
    public int describeContents() {
        return 0;
    } // end describeContents

    /**
     * Three entries, one per field. Adding a field needs a put here and a matching get in the
     * parcel constructor, otherwise the new field silently reverts to its fallback after
     * parceling.
     */
    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        Bundle bundle = new Bundle(3); // state how many objects are stored in the bundle
        bundle.putDouble("value", m_value);
        bundle.putString("text", m_text);
        bundle.putString("time_zone", m_timeZone);
        parcel.writeBundle(bundle);
    } // end writeToParcel

    public static final Creator<GoogleTime> CREATOR = new Creator<GoogleTime>() {
        @Override
        public GoogleTime createFromParcel(@NotNull Parcel parcel) {
            return new GoogleTime(parcel);
        }

        @Override
        public GoogleTime[] newArray(int size) {
            return new GoogleTime[size];
        }
    };
}
