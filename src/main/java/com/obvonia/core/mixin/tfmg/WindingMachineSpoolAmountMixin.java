/*
 * Wraps every ItemStack.get call in the winding machine's performRecipe and replaces a missing
 * spool amount with a fresh one. Each call runs unchanged; only a null result for the spool-amount
 * component type is replaced. The replacement comes from the shared helper's freshAmount, which
 * also decides through claimSubstitutionReport whether to log. Other component types and present
 * values pass through as they were read.
 */
package com.obvonia.core.mixin.tfmg;

import com.obvonia.core.AoaCore;
import com.obvonia.core.compat.tfmg.WindingMachineSpoolAmount;
import com.drmangotea.tfmg.registry.TFMGDataComponents;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * When the winding machine reads a spool that carries no {@code tfmg:spool_amount} component,
 * a fresh amount is substituted instead of {@code null}.
 */
@Mixin(targets = "com.drmangotea.tfmg.content.machinery.misc.winding_machine.WindingMachineBlockEntity", remap = false)
public abstract class WindingMachineSpoolAmountMixin {

    /**
     * The injection point covers every ItemStack.get in the method, not only the spool read, which
     * is why the handler checks the component type.
     */
    @WrapOperation(method = "performRecipe()V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/item/ItemStack;get(Lnet/minecraft/core/component/DataComponentType;)Ljava/lang/Object;"))
    private Object aoa$defaultMissingSpoolAmount(ItemStack stack, DataComponentType<?> componentType,
                                                 Operation<Object> original) {
        Object value = original.call(stack, componentType);
        // Reference comparison with the registered component; a null result for any other
        // component is still returned as null.
        if (value == null && componentType == TFMGDataComponents.SPOOL_AMOUNT) {
            // Computed before logging so the number reported is the one actually returned.
            int substituted = WindingMachineSpoolAmount.freshAmount();
            if (WindingMachineSpoolAmount.claimSubstitutionReport()) {
                AoaCore.LOGGER.info("[AoA Core] TFMG Winding Machine read a spool with no tfmg:spool_amount "
                        + "component; substituting {} instead of crashing the server tick (upstream issue #415). "
                        + "Logged once per session.", substituted);
            }
            // Autoboxed to Integer, since the wrapped call returns Object.
            return substituted;
        }
        return value;
    }
}
