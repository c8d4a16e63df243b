/*
 * Kind of ledger entry, narrative or investiture, serialized by a lowercase string id.
 */
package com.obvonia.core.ledger;

import com.mojang.serialization.Codec;

import java.util.Locale;

public enum LedgerEventType {
    NARRATIVE("narrative"),
    INVESTITURE("investiture");

    public static final Codec<LedgerEventType> CODEC =
        Codec.STRING.xmap(LedgerEventType::byId, LedgerEventType::id);

    private final String id;

    LedgerEventType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Matching ignores case, and null or unknown ids fall back to NARRATIVE, so decoding never
     * fails; "Investiture" gives INVESTITURE, "quest" gives NARRATIVE.
     */
    public static LedgerEventType byId(String id) {
        String normalized = id == null ? "" : id.toLowerCase(Locale.ROOT);
        for (LedgerEventType type : values()) {
            if (type.id.equals(normalized)) {
                return type;
            }
        }
        return NARRATIVE;
    }
}
