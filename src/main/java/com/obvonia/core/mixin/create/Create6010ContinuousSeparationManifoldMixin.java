package com.obvonia.core.mixin.create;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Create 6.0.10's manifold reset() sets both axes to null, and ContinuousOBBCollider.collideMany
 * reads their x, y and z even when no separate(...) call set them, which throws. Later Create
 * versions reset both to Vec3.ZERO; this does the same.
 */
@Pseudo
@Mixin(targets = "com.simibubi.create.foundation.collision.ContinuousOBBCollider$ContinuousSeparationManifold", remap = false)
public abstract class Create6010ContinuousSeparationManifoldMixin {
    @Shadow(remap = false)
    private Vec3 axis;

    @Shadow(remap = false)
    private Vec3 normalAxis;

    // Runs at the end of reset(), so the zero axes replace the nulls just written.
    @Inject(method = "reset()V", at = @At("TAIL"), remap = false)
    private void aoa$zeroAxesAfterReset(CallbackInfo ci) {
        this.axis = Vec3.ZERO;
        this.normalAxis = Vec3.ZERO;
    }
}
