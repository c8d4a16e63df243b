// Stand-in for Minecraft 1.21.1: a status effect type, compile-level (only a mixin uses it).
package net.minecraft.world.effect;

public class MobEffect {
}
