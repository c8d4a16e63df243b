// Stand-in for Minecraft 1.21.1: an entity type, compile-level (only a mixin targets it).
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
