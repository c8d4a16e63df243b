// Stand-in for Minecraft 1.21.1: the client's frame timing.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
