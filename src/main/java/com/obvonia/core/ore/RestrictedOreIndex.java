/*
 * Builds and reads unidentified mineral stacks whose custom data records a required stage and,
 * optionally, the item they reveal. mineralStack writes the keys aoa_required_stage,
 * aoa_revealed_item and aoa_revealed_count. revealedItem and requiredStage read the first two back
 * from the same custom data component, so the key names in both halves must match.
 */
package com.obvonia.core.ore;

import com.obvonia.core.registry.AoaCoreItems;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class RestrictedOreIndex {
    private RestrictedOreIndex() {
    }

    /**
     * When revealedStack is null or empty, only the stage is stored, so revealedItem later returns
     * empty for that stack. The count is written but never read by this class.
     */
    public static ItemStack mineralStack(String requiredStage, ItemStack revealedStack) {
        ItemStack stack = AoaCoreItems.UNIDENTIFIED_MINERAL.toStack();
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString("aoa_required_stage", requiredStage);
            if (revealedStack != null && !revealedStack.isEmpty()) {
                tag.putString("aoa_revealed_item", BuiltInRegistries.ITEM.getKey(revealedStack.getItem()).toString());
                tag.putInt("aoa_revealed_count", revealedStack.getCount());
            }
        });
        return stack;
    }

    /**
     * Reads from a copy of the custom data, so the stack is never changed. The result is empty
     * when no id is stored or the stored id does not parse.
     */
    public static Optional<ResourceLocation> revealedItem(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        String id = data.copyTag().getString("aoa_revealed_item");
        return Optional.ofNullable(id.isEmpty() ? null : ResourceLocation.tryParse(id));
    }

    /**
     * Returns an empty string when the stack has no custom data or no stage key, since getString
     * defaults to empty for a missing key.
     */
    public static String requiredStage(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.copyTag().getString("aoa_required_stage");
    }
}
