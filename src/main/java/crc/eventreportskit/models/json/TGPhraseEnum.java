/*
 * Holds a phrase as two ints, a category and a code within that category, and carries them through
 * a Parcel as a two-entry Bundle. It is a Parcelable class rather than a Java enum, both values
 * default to 0, and nothing here restricts which ints are allowed; TGEventReport builds one of
 * these for its headline phrase.
 */
package crc.eventreportskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * Domain class for Phrase Enum.
 *
 */
public class TGPhraseEnum implements Parcelable {

    private static final String CATEGORY_KEY = "category";
    private static final String CODE_KEY = "code";

    /**
     * Android uses this CREATOR when TGEventReport's Bundle rebuilds the headline phrase entry.
     */
    public static final Parcelable.Creator<TGPhraseEnum> CREATOR = new Parcelable.Creator<TGPhraseEnum>() {

        @Override
        public TGPhraseEnum createFromParcel(@NotNull Parcel source) {
            return new TGPhraseEnum(source);
        }

        @Override
        public TGPhraseEnum[] newArray(int size) {
            return new TGPhraseEnum[size];
        }
    };

    private int m_category;

    private int m_code;

    /**
     * Constructor for TGPhraseEnum.
     */
    public TGPhraseEnum() {
    }

    /**
     * Category of the phrase.
     */
    public int getCategory() {
        return m_category;
    }

    public void setCategory(int category) {
        m_category = category;
    }

    /**
     * Code of the phrase within its category.
     */
    public int getCode() {
        return m_code;
    }

    public void setCode(int code) {
        m_code = code;
    }

    /**
     * Constructor for TGPhraseEnum.
     */
    private TGPhraseEnum(@NotNull Parcel source) {
        Bundle bundle = source.readBundle(TGPhraseEnum.class.getClassLoader());

        // getInt yields 0 for missing keys, the same values a new TGPhraseEnum() holds.
        m_category = bundle.getInt(CATEGORY_KEY);
        m_code = bundle.getInt(CODE_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Capacity 2, one entry per value.
        Bundle bundle = new Bundle(2);

        bundle.putInt(CATEGORY_KEY, m_category);
        bundle.putInt(CODE_KEY, m_code);

        dest.writeBundle(bundle);
    }
}
