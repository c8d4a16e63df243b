// Stand-in for Minecraft 1.21.1: the smithing table menu, compile-level (only a mixin targets it).
package net.minecraft.world.inventory;

public class SmithingMenu {
}
