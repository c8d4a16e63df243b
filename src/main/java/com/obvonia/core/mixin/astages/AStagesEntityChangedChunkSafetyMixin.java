package com.obvonia.core.mixin.astages;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;

// Low-priority marker with no injections. Its config plugin patches the merged
// AStages changed-chunk handler in Entity after mixins are applied.
@Mixin(value = Entity.class, priority = 100)
public abstract class AStagesEntityChangedChunkSafetyMixin {
}
