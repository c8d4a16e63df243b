// Stand-in for Minecraft 1.21.1: the text renderer (text is recorded by GuiGraphics, not measured).
package net.minecraft.client.gui;

public class Font {
}
