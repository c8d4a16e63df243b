/*
 * Wraps ValueSpec.test so a candidate the original check rejects can still pass when
 * ConfigNumericCoercion reports an unrepresentable numeric mismatch with the spec's default.
 */
package com.obvonia.core.mixin.neoforgeconfig;

import com.obvonia.core.compat.neoforgeconfig.ConfigNumericCoercion;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(ModConfigSpec.ValueSpec.class)
public abstract class ModConfigSpecValueSpecMixin {
    @Shadow public abstract Object getDefault();

    @WrapMethod(
            method = "test")
    private boolean aoa$acceptUnrepresentableNumericDefault(
            Object candidate, Operation<Boolean> original) {
        // The original validation wins whenever it accepts, so this wrapper only ever widens
        // acceptance and never rejects a value that was valid before.
        if (original.call(candidate)) {
            return true;
        }
        return ConfigNumericCoercion.isUnrepresentableMismatch(getDefault(), candidate);
    }
}
