/*
 * Draws the soul pact container screen: a fixed-size panel showing the menu's SoulPactView (mode,
 * team, signs, members and status) above a grid of buttons. Every button sends a numeric id to the
 * server through the game mode's inventory button click for this menu's container, and the menu on
 * the other side interprets it. Sign buttons send their own index. The pact buttons encode the
 * necklace sign's index into their id, and Sync and Leave send fixed ids.
 */
package com.obvonia.core.client;

import com.obvonia.core.team.AoaTeamSign;
import com.obvonia.core.team.SoulPactMenu;
import com.obvonia.core.team.SoulPactView;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class SoulPactScreen extends AbstractContainerScreen<SoulPactMenu> {
    private static final int PANEL = 0xFF18151D;
    private static final int PANEL_DARK = 0xFF0D0B11;
    private static final int BORDER = 0xFFCFA45A;
    private static final int TEXT = 0xFFE8DCC4;
    private static final int MUTED = 0xFFB7A98F;
    private static final int ACCENT = 0xFF8CC8D8;

    public SoulPactScreen(SoulPactMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 248;
        this.imageHeight = 186;
        // Moves the inventory label far below the 186-pixel-high panel so it does not draw over
        // the buttons.
        this.inventoryLabelY = 1000;
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos + 18;
        int y = topPos + 76;
        int index = 0;
        for (AoaTeamSign sign : AoaTeamSign.values()) {
            int column = index % 2;
            int row = index / 2;
            addButton(x + column * 108, y + row * 24, 94, 20, sign.displayName(), index);
            index++;
        }

        // Pact ids are 10 or 20 plus selectedSignIndex(), which is read here, at layout time. With
        // the necklace on the sign at index 2, Solo sends 12 and Shared sends 22.
        addButton(leftPos + 18, topPos + 130, 94, 20, "Solo Pact", 10 + selectedSignIndex());
        addButton(leftPos + 126, topPos + 130, 94, 20, "Shared Pact", 20 + selectedSignIndex());
        addButton(leftPos + 18, topPos + 154, 94, 20, "Sync", 40);
        addButton(leftPos + 126, topPos + 154, 94, 20, "Leave", 30);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after super.render so they sit above the widgets.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, PANEL);
        graphics.fill(leftPos + 8, topPos + 18, leftPos + imageWidth - 8, topPos + 68, PANEL_DARK);
        graphics.fill(leftPos + 8, topPos + 70, leftPos + imageWidth - 8, topPos + 180, 0xFF121019);
        graphics.renderOutline(leftPos, topPos, imageWidth, imageHeight, BORDER);
        graphics.renderOutline(leftPos + 8, topPos + 18, imageWidth - 16, 50, 0xFF6A5840);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel's top-left corner. Long team, member and
        // status strings are cut by shorten so they fit the panel width.
        SoulPactView view = menu.view();
        graphics.drawString(font, title, titleLabelX, titleLabelY, TEXT, false);
        graphics.drawString(font, "Mode: " + view.mode(), 18, 24, MUTED, false);
        graphics.drawString(font, "Team: " + shorten(view.activeTeamName(), 27), 18, 36, TEXT, false);
        graphics.drawString(font, "Team sign: " + view.activeTeamSign(), 18, 48, MUTED, false);
        graphics.drawString(font, "Necklace: " + view.necklaceSign(), 136, 48, ACCENT, false);
        graphics.drawString(font, "Members: " + shorten(view.members(), 35), 18, 60, MUTED, false);
        graphics.drawString(font, "Choose Sign", 18, 72, TEXT, false);
        String status = view.status();
        if (!status.isBlank()) {
            graphics.drawString(font, shorten(status, 42), 18, 116, ACCENT, false);
        }
    }

    /**
     * Each button captures its id in its press callback. The label is a literal string, not a
     * translation key.
     */
    private void addButton(int x, int y, int width, int height, String label, int id) {
        addRenderableWidget(Button.builder(Component.literal(label), button -> click(id))
                .bounds(x, y, width, height)
                .build());
    }

    /**
     * Finds the position in AoaTeamSign.values() whose displayName equals the view's necklace sign
     * text. It falls back to 0 when nothing matches, so an unmatched necklace sign is sent as the
     * first sign.
     */
    private int selectedSignIndex() {
        int index = 0;
        for (AoaTeamSign sign : AoaTeamSign.values()) {
            if (sign.displayName().equals(menu.view().necklaceSign())) {
                return index;
            }
            index++;
        }
        return 0;
    }

    private void click(int id) {
        // The click is dropped, not thrown, when the client or its game mode is null.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * Returns strings of up to max characters unchanged; longer ones keep max - 3 characters plus
     * an ellipsis. For example, shorten("abcdefghij", 5) gives "ab...". When max is below 3 the
     * prefix is empty and only "..." remains.
     */
    private static String shorten(String value, int max) {
        if (value.length() <= max) {
            return value;
        }
        return value.substring(0, Math.max(0, max - 3)) + "...";
    }
}
