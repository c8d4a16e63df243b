// Stand-in for Minecraft 1.21.1: what the camera is in.
package net.minecraft.world.level.material;

public enum FogType {
    NONE
}
