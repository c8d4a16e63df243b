package com.obvonia.core.mixin.leveldat;

import com.obvonia.core.compat.lithostitched.LevelDatRescueReader;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtAccounterException;
import net.minecraft.nbt.NbtIo;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(NbtIo.class)
public abstract class NbtIoRescueReadMixin {
    /**
     * Wraps the compressed read of an NBT file so that a level.dat nested deeper than the
     * accounter allows can still be read when it carries the lithostitched marker.
     */
    @WrapMethod(
            method = "readCompressed(Ljava/nio/file/Path;Lnet/minecraft/nbt/NbtAccounter;)"
                    + "Lnet/minecraft/nbt/CompoundTag;")
    private static CompoundTag aoa$rescueReadCompressed(
            Path file,
            NbtAccounter accounter,
            Operation<CompoundTag> original) throws IOException {
        // Only an accounter failure is handed to the rescue, which rethrows it for any other file
        // and for data without the marker. An IOException reaches the caller unchanged.
        try {
            return original.call(file, accounter);
        } catch (NbtAccounterException limitExceeded) {
            return LevelDatRescueReader.rescueReadCompressed(file, limitExceeded);
        }
    }
}
