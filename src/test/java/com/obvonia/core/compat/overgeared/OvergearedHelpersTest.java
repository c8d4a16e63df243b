/*
 * Tests UniqueTransferSourceMatcher, which assigns each matcher a distinct source index, and
 * OvergearedTransferNbtBridge.createResult, which builds a forging result from a recipe and a slot
 * lookup. The last test shows the result taking the data components of the stack that sits in the
 * transfer ingredient's slot.
 */
package com.obvonia.core.compat.overgeared;

import static com.obvonia.core.compat.overgeared.UniqueTransferSourceMatcher.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.stirdrem.overgeared.recipe.ForgingRecipe;
import org.junit.jupiter.api.Test;

class OvergearedHelpersTest {
    /**
     * Matches stacks of one item and carries the transferNBT flag; in the recipe below only the
     * ingot ingredient sets it.
     */
    private record Ingredient(boolean transferNBT, Item item) implements ForgingRecipe.ForgingIngredient {
        @Override
        public boolean test(ItemStack stack) {
            return stack.is(item);
        }
    }

    @Test
    void matcherMovesAnEarlierAssignmentSoEveryMatcherGetsASource() {
        Predicate<Integer> zeroOrOne = source -> source <= 1;
        Predicate<Integer> zero = source -> source == 0;
        // Matcher 0 accepts sources 0 and 1, while matcher 1 accepts only source 0, so matcher 0
        // must end on index 1 to leave index 0 for matcher 1.
        assertArrayEquals(new int[] {1, 0}, match(List.of(zeroOrOne, zero), List.of(0, 1)));
    }

    @Test
    void selectFallsBackToTheUniqueSameItemSourceOnlyForNoneOrOneDeclaredMatcher() {
        Predicate<Integer> even = source -> source % 2 == 0;
        Predicate<Integer> never = source -> false;
        Predicate<Integer> one = source -> source == 1;
        List<Integer> sources = List.of(1, 2, 3);
        // With no matchers, the single even source, 2 at index 1, is chosen; a single declared
        // matcher that accepts nothing falls back the same way.
        assertArrayEquals(new int[] {1}, select(List.of(), sources, even));
        assertArrayEquals(new int[] {1}, select(List.of(never), sources, even));
        // Two even sources are not unique, so nothing is chosen. With two declared matchers there
        // is no fallback, and the one that matches nothing leaves the result empty.
        assertArrayEquals(new int[0], select(List.of(), List.of(2, 4), even));
        assertArrayEquals(new int[0], select(List.of(one, never), sources, even));
        // one takes index 0 and even takes index 1, so the full assignment is returned in matcher
        // order.
        assertArrayEquals(new int[] {0, 1}, select(List.of(one, even), sources, even));
    }

    @Test
    void forgedResultTakesTheComponentsOfItsTransferSource() {
        ItemStack ingot = new ItemStack(Items.IRON_INGOT);
        ingot.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(7));
        // Nine slots, empty except raw iron at 3 and the ingot carrying CustomModelData(7) at 5;
        // the lookup lambda below reads them by index.
        ItemStack[] slots = new ItemStack[9];
        Arrays.fill(slots, ItemStack.EMPTY);
        slots[3] = new ItemStack(Items.RAW_IRON);
        slots[5] = ingot;
        ForgingRecipe recipe = new ForgingRecipe() {
            @Override
            public ItemStack getResultItem(HolderLookup.Provider registries) {
                return new ItemStack(Items.DIAMOND);
            }

            @Override
            public NonNullList<ForgingIngredient> getForgingIngredients() {
                // Ingredient 0 is raw iron without transfer and ingredient 1 is the ingot with it,
                // so the components must come from slot 5, not slot 3.
                NonNullList<ForgingIngredient> ingredients = NonNullList.withSize(2, new Ingredient(false, Items.RAW_IRON));
                ingredients.set(1, new Ingredient(true, Items.IRON_INGOT));
                return ingredients;
            }
        };
        ItemStack result = OvergearedTransferNbtBridge.createResult(recipe, null, slot -> slots[slot]);
        assertTrue(result.is(Items.DIAMOND));
        assertEquals(new CustomModelData(7), result.get(DataComponents.CUSTOM_MODEL_DATA));
    }
}
