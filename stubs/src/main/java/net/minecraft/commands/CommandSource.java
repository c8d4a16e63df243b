// Stand-in for Minecraft 1.21.1: where command output goes (the console or a player).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);

    /** Stand-in: failures go out as system messages unless the source marks them. */
    default void sendFailure(Component message) {
        sendSystemMessage(message);
    }
}
