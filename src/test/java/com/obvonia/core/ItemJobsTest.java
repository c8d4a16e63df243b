/*
 * Plays the Soul Pact item, its menu, binding, soulbound drops, the unidentified mineral, the
 * altar and the ore break guards through console commands. It checks both the printed text and the
 * state left on players, stacks and team data. Iron ore is the restricted ore set up in
 * HostTestBase.
 */
package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvonia.core.item.SoulPactItem;
import com.obvonia.core.team.AoaTeamSign;
import com.obvonia.core.team.SoulPactMenu;
import java.util.UUID;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import org.junit.jupiter.api.Test;

/** The items, the Soul Pact menu on the server, and the guards (iron ore restricted). */
class ItemJobsTest extends HostTestBase {
    /**
     * Printed each time the menu opens, followed by the menu title and a number that rises by one
     * with every open in a test.
     */
    static final String OPENED = "[A menu] opened aoacore:soul_pact #";

    ItemStack held(String name) {
        return player(name).getMainHandItem();
    }

    /**
     * Short form of a pact's team id; throws when the pact has no team id.
     */
    static String teamId(ItemStack pact) {
        return SoulPactItem.shortId(SoulPactItem.getTeamId(pact).orElseThrow());
    }

    @Test
    void useOpensTheMenuAndSneakUseLeaves() {
        run("join A", "op A", "give A aoacore:soul_pact", "as A aoa team create red_fox \"Red Fox\"");
        assertTrue(SoulPactItem.getTeamId(held("A")).isEmpty());
        // The first use gives the pact a team id and opens menu #1. The menu view then shows that
        // id as the active team.
        assertEquals(OPENED + "1 \"Soul Pact\"\nA used 1 [Soul Pact]: CONSUME\n", run("use A"));
        String old = teamId(held("A"));
        assertEquals(old, ((SoulPactMenu) player("A").containerMenu).view().activeTeamKey());
        // Sneak-use leaves the team: the pact gets a new solo id, and team data no longer lists an
        // active team for A.
        String out = run("sneak A on", "use A");
        assertNotEquals(old, teamId(held("A")));
        assertTrue(out.endsWith("[A] Left Soul Pact " + old + "; new solo pact is " + teamId(held("A")) + ".\nA used 1 [Soul Pact]: CONSUME\n"));
        assertTrue(teams().activeTeam(player("A").getUUID()).isEmpty());
    }

    @Test
    void menuButtonsSendTheStatusAndReopen() {
        run("join A", "give A aoacore:soul_pact", "use A");
        // A handled button reports against menu #1 and reopens the menu as #2. Buttons 3, 21, 40,
        // 11 and 30 each reopen it once, so the unhandled 99 reaches menu #6 and does not reopen
        // it.
        assertEquals("[A] Sigil set to Dusk.\n" + OPENED + "2 \"Soul Pact\"\nButton 3 of A's menu #1: handled\n", run("click A 3"));
        SoulPactMenu menu = (SoulPactMenu) player("A").containerMenu;
        assertEquals("Sigil set to Dusk.", menu.view().status());
        assertEquals("Dusk", menu.view().necklaceSign());
        String id = teamId(held("A"));
        assertTrue(run("click A 21").startsWith("[A] Ember pact ready: " + id + ". Use it on another player to bind them.\n"));
        assertTrue(run("click A 40").startsWith("[A] Soul Pact synced: " + id + ".\n" + OPENED + "4 "));
        // Button 21 keeps the team id, while buttons 11 and 30 each swap it for a new one.
        assertTrue(run("click A 11").startsWith("[A] Solo Ember pact created: " + teamId(held("A")) + ".\n"));
        String solo = teamId(held("A"));
        assertTrue(run("click A 30").startsWith("[A] Left Soul Pact " + solo + "; new solo pact is " + teamId(held("A")) + ".\n"));
        assertEquals("Button 99 of A's menu #6: not handled\n", run("click A 99"));
    }

