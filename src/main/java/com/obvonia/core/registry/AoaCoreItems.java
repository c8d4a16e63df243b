/*
 * Registers three items: the soul pact, the unidentified mineral and the altar's block item. It
 * also adds them to two vanilla creative tabs. A single call to register both binds the deferred
 * register and subscribes the tab listener on the mod event bus.
 */
package com.obvonia.core.registry;

import com.obvonia.core.AoaCore;
import com.obvonia.core.item.SoulPactItem;
import com.obvonia.core.item.UnidentifiedMineralItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AoaCoreItems {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(AoaCore.MOD_ID);

    /**
     * Limited to one per stack.
     */
    public static final DeferredItem<SoulPactItem> SOUL_PACT = ITEMS.registerItem(
            "soul_pact",
            SoulPactItem::new,
            new Item.Properties().stacksTo(1)
    );

    public static final DeferredItem<UnidentifiedMineralItem> UNIDENTIFIED_MINERAL = ITEMS.registerItem(
            "unidentified_mineral",
            UnidentifiedMineralItem::new,
            new Item.Properties().stacksTo(64)
    );

    /**
     * Wraps the block holder from AoaCoreBlocks, so that block must be registered as well.
     */
    public static final DeferredItem<BlockItem> INVESTITURE_ALTAR = ITEMS.registerSimpleBlockItem(
            "investiture_altar",
            AoaCoreBlocks.INVESTITURE_ALTAR
    );

    private AoaCoreItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(AoaCoreItems::buildCreativeTab);
    }

    private static void buildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The same three stacks go into both the tools-and-utilities tab and the ingredients tab;
        // any other tab key is ignored.
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES || event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(SOUL_PACT.toStack());
            event.accept(UNIDENTIFIED_MINERAL.toStack());
            event.accept(INVESTITURE_ALTAR.toStack());
        }
    }
}
