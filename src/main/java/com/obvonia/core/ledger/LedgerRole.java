/*
 * Role a player had in a ledger entry, subject or witness, serialized by a lowercase string id.
 */
package com.obvonia.core.ledger;

import com.mojang.serialization.Codec;

import java.util.Locale;

public enum LedgerRole {
    SUBJECT("subject"),
    WITNESS("witness");

    public static final Codec<LedgerRole> CODEC =
        Codec.STRING.xmap(LedgerRole::byId, LedgerRole::id);

    private final String id;

    LedgerRole(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Case-insensitive lookup; null or unrecognized ids default to SUBJECT instead of failing the
     * codec.
     */
    public static LedgerRole byId(String id) {
        String normalized = id == null ? "" : id.toLowerCase(Locale.ROOT);
        for (LedgerRole role : values()) {
            if (role.id.equals(normalized)) {
                return role;
            }
        }
        return SUBJECT;
    }
}
