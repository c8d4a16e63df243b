// Stand-in for Minecraft 1.21.1: an active status effect, compile-level (only a mixin uses it).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    public Holder<MobEffect> getEffect() {
        return null;
    }

    public int getDuration() {
        return 0;
    }
}
