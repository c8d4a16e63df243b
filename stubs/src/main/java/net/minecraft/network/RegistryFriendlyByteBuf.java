// Stand-in for Minecraft 1.21.1: the byte buffer menus are opened with.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
