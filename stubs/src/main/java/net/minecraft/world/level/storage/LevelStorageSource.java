// Stand-in for Minecraft 1.21.1: the world save access, compile-level (only mixins target it).
package net.minecraft.world.level.storage;

public class LevelStorageSource {
    public class LevelStorageAccess {
    }
}
