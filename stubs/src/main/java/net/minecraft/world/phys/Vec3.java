// Stand-in for Minecraft 1.21.1: a 3D vector, compile-level (only a mixin uses it).
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3();
}
