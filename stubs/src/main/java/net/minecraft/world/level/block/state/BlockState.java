// Stand-in for Minecraft 1.21.1: a block state; each block has one (its default), so identity is equality.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block owner;

    public BlockState(Block owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "Block{" + owner + "}";
    }
}
