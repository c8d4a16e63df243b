/*
 * Wraps the controller lookup inside the steel tank block's updateTowerState so that a null
 * controller is replaced by the tank the lookup was called on. The real lookup always runs first,
 * and a found controller is returned unchanged. On null, the helper is asked whether to log for
 * the tower-state site, and the tank itself is returned either way, so the refresh and sync that
 * follow act on it.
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
 * When a steel tank's tower-state update finds no controller block entity, the tank itself
 * stands in for the controller so its own refresh and sync still run.
 */
@Mixin(targets = "com.drmangotea.tfmg.content.decoration.tanks.steel.SteelTankBlock", remap = false)
public abstract class SteelTankTowerStateControllerMixin {

    /**
     * The handler is static because Mixin requires it to match the wrapped method, which runs on
     * the block rather than on a block entity; the tank arrives as instance.
     */
    @WrapOperation(method = "updateTowerState(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;ZZ)Z",
            at = @At(value = "INVOKE",
                    target = "Lcom/drmangotea/tfmg/content/decoration/tanks/steel/SteelTankBlockEntity;getControllerBE()Lcom/drmangotea/tfmg/content/decoration/tanks/steel/SteelTankBlockEntity;"))
    private static SteelTankBlockEntity aoa$fallBackToReceiverTank(SteelTankBlockEntity instance,
                                                                   Operation<SteelTankBlockEntity> original) {
        // Behaviour differs from the wrapped code only when this yields null.
        SteelTankBlockEntity controller = original.call(instance);
        if (controller != null) {
            return controller;
        }
        // The site argument keeps this path's report apart from the goggle-tooltip one; logging
        // does not affect the returned value.
        if (SteelTankControllerFallback.claimReport(SteelTankControllerFallback.Site.TOWER_STATE)) {
            AoaCore.LOGGER.info("[AoA Core] TFMG steel tank tower-state update found no controller block entity; "
                    + "using the tank itself so its own refresh and sync still run (upstream issue #405). "
                    + "Logged once per session.");
        }
        // Example: a tank with no controller found acts as its own controller, so its own state is
        // what gets refreshed and synced.
        return instance;
    }
}
