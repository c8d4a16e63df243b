// Stand-in for Overgeared: the smithing anvil block entity, compile-level (only a mixin uses it).
package net.stirdrem.overgeared.block.entity;

import net.neoforged.neoforge.items.IItemHandlerModifiable;

public abstract class BaseSmithingAnvilBlockEntity extends AbstractSmithingAnvilBlockEntity {
    public abstract IItemHandlerModifiable getItemHandler();
}
