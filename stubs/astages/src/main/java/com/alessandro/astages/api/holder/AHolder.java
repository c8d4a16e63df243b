// Stand-in for AStages: whose stages a restriction is checked against (a player, or the server).
package com.alessandro.astages.api.holder;

import java.util.UUID;

public final class AHolder {
    private static final AHolder SERVER = new AHolder();

    private AHolder() {
    }

    public static AHolder player(UUID player) {
        return new AHolder();
    }

    public static AHolder server() {
        return SERVER;
    }
}
