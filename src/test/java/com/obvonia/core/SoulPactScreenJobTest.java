/*
 * Runs the host on the client side and follows the Soul Pact screen end to end. Giving and using
 * the item opens the menu, and the screen prints the server's view. Pressing a button makes the
 * server handle the click and reopen the menu with the new sign. The test then checks that the
 * client and server menus hold equal views, that the client copy declines clicks, and how many
 * fill calls one render makes.
 */
package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvonia.core.client.SoulPactScreen;
import com.obvonia.core.team.SoulPactMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.Test;

/** The client's Soul Pact screen, built from the buffer the server wrote; its buttons click on the server. */
class SoulPactScreenJobTest extends HostTestBase {
    @Override
    Dist dist() {
        return Dist.CLIENT;
    }

    @Test
    void screenShowsTheViewAndItsButtonsClickOnTheServer() {
        assertTrue(host.logged().contains("[AoA Core] AlexsMobs Power Down fog crash fix skipped: AlexsMobs absent\n"), "the mixin plugins answer on the client");
        run("give Dev aoacore:soul_pact", "use Dev");
        String buttons = "  buttons: [Weave] [Ember] [Tide] [Dusk] [Solo Pact] [Shared Pact] [Sync] [Leave]\n";
        assertEquals("Screen \"Soul Pact\"\n  Soul Pact\n  Mode: soul_pact\n  Team: Weave Pact\n  Team sign: Weave\n  Necklace: Weave\n"
                + "  Members: No online teammates.\n  Choose Sign\n" + buttons, run("screen"));
        // Pressing Ember is handled as button 1 of menu #1 on the server. The server sets the
        // sigil and opens menu #2, which is why the screen changes after a single press.
        assertEquals("Pressed [Ember]\n[Dev] Sigil set to Ember.\n[Dev menu] opened aoacore:soul_pact #2 \"Soul Pact\"\n"
                + "Button 1 of Dev's menu #1: handled\n", run("press Ember"));
        // After the press every sign line reads Ember, and the status message appears under Choose
        // Sign.
        assertTrue(run("screen").endsWith("  Team: Ember Pact\n  Team sign: Ember\n  Necklace: Ember\n  Members: No online teammates.\n"
                + "  Choose Sign\n  Sigil set to Ember.\n" + buttons));
        Minecraft minecraft = Minecraft.getInstance();
        // minecraft.screen is the screen opened by the press and is cast to read its menu.
        SoulPactMenu menu = ((SoulPactScreen) minecraft.screen).getMenu();
        assertEquals(((SoulPactMenu) player("Dev").containerMenu).view(), menu.view());
        assertFalse(menu.clickMenuButton(minecraft.player, 40), "the client copy leaves clicks to the server");
        // A one-element array lets the anonymous GuiGraphics count its fill calls from inside the
        // override.
        int[] fills = {0};
        minecraft.screen.render(new GuiGraphics() {
            @Override
            public void fill(int minX, int minY, int maxX, int maxY, int color) {
                fills[0]++;
            }
        }, 0, 0, 0);
        assertEquals(3, fills[0], "the background is drawn once a frame");
    }
}