    @Test
    void bindAndRelease() {
        String out = run("join A", "join B", "give A aoacore:soul_pact 1 sigil=tide", "useon A B");
        String id = teamId(held("A"));
        // Both players get the bind message. B's held item becomes a pact with A's team id and the
        // Tide sigil.
        assertTrue(out.endsWith("[A] Bound B to Soul Pact " + id + " (Tide).\n[B] Bound B to Soul Pact " + id + " (Tide).\n"
                + "A used 1 [Soul Pact] on B: CONSUME\n"));
        ItemStack given = held("B");
        assertEquals(id, teamId(given));
        assertEquals(AoaTeamSign.TIDE, SoulPactItem.getSign(given));
        UUID a = player("A").getUUID();
        UUID b = player("B").getUUID();
        assertEquals(teams().activeTeam(a), teams().activeTeam(b));
        // Sneak-use on B releases B. The second try finds B no longer bound, and a use on a mob
        // passes without consuming anything.
        out = run("sneak A on", "useon A B", "useon A B", "useon A @mob");
        assertTrue(out.contains("[B] Released B into Soul Pact " + teamId(given) + ".\n"));
        assertTrue(out.contains("[A] B is not bound to your Soul Pact.\n[B] B is not bound to your Soul Pact.\n"));
        assertTrue(out.endsWith("A used 1 [Soul Pact] on @mob: PASS\n"));
        assertTrue(teams().activeTeam(b).isEmpty());
    }

    @Test
    void craftedPactAndTooltip() {
        run("join A", "craft A aoacore:soul_pact");
        CompoundTag tag = held("A").get(DataComponents.CUSTOM_DATA).copyTag();
        assertTrue(tag.hasUUID("teamId"));
        assertEquals("weave", tag.getString("sigil"));
        assertEquals(new CustomModelData(1), held("A").get(DataComponents.CUSTOM_MODEL_DATA));
        // Crafting stores the team id and the weave sigil in custom data and sets model data 1.
        // The teammate count of 1 is A alone. The unbound ember pact in the off hand shows no
        // teammate line.
        assertEquals("1 [Soul Pact]\n  Sigil: Weave\n  Team: " + teamId(held("A")) + "\n  Online teammates: 1\n", run("tooltip A"));
        assertEquals("1 [Soul Pact]\n  Sigil: Ember\n  Team: unbound\n", run("offhand A aoacore:soul_pact 1 sigil=ember", "tooltip A off")
                .substring("Gave 1 [Soul Pact] to A (offhand)\n".length()));
    }

    @Test
    void pactsAreSoulbound() {
        run("join A", "give A aoacore:soul_pact", "give A minecraft:diamond", "craft A aoacore:soul_pact");
        // Only the diamond drops, and both pacts are back in the inventory after respawn.
        assertEquals("A died; drops: 1 minecraft:diamond\n", run("die A"));
        run("respawn A");
        assertEquals(2, player("A").getInventory().items.stream().filter(SoulPactItem::isSoulPact).count());
    }

    @Test
    void mineralResolves() {
        run("join A", "give A aoacore:unidentified_mineral 2 aoa_required_stage=iron_age aoa_revealed_item=minecraft:raw_iron");
        // One of the two minerals resolves into raw iron in the next slot; the other stays in
        // hand.
        assertEquals("[A actionbar] The mineral resolves into Raw Iron.\nA used 2 [Unidentified Mineral]: SUCCESS\n", run("use A"));
        assertEquals(1, held("A").getCount());
        assertEquals("1 minecraft:raw_iron", player("A").getInventory().items.get(1).toString());
        assertEquals("1 [Unidentified Mineral]\n  Reveals after stage: iron_age\n", run("tooltip A"));
    }

    @Test
    void altarDropsItself() {
        assertEquals("Broke aoacore:investiture_altar by A: drops 1 aoacore:investiture_altar, experience 0\n",
                run("join A", "break A aoacore:investiture_altar").substring("A joined the game\n".length()));
    }

    @Test
    void breakGuardStopsMachinesOnRestrictedOre() {
        String out = run("join A", "break @machine minecraft:iron_ore", "break A minecraft:iron_ore", "break @machine minecraft:stone",
                "break @none minecraft:stone");
        // A machine breaking restricted ore is cancelled, while a player breaking it is not.
        // Stone, the block the ore is shown as, is not guarded, whoever breaks it.
        assertEquals("A joined the game\nBreaking minecraft:iron_ore by @machine: cancelled\n"
                + "Broke minecraft:iron_ore by A: drops 1 minecraft:iron_ore, experience 0\n"
                + "Broke minecraft:stone by @machine: drops 1 minecraft:stone, experience 0\n"
                + "Broke minecraft:stone by @none: drops 1 minecraft:stone, experience 0\n", out);
    }

    @Test
    void dropsGuardClearsRestrictedOre() {
        // With no breaker the break goes ahead, but the restricted ore's drops are cancelled.
        assertEquals("Broke minecraft:iron_ore by @none (drops cancelled): drops none, experience 0\n", run("break @none minecraft:iron_ore"));
    }
}
