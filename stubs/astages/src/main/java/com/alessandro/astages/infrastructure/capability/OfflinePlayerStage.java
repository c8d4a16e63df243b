// Stand-in for AStages: the stages of offline players, compile-level.
package com.alessandro.astages.infrastructure.capability;

import java.util.Set;
import java.util.UUID;

public final class OfflinePlayerStage {
    private OfflinePlayerStage() {
    }

    /** Compile-level: players hold no stages. */
    public static Set<String> getPlayerStagesFromCache(UUID playerUUID) {
        return Set.of();
    }
}
