/*
 * Checks the client skip in the smithing guard runtime. shouldSkip is true only for a player whose
 * level is client side, and false for null. onClientSkip logs its message once across two calls,
 * one with a null holder and one with a netherite_sword holder.
 */
package com.obvonia.core.compat.astages;

import static com.obvonia.core.compat.astages.AStagesSmithingClientFolderGuardRuntime.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.obvonia.core.mixin.TestClasses;
import java.util.UUID;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class AStagesSmithingClientFolderGuardRuntimeTest {
    /**
     * Builds a LocalPlayer on an anonymous Level whose client flag the caller picks, so one player
     * type covers both sides.
     */
    private static Player player(boolean clientSide) {
        return new LocalPlayer(new Level(clientSide, Level.OVERWORLD) {
        }, new GameProfile(UUID.randomUUID(), "A"));
    }

    @Test
    void onlyClientSidePlayersAreSkippedAndTheSkipIsReportedOnce() {
        assertFalse(shouldSkip(null));
        assertFalse(shouldSkip(player(false)));
        Player client = player(true);
        assertTrue(shouldSkip(client));
        // TestClasses.log collects what the lambda logs, so only the two onClientSkip calls are
        // counted.
        String log = TestClasses.log(() -> {
            onClientSkip(client, null);
            onClientSkip(client, new RecipeHolder<>(ResourceLocation.withDefaultNamespace("netherite_sword"), null));
        });
        // A split limit of -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of times the message occurs, even at the end of the log.
        assertEquals(1, log.split("skipped a client preview lookup", -1).length - 1, log);
    }
}
