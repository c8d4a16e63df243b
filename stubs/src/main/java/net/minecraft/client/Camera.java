// Stand-in for Minecraft 1.21.1: the client camera, compile-level (only a mixin reads it).
package net.minecraft.client;

import net.minecraft.world.level.material.FogType;

public class Camera {
    public FogType getFluidInCamera() {
        return FogType.NONE;
    }
}
