// Stand-in for Overgeared: a forging recipe, compile-level (only the transfer-NBT bridge uses it).
package net.stirdrem.overgeared.recipe;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public abstract class ForgingRecipe {
    public abstract ItemStack getResultItem(HolderLookup.Provider registries);

    public abstract NonNullList<ForgingIngredient> getForgingIngredients();

    /** Compile-level: copies nothing here. */
    public static void mergeComponents(ItemStack target, ItemStack source) {
    }

    public interface ForgingIngredient {
        boolean transferNBT();

        boolean test(ItemStack stack);
    }
}
