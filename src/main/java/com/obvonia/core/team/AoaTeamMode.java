/*
 * Lists the team modes, each with a lowercase id used when saving.
 */
package com.obvonia.core.team;

import java.util.Locale;

public enum AoaTeamMode {
    SINGLE,
    SHARED,
    MANUAL;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matching ignores case. A null id or an unknown one, such as "solo", falls back to SHARED.
     */
    public static AoaTeamMode byId(String id) {
        String normalized = id == null ? "" : id.toUpperCase(Locale.ROOT);
        for (AoaTeamMode mode : values()) {
            if (mode.name().equals(normalized)) {
                return mode;
            }
        }
        return SHARED;
    }
}
