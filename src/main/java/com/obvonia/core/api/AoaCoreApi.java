/*
 * Static entry points for other code. canGenerateResource hands the same server, player and
 * resource straight to MachineResourceGuard.canGenerate, and requiredStageForResource returns an
 * Optional stage name.
 */
package com.obvonia.core.api;

import com.obvonia.core.guard.MachineResourceGuard;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public final class AoaCoreApi {
    private AoaCoreApi() {
    }

    public static Optional<String> requiredStageForResource(ResourceLocation resourceId) {
        return Optional.empty();
    }

    public static boolean canGenerateResource(MinecraftServer server, UUID playerId, ResourceLocation resourceId) {
        return MachineResourceGuard.canGenerate(server, playerId, resourceId);
    }
}
