/*
 * Builds a forging result whose components are carried over from matching input stacks. It takes
 * the recipe's result item and keeps only the ingredients flagged transferNBT. It then passes one
 * predicate per such ingredient (each rejecting empty stacks), the nine input slots, and a
 * same-item-as-output predicate to UniqueTransferSourceMatcher.select, which returns the slot
 * indices to copy from.
 */
package com.obvonia.core.compat.overgeared;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.stirdrem.overgeared.recipe.ForgingRecipe;

public final class OvergearedTransferNbtBridge {
    /**
     * Slots 0 through 8 of the handler are read as the grid inputs, and getStackInSlot is called
     * on each one, so the handler must have at least nine slots.
     */
    private static final int INPUT_SLOT_COUNT = 9;

    private OvergearedTransferNbtBridge() {
    }

    public static ItemStack createResult(ForgingRecipe recipe, HolderLookup.Provider registries, IItemHandler itemHandler) {
        ItemStack output = recipe.getResultItem(registries);
        List<ForgingRecipe.ForgingIngredient> transferIngredients = new ArrayList<>();
        for (ForgingRecipe.ForgingIngredient ingredient : recipe.getForgingIngredients()) {
            if (ingredient.transferNBT()) {
                transferIngredients.add(ingredient);
            }
        }

        List<ItemStack> liveInputs = new ArrayList<>(INPUT_SLOT_COUNT);
        for (int slot = 0; slot < INPUT_SLOT_COUNT; slot++) {
            liveInputs.add(itemHandler.getStackInSlot(slot));
        }

        List<Predicate<ItemStack>> matchers = new ArrayList<>(transferIngredients.size());
        for (ForgingRecipe.ForgingIngredient ingredient : transferIngredients) {
            matchers.add(stack -> !stack.isEmpty() && ingredient.test(stack));
        }
        int[] sourceSlots = UniqueTransferSourceMatcher.select(
                matchers,
                liveInputs,
                stack -> !stack.isEmpty() && ItemStack.isSameItem(output, stack));
        // For each chosen slot, mergeComponents runs first and the source's component patch is
        // applied after it, so the patch is the last write to output. Slots are processed in the
        // order select returns them.
        for (int sourceSlot : sourceSlots) {
            ForgingRecipe.mergeComponents(output, liveInputs.get(sourceSlot));
            output.applyComponents(liveInputs.get(sourceSlot).getComponentsPatch());
        }
        return output;
    }
}
