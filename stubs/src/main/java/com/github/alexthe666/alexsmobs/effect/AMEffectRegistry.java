// Stand-in for Alex's Mobs: its effects, compile-level (only a mixin uses one; never bound here).
package com.github.alexthe666.alexsmobs.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

public final class AMEffectRegistry {
    public static final Holder<MobEffect> POWER_DOWN = null;

    private AMEffectRegistry() {
    }
}
