// Stand-in for Minecraft 1.21.1: a handful of vanilla items (the block items are made by Blocks).
package net.minecraft.world.item;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item DIAMOND = register("diamond");

    private Items() {
    }

    /** Loads this class, which registers its items (BuiltInRegistries calls it). */
    public static void bootstrap() {
    }

    private static Item register(String name) {
        return ((MappedRegistry<Item>) BuiltInRegistries.ITEM).register(
                ResourceKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)), new Item(new Item.Properties()));
    }
}
