// Stand-in for Minecraft 1.21.1: a handful of vanilla blocks, each with its block item.
package net.minecraft.world.level.block;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", false);
    public static final Block STONE = register("stone", true);
    public static final Block IRON_ORE = register("iron_ore", true);

    private Blocks() {
    }

    /** Loads this class, which registers its blocks (BuiltInRegistries calls it). */
    public static void bootstrap() {
    }

    private static Block register(String name, boolean withItem) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // Every block gets default properties here, unlike Minecraft, where stone and iron ore
        // have their own strength and drop only with the right tool.
        Block block = ((MappedRegistry<Block>) BuiltInRegistries.BLOCK)
                .register(ResourceKey.create(Registries.BLOCK, id), new Block(BlockBehaviour.Properties.of()));
        if (withItem) {
            ((MappedRegistry<Item>) BuiltInRegistries.ITEM)
                    .register(ResourceKey.create(Registries.ITEM, id), new BlockItem(block, new Item.Properties()));
        }
        return block;
    }
}
