package com.obvonia.core.guard;

import com.obvonia.core.compat.astages.AStagesBridge;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Reusable authorisation check for non-container generation owned by a real player.
 */
public final class MachineResourceGuard {
    private MachineResourceGuard() {
    }

    /**
     * Returns whether a machine may create {@code outputId} for {@code owner}. A null owner is
     * never allowed; an unknown item is always allowed.
     */
    public static boolean canGenerate(MinecraftServer server, UUID owner, ResourceLocation outputId) {
        if (owner == null) {
            return false;
        }
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(outputId);
        if (item.isEmpty()) {
            return true;
        }
        Optional<String> requiredStage =
            AStagesBridge.restrictedItemStageForPlayer(owner, new ItemStack(item.get()));
        return requiredStage.isEmpty() || StageAccess.realPlayerCanAccess(server, owner, requiredStage.get());
    }

    public static boolean canGenerate(MinecraftServer server, UUID owner, String outputId) {
        ResourceLocation location = ResourceLocation.tryParse(outputId);
        return location == null || canGenerate(server, owner, location);
    }
}
