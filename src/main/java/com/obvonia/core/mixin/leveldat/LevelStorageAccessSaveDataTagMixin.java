/*
 * Wraps the WorldData.createTag call inside saveDataTag so the freshly built level data tag goes
 * through LevelDatNoiseSettingsNormalizer.normalize with the same RegistryAccess before it is
 * saved.
 */
package com.obvonia.core.mixin.leveldat;

import com.obvonia.core.AoaCore;
import com.obvonia.core.compat.lithostitched.LevelDatNoiseSettingsNormalizer;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LevelStorageSource.LevelStorageAccess.class)
public abstract class LevelStorageAccessSaveDataTagMixin {
    @WrapOperation(
            method = "saveDataTag(Lnet/minecraft/core/RegistryAccess;"
                    + "Lnet/minecraft/world/level/storage/WorldData;"
                    + "Lnet/minecraft/nbt/CompoundTag;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/storage/WorldData;createTag("
                            + "Lnet/minecraft/core/RegistryAccess;"
                            + "Lnet/minecraft/nbt/CompoundTag;)"
                            + "Lnet/minecraft/nbt/CompoundTag;"))
    private CompoundTag aoa$normalizeInlineNoiseSettings(
            WorldData worldData,
            RegistryAccess registryAccess,
            CompoundTag hostPlayerTag,
            Operation<CompoundTag> original) {
        // Builds the tag exactly as the original call would, with all three arguments forwarded
        // unchanged.
        CompoundTag dataTag = original.call(worldData, registryAccess, hostPlayerTag);
        try {
            // The normalizer's result is not used; any change must be made in place on dataTag,
            // which is the object returned below.
            LevelDatNoiseSettingsNormalizer.normalize(dataTag, registryAccess);
        } catch (Throwable throwable) {
            AoaCore.LOGGER.error(
                    "[AoA Core] level.dat noise settings normalization failed; saving tag unmodified",
                    throwable);
        }
        return dataTag;
    }
}
