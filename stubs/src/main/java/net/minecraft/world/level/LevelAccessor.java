// Stand-in for Minecraft 1.21.1: what a world offers to block events, implemented by Level.
package net.minecraft.world.level;

public interface LevelAccessor {
}
