// Stand-in for Minecraft 1.21.1: which hand is used.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
