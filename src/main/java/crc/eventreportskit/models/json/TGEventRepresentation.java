/*
 * Holds display settings for an event (a color, line width and opacity, fill color and opacity,
 * icon properties, a z-index offset, two visibility flags and display conditions) and carries them
 * through a Parcel as one Bundle keyed by the constants below. The public constructor sets only
 * the color, line width and line opacity; every other number starts at 0, both booleans at false,
 * and the fill color, icon properties and display conditions at null. writeToParcel and the Parcel
 * constructor must use the same keys for the round trip to restore each field.
 */
package crc.eventreportskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data Model Class for Event Representation
 *
 */
public class TGEventRepresentation implements Parcelable {

    /**
     * A key missing from the Bundle reads back as "" for the color, null for fill color, icon
     * properties and display conditions, 0 or 0.0 for numbers and false for booleans.
     */
    private static final String EVENT_REPRESENTATION_COLOR_KEY = "color";
    private static final String EVENT_REPRESENTATION_LINE_WIDTH_KEY = "lineWidth";
    private static final String EVENT_REPRESENTATION_LINE_OPACITY_KEY = "lineOpacity";
    private static final String EVENT_REPRESENTATION_FILL_COLOR_KEY = "fillColor";
    private static final String EVENT_REPRESENTATION_FILL_OPACITY_KEY = "fillOpacity";
    private static final String EVENT_REPRESENTATION_ICON_PROPERTIES_KEY = "iconProperties";
    private static final String EVENT_REPRESENTATION_Z_INDEX_OFFSET_KEY = "zIndexOffset";
    private static final String EVENT_REPRESENTATION_EXTENT_ALWAYS_VISIBLE_KEY = "extentAlwaysVisible";
    private static final String EVENT_REPRESENTATION_HIDE_ICON_KEY = "hideIcon";
    private static final String EVENT_REPRESENTATION_DISPLAY_CONDITIONS_KEY = "displayConditions";

    /**
     * Must stay public, static and named CREATOR; Android locates it reflectively when
     * unparcelling.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TGEventRepresentation> CREATOR = new Parcelable.Creator<TGEventRepresentation>() {

        @Override
        public TGEventRepresentation createFromParcel(@NotNull Parcel source) {
            return new TGEventRepresentation(source);
        }

        @Override
        public TGEventRepresentation[] newArray(int size) {
            return new TGEventRepresentation[size];
        }
    };

    @NotNull
    private String m_color;

    private double m_lineWidth;

    private double m_lineOpacity;

    @Nullable
    private String m_fillColor;

    private double m_fillOpacity;

    @Nullable
    private TGIconProperties m_iconProperties;

    /**
     * Any int is stored and parcelled as given; no bounds are applied here.
     */
    private int m_zIndexOffset;

    private boolean m_extentAlwaysVisible;

    private boolean m_hideIcon;

    @Nullable
    private TGDisplayConditions m_displayConditions;

    /**
     * Constructor for TGEventRepresentation.
     */
    public TGEventRepresentation() {
        // m_color is the only object field given a non-null default; the other nullable fields
        // stay null until set.
        m_color = "";

        // Default values
        m_lineWidth = 4.0;
        m_lineOpacity = 0.7f;
    }

    /**
     * Constructor for TGEventRepresentation.
     */
    private TGEventRepresentation(@NotNull Parcel source) {
        // The class loader lets nested TGIconProperties and TGDisplayConditions entries be rebuilt
        // from the Bundle.
        Bundle bundle = source.readBundle(TGEventRepresentation.class.getClassLoader());

        // The two-argument getString keeps the color non-null even if the key is absent or maps to
        // null, whereas the one-argument getString used for the fill color returns null in those
        // cases.
        m_color = bundle.getString(EVENT_REPRESENTATION_COLOR_KEY, "");
        // getDouble gives 0.0 for a missing key, not the constructor's 4.0; writeToParcel always
        // stores this key, so a round trip keeps the written value.
        m_lineWidth = bundle.getDouble(EVENT_REPRESENTATION_LINE_WIDTH_KEY);
        m_lineOpacity = bundle.getDouble(EVENT_REPRESENTATION_LINE_OPACITY_KEY);
        m_fillColor = bundle.getString(EVENT_REPRESENTATION_FILL_COLOR_KEY);
        m_fillOpacity = bundle.getDouble(EVENT_REPRESENTATION_FILL_OPACITY_KEY);
        m_iconProperties = bundle.getParcelable(EVENT_REPRESENTATION_ICON_PROPERTIES_KEY);
        m_zIndexOffset = bundle.getInt(EVENT_REPRESENTATION_Z_INDEX_OFFSET_KEY);
        m_extentAlwaysVisible = bundle.getBoolean(EVENT_REPRESENTATION_EXTENT_ALWAYS_VISIBLE_KEY);
        m_hideIcon = bundle.getBoolean(EVENT_REPRESENTATION_HIDE_ICON_KEY);
        m_displayConditions = bundle.getParcelable(EVENT_REPRESENTATION_DISPLAY_CONDITIONS_KEY);
    }

