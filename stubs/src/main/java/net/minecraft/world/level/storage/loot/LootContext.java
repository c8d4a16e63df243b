// Stand-in for Minecraft 1.21.1: the context a loot condition tests, compile-level.
package net.minecraft.world.level.storage.loot;

public class LootContext {
}
