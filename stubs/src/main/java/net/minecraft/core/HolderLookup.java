// Stand-in for Minecraft 1.21.1: registry lookups; only the Provider type is used.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
