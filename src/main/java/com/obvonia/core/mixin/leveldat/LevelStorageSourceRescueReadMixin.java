/*
 * Wraps the NbtIo.parseCompressed call in readLightweightData. If that parse exceeds the caller's
 * NbtAccounter quota, it parses the same file again with a much larger accounter.
 */
package com.obvonia.core.mixin.leveldat;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtAccounterException;
import net.minecraft.nbt.StreamTagVisitor;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LevelStorageSource.class)
public abstract class LevelStorageSourceRescueReadMixin {
    @WrapOperation(
            method = "readLightweightData(Ljava/nio/file/Path;)Lnet/minecraft/nbt/Tag;",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/nbt/NbtIo;parseCompressed("
                            + "Ljava/nio/file/Path;"
                            + "Lnet/minecraft/nbt/StreamTagVisitor;"
                            + "Lnet/minecraft/nbt/NbtAccounter;)V"))
    private static void aoa$rescueParseLightweightData(
            Path file,
            StreamTagVisitor visitor,
            NbtAccounter accounter,
            Operation<Void> original) throws IOException {
        try {
            // The first attempt uses the caller's accounter, so files within the normal limit read
            // exactly as before.
            original.call(file, visitor, accounter);
        } catch (NbtAccounterException quotaExceeded) {
            // Retry the read with a larger size quota
            original.call(file, visitor, new NbtAccounter(100 * 1024 * 1024L, 640));
        }
    }
}
