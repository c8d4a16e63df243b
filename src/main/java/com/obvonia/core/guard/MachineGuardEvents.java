package com.obvonia.core.guard;

import com.obvonia.core.compat.astages.AStagesBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Event choke points that withhold drops of blocks gated by AStages. */
public final class MachineGuardEvents {
    private MachineGuardEvents() {
    }

    // Real players are left alone here; only fake or non-server-player breakers are stopped
    // when the block is an exact server-wide restricted ore.
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel)) {
            return;
        }
        final var player = event.getPlayer();
        if (player instanceof ServerPlayer && !StageAccess.isFakePlayer(player)) {
            return;
        }
        Optional<AStagesBridge.OreRestrictionView> serverRestriction =
            AStagesBridge.restrictedExactOreForServer(event.getState());
        if (serverRestriction.isPresent()) {
            event.setCanceled(true);
            StageAccess.notifyDenied(player, serverRestriction.get().stageId());
        }
    }

    // For a real player, each drop whose item stage the breaker cannot access is removed.
    // For any other breaker, an exact server-wide restricted ore loses all drops and experience.
    public static void onBlockDrops(BlockDropsEvent event) {
        ServerLevel level = event.getLevel();
        final Entity breaker = event.getBreaker();
        if (breaker instanceof ServerPlayer player && !StageAccess.isFakePlayer(player)) {
            Optional<AStagesBridge.OreRestrictionView> blockRestriction =
                AStagesBridge.restrictedExactOreForPlayer(player.getUUID(), event.getState());
            if (blockRestriction.isPresent()) {
                return; // an exact ore rule for this player is left untouched here
            }
            Map<String, Boolean> stageAccess = new HashMap<>();
            boolean notified = false;
            Iterator<ItemEntity> iterator =
                event.getDrops().iterator();
            while (iterator.hasNext()) {
                ItemStack stack = iterator.next().getItem();
                Optional<String> itemStage =
                    AStagesBridge.restrictedItemStageForPlayer(player.getUUID(), stack);
                if (itemStage.isPresent()
                    && !stageAccess.computeIfAbsent(
                        itemStage.get(),
                        stageName -> StageAccess.breakerCanAccess(level.getServer(), breaker, stageName))) {
                    iterator.remove(); // preserve the block but withhold only its concrete item
                    if (!notified) {
                        StageAccess.notifyDenied(player, itemStage.get());
                        notified = true;
                    }
                }
            }
            return;
        }

        Optional<AStagesBridge.OreRestrictionView> serverRestriction =
            AStagesBridge.restrictedExactOreForServer(event.getState());
        if (serverRestriction.isPresent()) {
            String stage = serverRestriction.get().stageId();
            event.getDrops().clear();
            event.setDroppedExperience(0);
            event.setCanceled(true);
            if (breaker instanceof Player player) {
                StageAccess.notifyDenied(player, stage);
            }
        }
    }
}
