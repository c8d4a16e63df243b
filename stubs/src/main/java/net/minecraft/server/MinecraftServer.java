// Stand-in for Minecraft 1.21.1: the server with its world and players.
package net.minecraft.server;

import java.util.function.Function;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;

    /** Stand-in: the host gives how the overworld is made (its saved-data folder is the host's). */
    public MinecraftServer(Function<MinecraftServer, ServerLevel> overworld) {
        this.overworld = overworld.apply(this);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }
}
