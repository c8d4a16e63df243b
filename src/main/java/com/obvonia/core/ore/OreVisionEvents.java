/*
 * Static holder class for a block-drops event handler; it cannot be instantiated.
 */
package com.obvonia.core.ore;

import net.neoforged.neoforge.event.level.BlockDropsEvent;

public final class OreVisionEvents {
    private OreVisionEvents() {
    }

    public static void onBlockDrops(BlockDropsEvent event) {
    }
}
