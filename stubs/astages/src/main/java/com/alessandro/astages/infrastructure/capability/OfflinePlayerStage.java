// Stand-in for AStages: the stages of offline players (players hold no stages here).
package com.alessandro.astages.infrastructure.capability;

import java.util.Set;
import java.util.UUID;

public final class OfflinePlayerStage {
    private OfflinePlayerStage() {
    }

    public static Set<String> getPlayerStagesFromCache(UUID playerUUID) {
        return Set.of();
    }
}
