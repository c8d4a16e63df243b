// Stand-in for Minecraft 1.21.1: the world's level.dat data, compile-level (only a mixin uses it).
package net.minecraft.world.level.storage;

public interface WorldData {
}
