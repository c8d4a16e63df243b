// Stand-in for Minecraft 1.21.1: the client's requests to the server.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    /** Stand-in: empty; the host routes the click to the server menu's clickMenuButton. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
    }
}