    @NotNull
    public String getColor() {
        return m_color;
    }

    public void setColor(@NotNull String color) {
        m_color = color;
    }

    public double getLineWidth() {
        return m_lineWidth;
    }

    public void setLineWidth(double lineWidth) {
        m_lineWidth = lineWidth;
    }

    public double getLineOpacity() {
        return m_lineOpacity;
    }

    public void setLineOpacity(double lineOpacity) {
        m_lineOpacity = lineOpacity;
    }

    @Nullable
    public String getFillColor() {
        return m_fillColor;
    }

    public void setFillColor(@NotNull String fillColor) {
        m_fillColor = fillColor;
    }

    public double getFillOpacity() {
        return m_fillOpacity;
    }

    public void setFillOpacity(double fillOpacity) {
        m_fillOpacity = fillOpacity;
    }

    @Nullable
    public TGIconProperties getIconProperties() {
        return m_iconProperties;
    }

    public void setIconProperties(@NotNull TGIconProperties iconProperties) {
        m_iconProperties = iconProperties;
    }

    public int getZIndexOffset() {
        return m_zIndexOffset;
    }

    public void setZIndexOffset(int zIndexOffset) {
        m_zIndexOffset = zIndexOffset;
    }

    public boolean getExtentAlwaysVisible() {
        return m_extentAlwaysVisible;
    }

    public void setExtentAlwaysVisible(boolean extentAlwaysVisible) {
        m_extentAlwaysVisible = extentAlwaysVisible;
    }

    public boolean getHideIcon() {
        return m_hideIcon;
    }

    public void setHideIcon(boolean hideIcon) {
        m_hideIcon = hideIcon;
    }

    @Nullable
    public TGDisplayConditions getDisplayConditions() {
        return m_displayConditions;
    }

    public void setDisplayConditions(TGDisplayConditions displayConditions) {
        m_displayConditions = displayConditions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Capacity 10 equals the ten put calls below, one per field.
        Bundle bundle = new Bundle(10);

        bundle.putString(EVENT_REPRESENTATION_COLOR_KEY, m_color);
        bundle.putDouble(EVENT_REPRESENTATION_LINE_WIDTH_KEY, m_lineWidth);
        bundle.putDouble(EVENT_REPRESENTATION_LINE_OPACITY_KEY, m_lineOpacity);
        // A null fill color is stored as a null entry and read back as null by the Parcel
        // constructor.
        bundle.putString(EVENT_REPRESENTATION_FILL_COLOR_KEY, m_fillColor);
        bundle.putDouble(EVENT_REPRESENTATION_FILL_OPACITY_KEY, m_fillOpacity);
        bundle.putParcelable(EVENT_REPRESENTATION_ICON_PROPERTIES_KEY, m_iconProperties);
        bundle.putInt(EVENT_REPRESENTATION_Z_INDEX_OFFSET_KEY, m_zIndexOffset);
        bundle.putBoolean(EVENT_REPRESENTATION_EXTENT_ALWAYS_VISIBLE_KEY, m_extentAlwaysVisible);
        bundle.putBoolean(EVENT_REPRESENTATION_HIDE_ICON_KEY, m_hideIcon);
        bundle.putParcelable(EVENT_REPRESENTATION_DISPLAY_CONDITIONS_KEY, m_displayConditions);

        // One Bundle per representation makes reading independent of the order of these puts.
        dest.writeBundle(bundle);
    }
}
