/*
 * A fixed set of necklace signs, each with a lookup id, a display name and a custom model data
 * number; a necklace and a team must carry the same sign for the player to join or be bound to it.
 */
package com.obvonia.core.team;

import java.util.Locale;
import java.util.Optional;

public enum AoaTeamSign {
    WEAVE("weave", "Weave", 1),
    EMBER("ember", "Ember", 2),
    TIDE("tide", "Tide", 3),
    DUSK("dusk", "Dusk", 4);

    private final String id;
    private final String displayName;
    private final int customModelData;

    AoaTeamSign(String id, String displayName, int customModelData) {
        this.id = id;
        this.displayName = displayName;
        this.customModelData = customModelData;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public int customModelData() {
        return customModelData;
    }

    /**
     * Indexes by declaration order, so 2 gives TIDE, and any index outside 0 to 3, such as -1 or
     * 4, falls back to WEAVE.
     */
    public static AoaTeamSign byIndex(int index) {
        AoaTeamSign[] signs = values();
        return index >= 0 && index < signs.length ? signs[index] : WEAVE;
    }

    /**
     * Matches the id case-insensitively, so "EMBER" finds EMBER; null or an unknown id gives
     * empty.
     */
    public static Optional<AoaTeamSign> byId(String id) {
        String normalized = id == null ? "" : id.toLowerCase(Locale.ROOT);
        for (AoaTeamSign sign : values()) {
            if (sign.id.equals(normalized)) {
                return Optional.of(sign);
            }
        }
        return Optional.empty();
    }

    public static AoaTeamSign defaultSign() {
        return WEAVE;
    }
}
