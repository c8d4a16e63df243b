/*
 * Wraps the controller lookup inside the steel tank block entity's goggle-tooltip method so that a
 * null controller is replaced by the tank the lookup was called on. The real lookup always runs
 * first, and a non-null result passes through unchanged. Only a null result leads to the
 * substitution and a possible log line, and whether that line is written is decided by the shared
 * fallback helper for the tooltip site.
 */
package com.obvonia.core.mixin.tfmg;

import com.obvonia.core.AoaCore;
import com.obvonia.core.compat.tfmg.SteelTankControllerFallback;
import com.drmangotea.tfmg.content.decoration.tanks.steel.SteelTankBlockEntity;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * When a steel tank's goggle tooltip is built and no controller block entity is found, the tank
 * itself stands in for the controller instead of the lookup answering {@code null}.
 */
@Mixin(targets = "com.drmangotea.tfmg.content.decoration.tanks.steel.SteelTankBlockEntity", remap = false)
public abstract class SteelTankGoggleTooltipControllerMixin {

    /**
     * Matches each getControllerBE call made from addToGoggleTooltip(List, boolean); instance is
     * the tank the call was made on.
     */
    @WrapOperation(method = "addToGoggleTooltip(Ljava/util/List;Z)Z",
            at = @At(value = "INVOKE",
                    target = "Lcom/drmangotea/tfmg/content/decoration/tanks/steel/SteelTankBlockEntity;getControllerBE()Lcom/drmangotea/tfmg/content/decoration/tanks/steel/SteelTankBlockEntity;"))
    private SteelTankBlockEntity aoa$fallBackToReceiverTank(SteelTankBlockEntity instance,
                                                            Operation<SteelTankBlockEntity> original) {
        // Behaviour differs from the wrapped code only when this lookup yields null.
        SteelTankBlockEntity controller = original.call(instance);
        if (controller != null) {
            return controller;
        }
        // Only the log line depends on claimReport; the substitution below happens whether it
        // returns true or false.
        if (SteelTankControllerFallback.claimReport(SteelTankControllerFallback.Site.GOGGLE_TOOLTIP)) {
            AoaCore.LOGGER.info("[AoA Core] TFMG steel tank goggle tooltip found no controller block entity; "
                    + "using the tank itself instead of crashing the client render (upstream issues #357/#390/#408). "
                    + "Logged once per session.");
        }
        // Example: a tank whose lookup yields null is used as its own controller, so the tooltip
        // reads that tank's state.
        return instance;
    }
}
