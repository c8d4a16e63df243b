// Stand-in for Minecraft 1.21.1: noise settings; here just the encoded compound they stand for.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;

public record NoiseGeneratorSettings(CompoundTag encoded) {
    public static final Codec<NoiseGeneratorSettings> DIRECT_CODEC = CompoundTag.CODEC.xmap(NoiseGeneratorSettings::new, NoiseGeneratorSettings::encoded);
}
