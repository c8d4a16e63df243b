// Stand-in for AStages: an item held back until its stage is held.
package com.alessandro.astages.engine.server.restriction.item;

import net.minecraft.world.item.Item;

public final class ABaseItemRestriction {
    private final String stage;
    private final Item item;

    public ABaseItemRestriction(String stage, Item item) {
        this.stage = stage;
        this.item = item;
    }

    public String getStage() {
        return stage;
    }

    public Item getItem() {
        return item;
    }
}
