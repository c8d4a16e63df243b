/*
 * Injects at the head of four static add and remove methods on OfflinePlayerStage, each calling
 * getPlayerStagesFromCache with the same UUID and discarding the result, so the original method
 * then runs unchanged.
 */
package com.obvonia.core.mixin.astages;

import com.alessandro.astages.api.constant.AStatus;
import com.alessandro.astages.infrastructure.capability.OfflinePlayerStage;

import java.util.Set;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Loads the player's stages into the cache before each offline stage mutation.
@Pseudo
@Mixin(targets = "com.alessandro.astages.infrastructure.capability.OfflinePlayerStage", remap = false)
public abstract class AStagesOfflinePlayerStageCacheWarmMixin {

    @Inject(method = "addPlayerStage(Ljava/util/UUID;Ljava/lang/String;)V", at = @At("HEAD"), remap = false, require = 0)
    private static void aoa$warmCacheBeforeAddPlayerStage(UUID playerUUID, String stage, CallbackInfo ci) {
        OfflinePlayerStage.getPlayerStagesFromCache(playerUUID);
    }

    @Inject(method = "addPlayerStages(Ljava/util/UUID;Ljava/util/Set;)V", at = @At("HEAD"), remap = false, require = 0)
    private static void aoa$warmCacheBeforeAddPlayerStages(UUID playerUUID, Set<String> stageSet, CallbackInfo ci) {
        OfflinePlayerStage.getPlayerStagesFromCache(playerUUID);
    }

    /**
     * The methods that return AStatus get CallbackInfoReturnable, but nothing is set on it, so the
     * original return value stands.
     */
    @Inject(method = "removePlayerStage(Ljava/util/UUID;Ljava/lang/String;)Lcom/alessandro/astages/api/constant/AStatus;", at = @At("HEAD"), remap = false, require = 0)
    private static void aoa$warmCacheBeforeRemovePlayerStage(UUID playerUUID, String stage, CallbackInfoReturnable<AStatus> cir) {
        OfflinePlayerStage.getPlayerStagesFromCache(playerUUID);
    }

    @Inject(method = "removePlayerStages(Ljava/util/UUID;Ljava/util/Set;)Lcom/alessandro/astages/api/constant/AStatus;", at = @At("HEAD"), remap = false, require = 0)
    private static void aoa$warmCacheBeforeRemovePlayerStages(UUID playerUUID, Set<String> stageSet, CallbackInfoReturnable<AStatus> cir) {
        OfflinePlayerStage.getPlayerStagesFromCache(playerUUID);
    }
}
