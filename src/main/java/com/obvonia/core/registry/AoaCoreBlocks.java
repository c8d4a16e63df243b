/*
 * Declares the investiture altar block in a deferred block register and hooks that register onto
 * the mod event bus.
 */
package com.obvonia.core.registry;

import com.obvonia.core.AoaCore;
import com.obvonia.core.world.InvestitureAltarBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AoaCoreBlocks {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(AoaCore.MOD_ID);

    /**
     * Hardness is 3.0 and blast resistance is 8.0. The block drops only when mined with the
     * correct tool, and every state emits light level 6.
     */
    public static final DeferredBlock<InvestitureAltarBlock> INVESTITURE_ALTAR = BLOCKS.registerBlock(
            "investiture_altar",
            InvestitureAltarBlock::new,
            BlockBehaviour.Properties.of()
                    .strength(3.0F, 8.0F)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 6)
    );

    private AoaCoreBlocks() {
    }

    /**
     * Must be called with the mod event bus before registration runs, or INVESTITURE_ALTAR has no
     * entry to resolve to.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
