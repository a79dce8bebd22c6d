/*
 * Holds a road sign's property values and lets them cross Android Parcel boundaries. These are a
 * size-known flag, phase count and timings, per-page line and per-line character limits, and type
 * and technology strings. writeToParcel packs every field into one Bundle keyed by the constants
 * at the top. The private Parcel constructor, reached through CREATOR, reads the same keys back
 * with matching types. Lookups are by key, so puts and gets need not be in the same order, but any
 * key or type change has to be made on both sides.
 */
package crc.carsapp.modules.signs.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TGRoadSignProperties implements Parcelable {

    // ====================================
    // Constants
    // ====================================

    private static final String SIGN_PROPERTIES_SIZE_KNOWN_KEY = "sizeKnown";
    private static final String SIGN_PROPERTIES_MAX_SIGN_PHASES_KEY = "maxSignPhases";
    private static final String SIGN_PROPERTIES_PHASE_DWELL_TIME_KEY = "phaseDwellTime";
    private static final String SIGN_PROPERTIES_PHASE_BLANK_TIME_KEY = "phaseBlankTime";
    private static final String SIGN_PROPERTIES_MAX_LINES_PER_PAGE_KEY = "maxLinesPerPage";
    private static final String SIGN_PROPERTIES_MAX_CHARACTERS_PER_LINE_KEY = "maxCharactersPerLine";
    private static final String SIGN_PROPERTIES_SIGN_TYPE_KEY = "signType";
    private static final String SIGN_PROPERTIES_SIGN_TECHNOLOGY_KEY = "signTechnology";

    // ====================================
    // Fields
    // ====================================

    private boolean m_sizeKnown;
    private int m_maxSignPhases;
    private int m_phaseDwellTime;
    private int m_phaseBlankTime;
    private int m_maxLinesPerPage;
    private int m_maxCharactersPerLine;
    @Nullable
    private String m_signType;
    @Nullable
    private String m_signTechnology;

    public TGRoadSignProperties() {}

    // ====================================
    // Accessors
    // ====================================

    public boolean getSizeKnown() {
        return m_sizeKnown;
    }

    public void setSizeKnown(boolean sizeKnown) {
        m_sizeKnown = sizeKnown;
    }

    public int getMaxSignPhases() {
        return m_maxSignPhases;
    }

    public void setMaxSignPhases(int maxSignPhases) {
        m_maxSignPhases = maxSignPhases;
    }

    public int getPhaseDwellTime() {
        return m_phaseDwellTime;
    }

    public void setPhaseDwellTime(int phaseDwellTime) {
        m_phaseDwellTime = phaseDwellTime;
    }

    public int getPhaseBlankTime() {
        return m_phaseBlankTime;
    }

    public void setPhaseBlankTime(int phaseBlankTime) {
        m_phaseBlankTime = phaseBlankTime;
    }

    public int getMaxLinesPerPage() {
        return m_maxLinesPerPage;
    }

    public void setMaxLinesPerPage(int maxLinesPerPage) {
        m_maxLinesPerPage = maxLinesPerPage;
    }

    public int getMaxCharactersPerLine() {
        return m_maxCharactersPerLine;
    }

    public void setMaxCharactersPerLine(int maxCharactersPerLine) {
        m_maxCharactersPerLine = maxCharactersPerLine;
    }

    @Nullable
    public String getSignType() {
        return m_signType;
    }

    public void setSignType(@Nullable String signType) {
        m_signType = signType;
    }

    @Nullable
    public String getSignTechnology() {
        return m_signTechnology;
    }

    public void setSignTechnology(@Nullable String signTechnology) {
        m_signTechnology = signTechnology;
    }

    // ====================================
    // Methods
    // ====================================

    private TGRoadSignProperties(@NotNull Parcel parcel) {
        // Rebuilds an instance from the Bundle written by writeToParcel, using this class's loader
        // for unmarshalling. A key missing from the Bundle gives false for the boolean, 0 for each
        // int and null for the two strings.
        Bundle bundle = parcel.readBundle(TGRoadSignProperties.class.getClassLoader());
        m_sizeKnown = bundle.getBoolean(SIGN_PROPERTIES_SIZE_KNOWN_KEY);
        m_maxSignPhases = bundle.getInt(SIGN_PROPERTIES_MAX_SIGN_PHASES_KEY);
        m_phaseDwellTime = bundle.getInt(SIGN_PROPERTIES_PHASE_DWELL_TIME_KEY);
        m_phaseBlankTime = bundle.getInt(SIGN_PROPERTIES_PHASE_BLANK_TIME_KEY);
        m_maxLinesPerPage = bundle.getInt(SIGN_PROPERTIES_MAX_LINES_PER_PAGE_KEY);
        m_maxCharactersPerLine = bundle.getInt(SIGN_PROPERTIES_MAX_CHARACTERS_PER_LINE_KEY);
        m_signType = bundle.getString(SIGN_PROPERTIES_SIGN_TYPE_KEY);
        m_signTechnology = bundle.getString(SIGN_PROPERTIES_SIGN_TECHNOLOGY_KEY);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the Bundle carries only primitives and strings, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        // The capacity of 8 matches the eight puts that follow. A new field needs a key constant,
        // a put here and a matching typed get in the Parcel constructor.
        Bundle bundle = new Bundle(8);
        bundle.putBoolean(SIGN_PROPERTIES_SIZE_KNOWN_KEY, m_sizeKnown);
        bundle.putInt(SIGN_PROPERTIES_MAX_SIGN_PHASES_KEY, m_maxSignPhases);
        bundle.putInt(SIGN_PROPERTIES_PHASE_DWELL_TIME_KEY, m_phaseDwellTime);
        bundle.putInt(SIGN_PROPERTIES_PHASE_BLANK_TIME_KEY, m_phaseBlankTime);
        bundle.putInt(SIGN_PROPERTIES_MAX_LINES_PER_PAGE_KEY, m_maxLinesPerPage);
        bundle.putInt(SIGN_PROPERTIES_MAX_CHARACTERS_PER_LINE_KEY, m_maxCharactersPerLine);
        bundle.putString(SIGN_PROPERTIES_SIGN_TYPE_KEY, m_signType);
        bundle.putString(SIGN_PROPERTIES_SIGN_TECHNOLOGY_KEY, m_signTechnology);
        parcel.writeBundle(bundle);
    }

    /**
     * Android locates this field by the name CREATOR when unparceling, so its name and its public
     * static modifiers must stay. createFromParcel delegates to the private constructor, and
     * newArray lets the framework build typed arrays of the requested size.
     */
    public static final Creator<TGRoadSignProperties> CREATOR = new Creator<TGRoadSignProperties>() {
        @Override
        public TGRoadSignProperties createFromParcel(@NotNull Parcel in) {
            return new TGRoadSignProperties(in);
        }

        @Override
        public TGRoadSignProperties[] newArray(int size) {
            return new TGRoadSignProperties[size];
        }
    };
}
