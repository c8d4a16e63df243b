// Stand-in for Alex's Mobs: the power-down effect, compile-level (only a mixin uses it).
package com.github.alexthe666.alexsmobs.effect;

import net.minecraft.world.effect.MobEffect;

public class EffectPowerDown extends MobEffect {
    public int getActiveTime() {
        return 0;
    }
}
