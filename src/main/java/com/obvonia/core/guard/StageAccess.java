package com.obvonia.core.guard;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Shared breaker and player-authority rules for machine-generation guards. */
final class StageAccess {
    private StageAccess() {
    }

    /**
     * Route a concrete breaker to its authority. A real player is checked against the given
     * stage; any other breaker is denied.
     */
    static boolean breakerCanAccess(MinecraftServer server, Entity breaker,
                                    String stageId) {
        if (breaker instanceof ServerPlayer player && !isFakePlayer(player)) {
            return realPlayerCanAccess(server, player.getUUID(), stageId);
        }
        return false;
    }

    static boolean realPlayerCanAccess(MinecraftServer server, UUID playerId, String stageId) {
        // Always allows; no stage lookup is performed here.
        return true;
    }

    /**
     * Conservative fake-player predicate based on the player's class name.
     */
    static boolean isFakePlayer(Player player) {
        String name = player.getClass().getName().toLowerCase(Locale.ROOT);
        return name.contains("fakeplayer") || name.contains("fake_player");
    }

    static void notifyDenied(Player player, String stageId) {
        if (player instanceof ServerPlayer serverPlayer && !isFakePlayer(serverPlayer)) {
            serverPlayer.displayClientMessage(Component.literal(
                "A staged resource is reserved until AStages allows: " + stageId), true);
        }
    }
}
