/*
 * Pairs a situation id with an update number as one compound key and carries it across Android
 * Parcels. writeToParcel stores both values in a Bundle under fixed keys, and the private
 * constructor, reached through CREATOR, reads them back under the same keys.
 */
package crc.eventreportskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * <p>A compound Situation/Event key: Id and Update Number</p>
 */
public class TGSituationUpdateKey implements Parcelable {

    public final static Parcelable.Creator<TGSituationUpdateKey> CREATOR
            = new Creator<TGSituationUpdateKey>() {
        public TGSituationUpdateKey createFromParcel(@NotNull Parcel in) {
            return new TGSituationUpdateKey(in);
        }

        public TGSituationUpdateKey[] newArray(int size) {
            return new TGSituationUpdateKey[size];
        }
    };

    private final static String SITUATION_ID_KEY = "situationId";

    private final static String UPDATE_NUMBER_KEY = "updateNumber";

    @NotNull
    private String  m_situationId = "";

    private int     m_updateNumber;

    public TGSituationUpdateKey() {    }

    private TGSituationUpdateKey(@NotNull Parcel in) {
        Bundle data = in.readBundle(TGSituationUpdateKey.class.getClassLoader());
        // The "" default keeps the id non-null when the Bundle lacks it; getInt below returns 0
        // for a missing update number.
        m_situationId = data.getString(SITUATION_ID_KEY, "");
        m_updateNumber = data.getInt(UPDATE_NUMBER_KEY);
    }

    @NotNull
    public String getSituationId() {
        return m_situationId;
    }

    public void setSituationId(@NotNull String situationId) {
        m_situationId = situationId;
    }

    public int getUpdateNumber() {
        return m_updateNumber;
    }

    public void setUpdateNumber(int updateNumber) {
        m_updateNumber = updateNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // The capacity of 2 matches the two entries written.
        Bundle data = new Bundle(2);
        data.putString(SITUATION_ID_KEY, m_situationId);
        data.putInt(UPDATE_NUMBER_KEY, m_updateNumber);
        dest.writeBundle(data);
    }
}
