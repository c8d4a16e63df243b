/*
 * Swaps the first ForgingRecipe.getResultItem call in the anvil's craftItem for a stack from
 * OvergearedTransferNbtBridge, which also receives the anvil's item handler.
 */
package com.obvonia.core.mixin.overgeared;

import com.obvonia.core.compat.overgeared.OvergearedTransferNbtBridge;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.stirdrem.overgeared.block.entity.AbstractSmithingAnvilBlockEntity;
import net.stirdrem.overgeared.block.entity.BaseSmithingAnvilBlockEntity;
import net.stirdrem.overgeared.recipe.ForgingRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(AbstractSmithingAnvilBlockEntity.class)
abstract class OvergearedForgingTransferNbtMixin {
    /**
     * With require = 1, a missing call target fails at mixin load instead of leaving craftItem
     * quietly unchanged.
     */
    @Redirect(
            method = "craftItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/stirdrem/overgeared/recipe/ForgingRecipe;getResultItem(Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/world/item/ItemStack;",
                    ordinal = 0
            ),
            require = 1
    )
    private ItemStack aoa$restoreTransferNbt(ForgingRecipe recipe, HolderLookup.Provider registries) {
        // The cast through Object is needed because this mixin class does not extend the anvil; at
        // runtime this is the patched block entity.
        return OvergearedTransferNbtBridge.createResult(
                recipe,
                registries,
                ((BaseSmithingAnvilBlockEntity) (Object) this).getItemHandler());
    }
}
