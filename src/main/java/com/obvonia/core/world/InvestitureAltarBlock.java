package com.obvonia.core.world;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The investiture altar; its hardness, tool rule and light level come from the properties that
 * AoaCoreBlocks registers it with.
 */
public final class InvestitureAltarBlock extends Block {
    public InvestitureAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
