// Stand-in for Minecraft 1.21.1: a living entity; effects are compile-level (only a mixin reads them).
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return false;
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return null;
    }
}
