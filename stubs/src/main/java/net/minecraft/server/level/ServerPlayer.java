// Stand-in for Minecraft 1.21.1 + NeoForge: a player on the server; its messages print as "[name] text", and an opened
// menu as "[name menu] opened <type> #<id> "<title>"".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    /** Stand-in for the connection's open-screen packet: set by the host where a client shows this player's screens. */
    @Nullable
    public ScreenPacket connection;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[" + getGameProfile().getName() + (actionBar ? " actionbar" : "") + "] " + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    /** As NeoForge does: the provider makes the server menu (kept as containerMenu), the writer fills the client's buffer. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        containerMenu = null;
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        extraDataWriter.accept(buffer);
        containerMenu = menu;
        System.out.println("[" + getGameProfile().getName() + " menu] opened " + BuiltInRegistries.MENU.getKey(menu.getType())
                + " #" + menu.containerId + " \"" + provider.getDisplayName().getString() + "\"");
        if (connection != null) {
            connection.openScreen(menu.getType(), menu.containerId, provider.getDisplayName(), buffer);
        }
        return OptionalInt.of(menu.containerId);
    }

    /** What the open-screen packet carries to the client. */
    @FunctionalInterface
    public interface ScreenPacket {
        void openScreen(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf extraData);
    }
}
