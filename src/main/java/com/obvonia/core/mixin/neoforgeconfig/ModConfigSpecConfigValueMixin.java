/*
 * Wraps ConfigValue.get so Integer or Double results pass through ConfigNumericCoercion against
 * the value's declared default, and every other result is returned unchanged.
 */
package com.obvonia.core.mixin.neoforgeconfig;

import com.obvonia.core.compat.neoforgeconfig.ConfigNumericCoercion;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(ModConfigSpec.ConfigValue.class)
public abstract class ModConfigSpecConfigValueMixin {
    @Shadow public abstract Object getDefault();

    @WrapMethod(
            method = "get")
    private Object aoa$coerceToDeclaredType(
            Operation<Object> original) {
        Object value = original.call();
        // Null results and non-numeric types skip coercion entirely.
        if (!(value instanceof Integer) && !(value instanceof Double)) {
            return value;
        }
        // The default acts as the type reference that the numeric value is converted toward.
        return ConfigNumericCoercion.coerceToDeclaredType(getDefault(), value);
    }
}
