// Stand-in for Overgeared: the smithing anvil block entity base, compile-level (only a mixin targets it).
package net.stirdrem.overgeared.block.entity;

public abstract class AbstractSmithingAnvilBlockEntity {
}
