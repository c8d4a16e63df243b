package com.obvonia.core.mixin.spectrum;

import com.obvonia.core.AoaCore;
import com.obvonia.core.compat.spectrum.SpectrumTrackDeltasGuard;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.function.Predicate;

import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Keeps {@link EntityType#trackDeltas()} from throwing when a handler wrapped around it
 * dereferences a registry holder that is not bound yet; the vanilla supplier answers instead.
 */
@Mixin(EntityType.class)
public abstract class EntityTypeTrackDeltasGuardMixin {

    @Shadow
    @Final
    private Predicate<EntityType<?>> trackDeltasSupplier;

    /**
     * Survive the one failure this can recognise, and rethrow anything else unchanged.
     */
    @WrapMethod(method = "trackDeltas")
    private boolean aoa$surviveUnboundHolderDeref(Operation<Boolean> original) {
        try {
            return original.call();
        } catch (NullPointerException caught) {
            // Any NullPointerException the guard does not recognise is rethrown as the same
            // object, so other null failures keep their original stack trace.
            if (!SpectrumTrackDeltasGuard.isUnboundHolderNpe(caught)) {
                throw caught;
            }
            // The claim only decides whether the warning is logged; the fallback answer below is
            // returned either way.
            if (SpectrumTrackDeltasGuard.claimFallbackReport()) {
                AoaCore.LOGGER.warn(
                        "A mixin handler in EntityType.trackDeltas dereferenced a registry holder before it was bound; answering with the vanilla supplier instead. This is the Spectrum EntityTypeMixin regression (1.11.9+).",
                        caught);
            }
            // The cast through Object is needed because the mixin class is not declared as an
            // EntityType; at runtime this is the target instance.
            EntityType<?> self = (EntityType<?>) (Object) this;
            return this.trackDeltasSupplier.test(self);
        }
    }
}
