/*
 * A text snapshot of a player's pact state, sent from server to client to open the soul pact menu.
 */
package com.obvonia.core.team;

import net.minecraft.network.FriendlyByteBuf;

public record SoulPactView(
        String mode,
        String activeTeamKey,
        String activeTeamName,
        String activeTeamSign,
        String necklaceSign,
        String members,
        boolean admin,
        String status
) {
    public static SoulPactView read(FriendlyByteBuf buffer) {
        return new SoulPactView(
                buffer.readUtf(32),
                buffer.readUtf(64),
                buffer.readUtf(96),
                buffer.readUtf(32),
                buffer.readUtf(32),
                buffer.readUtf(512),
                buffer.readBoolean(),
                buffer.readUtf(256)
        );
    }

    /**
     * Writes the fields in record order with the same caps read passes to readUtf; limit trims
     * each value first so an oversized one cannot make the write fail.
     */
    public void write(FriendlyByteBuf buffer) {
        buffer.writeUtf(limit(mode, 32), 32);
        buffer.writeUtf(limit(activeTeamKey, 64), 64);
        buffer.writeUtf(limit(activeTeamName, 96), 96);
        buffer.writeUtf(limit(activeTeamSign, 32), 32);
        buffer.writeUtf(limit(necklaceSign, 32), 32);
        buffer.writeUtf(limit(members, 512), 512);
        buffer.writeBoolean(admin);
        buffer.writeUtf(limit(status, 256), 256);
    }

    /**
     * Null becomes empty. A value over max is cut to max - 3 characters plus "...", so a
     * 600-character member list becomes 509 characters and the ellipsis, exactly 512.
     */
    private static String limit(String value, int max) {
        if (value == null || value.length() <= max) {
            return value == null ? "" : value;
        }
        return value.substring(0, Math.max(0, max - 3)) + "...";
    }
}
