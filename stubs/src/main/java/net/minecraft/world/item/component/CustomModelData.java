// Stand-in for Minecraft 1.21.1: the model override number of an item.
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
}
