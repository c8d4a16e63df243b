// Stand-in for AStages: an ore shown as another block until its stage is held.
package com.alessandro.astages.engine.server.restriction;

import net.minecraft.world.level.block.state.BlockState;

public final class AOreRestriction {
    private final String stage;
    private final BlockState original;
    private final BlockState replacement;

    public AOreRestriction(String stage, BlockState original, BlockState replacement) {
        this.stage = stage;
        this.original = original;
        this.replacement = replacement;
    }

    public String getStage() {
        return stage;
    }

    public BlockState getOriginal() {
        return original;
    }

    public BlockState getReplacement() {
        return replacement;
    }
}
