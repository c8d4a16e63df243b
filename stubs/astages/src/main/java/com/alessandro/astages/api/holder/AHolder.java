// Stand-in for AStages: whose stages a restriction is checked against (a player, or the server).
package com.alessandro.astages.api.holder;

import java.util.UUID;
import javax.annotation.Nullable;

public final class AHolder {
    private static final AHolder SERVER = new AHolder(null);
    @Nullable
    private final UUID player;

    private AHolder(@Nullable UUID player) {
        this.player = player;
    }

    public static AHolder player(UUID player) {
        return new AHolder(player);
    }

    public static AHolder server() {
        return SERVER;
    }
}
