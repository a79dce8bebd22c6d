/*
 * Lists link directions, each with a wire name that matches the constant's own name and a label
 * for display, and maps incoming names to constants with a fallback instead of an exception.
 */
package crc.eventreportskit.models.json;

import org.jetbrains.annotations.NotNull;

/**
 * Link Direction Enum
 *
 *
 */
public enum TGLinkDirectionEnum {
    ANY_OTHER("ANY_OTHER", "Any Other"),
    N("N", "N"),
    NE("NE", "NE"),
    E("E", "E"),
    SE("SE", "SE"),
    S("S", "S"),
    SW("SW", "SW"),
    W("W", "W"),
    NW("NW", "NW"),
    NOT_DIRECTIONAL("NOT_DIRECTIONAL", "Not Directional"),
    POSITIVE_DIRECTION("POSITIVE_DIRECTION", "Positive Direction"),
    NEGATIVE_DIRECTION("NEGATIVE_DIRECTION", "Negative Direction"),
    BOTH_DIRECTIONS("BOTH_DIRECTIONS", "Both Directions");

    @NotNull
    private final String m_name;
    @NotNull
    private final String m_displayName;

    /**
     * m_name is what getLinkDirectionEnumByName compares against; m_displayName is only handed out
     * by getDisplayName.
     */
    TGLinkDirectionEnum(@NotNull String name, @NotNull String displayName) {
        m_name = name;
        m_displayName = displayName;
    }

    @NotNull
    public static TGLinkDirectionEnum getLinkDirectionEnumByName(@NotNull String name) {
        TGLinkDirectionEnum[] linkDirectionEnums = TGLinkDirectionEnum.values();

        for (TGLinkDirectionEnum linkDirectionEnum : linkDirectionEnums) {
            if (linkDirectionEnum.m_name.equals(name)) {
                return linkDirectionEnum;
            }
        }

        return TGLinkDirectionEnum.NOT_DIRECTIONAL;
    }

    @NotNull
    public String getDisplayName() {
        return m_displayName;
    }
}
