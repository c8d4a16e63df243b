// Stand-in for NeoForge 21.1: a slotted item container whose slots can be set.
package net.neoforged.neoforge.items;

public interface IItemHandlerModifiable extends IItemHandler {
}
