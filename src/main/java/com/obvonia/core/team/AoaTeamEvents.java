/*
 * Handles player login and keeps soul pact items across death. onLivingDrops removes every soul
 * pact from a dying server player's drops and parks copies in a static map keyed by UUID.
 * onPlayerRespawn then takes that entry out and gives the stacks back. The drops handler must run
 * before the respawn for the same player, and the queue is held only in memory.
 */
package com.obvonia.core.team;

import com.obvonia.core.item.SoulPactItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class AoaTeamEvents {
    /**
     * A second death before respawning replaces the earlier entry instead of adding to it.
     */
    private static final Map<UUID, List<ItemStack>> SOULBOUND_RESPAWN_QUEUE = new HashMap<>();

    private AoaTeamEvents() {
    }

    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AoaTeamService.ensureLoginState(player);
        }
    }

    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        List<ItemStack> preserved = new ArrayList<>();
        Iterator<ItemEntity> iterator = event.getDrops().iterator();
        while (iterator.hasNext()) {
            ItemStack stack = iterator.next().getItem();
            if (SoulPactItem.isSoulPact(stack)) {
                // A copy is queued because the drop entity still holds the original stack;
                // removing the entity from the list keeps it from spawning in the world.
                preserved.add(stack.copy());
                iterator.remove();
            }
        }
        // Only deaths that dropped at least one soul pact create an entry, so respawn returns
        // early for everyone else.
        if (!preserved.isEmpty()) {
            SOULBOUND_RESPAWN_QUEUE.put(player.getUUID(), preserved);
        }
    }

    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel)) {
            return;
        }
        List<ItemStack> preserved = SOULBOUND_RESPAWN_QUEUE.remove(player.getUUID());
        if (preserved == null) {
            return;
        }
        for (ItemStack stack : preserved) {
            // Inventory.add returns false when the stack cannot be stored completely; whatever
            // remains is then dropped at the player rather than lost.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
    }
}
