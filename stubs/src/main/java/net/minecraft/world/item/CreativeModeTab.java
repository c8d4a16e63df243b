// Stand-in for Minecraft 1.21.1: a creative tab (only its keys are used).
package net.minecraft.world.item;

public class CreativeModeTab {
}
