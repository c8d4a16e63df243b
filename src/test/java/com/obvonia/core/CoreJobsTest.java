/*
 * Runs the mod's console commands through the host from HostTestBase and compares the exact text
 * they print. That text includes the Result line each command ends with: 1 on success and 0 on
 * failure. Each test starts on a fresh game folder, so ledgers and event history begin empty.
 */
package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvonia.core.item.SoulPactItem;
import com.obvonia.core.ledger.PlayerLedger;
import com.obvonia.core.registry.AoaCoreAttachments;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** The /aoa placeholders and /aoacore. */
class CoreJobsTest extends HostTestBase {
    /**
     * Summary line of the stage bridge, shared by the compat list and the status command. Its
     * stage_possession_read=false matches the NOT_READ stage answers expected in the held and
     * resource checks.
     */
    private static final String BRIDGE = "loaded=true holder_api=true stage_possession_read=false ore_lookup=true item_lookup=true";

    /**
     * Current game time of the overworld. Tests read it straight after the command whose entry
     * they check, because printed entries carry the game time they were written at.
     */
    private long time() {
        return host.server().overworld().getGameTime();
    }

    @Test
    void placeholders() {
        // Event start and event stop each print the same pending line, hence the count of 2. Both
        // ceremony commands run as A, so they print with the [A] prefix. The last command runs
        // from the console with no player, so the output must end with its failure.
        String out = run("join A", "aoa worldstate set \"@shared\" dawn true", "aoa event start \"@shared\" storm",
                "aoa event stop \"@shared\" storm", "aoa machine owner",
                "aoa machine claim", "as A aoa ceremony full", "as A aoacore ceremony off", "aoa ceremony brief");
        assertTrue(out.contains("\nWorldstate command surface registered; data adapter pending.\n"));
        assertEquals(2, count(out, "\nImmersive event data adapter pending.\n"));
        assertTrue(out.contains("\nMachine owner inspection is staged for the Core guard layer.\n"));
        assertTrue(out.contains("\nMachine claim storage is staged for the Core guard layer.\n"));
        String ceremony = "AoA ceremony mode command is registered; the witness ledger prototype does not persist ceremony preferences yet.\n";
        assertEquals(2, count(out, "[A] " + ceremony));
        assertTrue(out.endsWith("FAILED: A player is required to run this command here\nResult: 0\n"));
    }

    @Test
    void eventsList() {
        assertEquals("AoA events: aoacore:test_event, aoacore:investiture\nResult: 1\n", run("aoacore events list"));
    }

    @Test
    void fireWritesSubjectAndWitnessEntries() {
        String out = run("join A", "join B", "aoacore fire aoacore:investiture A", "aoacore fire aoacore:nope A");
        assertTrue(out.contains("[A] NarrativeEvent fired: aoacore:investiture for A at 0, 64, 0\nFired AoA event aoacore:investiture for A.\n"));
        assertTrue(out.contains("[A] Unknown AoA narrative event: aoacore:nope\nFAILED: AoA event did not fire: aoacore:nope.\nResult: 0\n"));
    }

    @Test
    void recentNewestLast() {
        // The two fires give entries at two game times. The recent list prints them oldest first,
        // joined with a semicolon.
        run("join A", "aoacore fire aoacore:test_event A");
        long first = time();
        run("aoacore fire aoacore:investiture A");
        String newest = time() + " aoacore:investiture A\nResult: 1\n";
        assertEquals("Recent AoA events: " + first + " aoacore:test_event A; " + newest, run("aoacore events recent 2"));
        // With no count the list still ends at the newest entry. A count of 65 is refused because
        // the count argument allows at most 64.
        assertTrue(run("aoacore events recent").endsWith("; " + newest));
        assertTrue(run("aoacore events recent 65").startsWith("FAILED: Integer must not be more than 64, found 65"));
    }

    @Test
    void ledgerShow() {
        run("join A");
        assertEquals("AoA ledger for A is empty.\nResult: 1\n", run("aoacore ledger show A"));
        run("aoacore fire aoacore:investiture A");
        assertEquals("AoA ledger for A: entries=1\n" + time() + " aoacore:investiture subject at 0, 64, 0\nResult: 1\n",
                run("aoacore ledger show A"));
    }

    @Test
    void ledgerIndex() {
        run("join A", "aoacore fire aoacore:investiture A", "aoacore fire aoacore:investiture A");
        assertEquals("AoA ledger index for A event=aoacore:investiture count=2\nResult: 1\n", run("aoacore ledger index A aoacore:investiture"));
        // An event never fired for A reports count=0 instead of failing.
        assertEquals("AoA ledger index for A event=aoacore:test_event count=0\nResult: 1\n", run("aoacore ledger index A aoacore:test_event"));
    }

    @Test
    void ledgerSurvivesQuitRestartAndDeath() {
        // A's ledger ends up with two entries although only one fire names A, so the event fired
        // for B is recorded in A's ledger as well.
        run("join A", "join B", "craft A aoacore:soul_pact", "aoacore fire aoacore:investiture A", "aoacore fire aoacore:test_event B");
        String shown = run("aoacore ledger show A");
        assertTrue(shown.startsWith("AoA ledger for A: entries=2\n"));
        PlayerLedger ledger = player("A").getData(AoaCoreAttachments.PLAYER_LEDGER);
        assertTrue(ledger.teamId().isPresent());
        // The same text must come back after a quit, after a full restart on the same game folder,
        // and after a death with respawn. After the restart the whole ledger record, team id
        // included, must also match.
        run("quit A", "join A");
        assertEquals(shown, run("aoacore ledger show A"));
        restart();
        run("join A");
        assertEquals(shown, run("aoacore ledger show A"));
        assertEquals(ledger, player("A").getData(AoaCoreAttachments.PLAYER_LEDGER), "the team id and every field come back");
        run("die A", "respawn A");
        assertEquals(shown, run("aoacore ledger show A"));
    }

    @Test
    void teamShow() {
        String out = run("join A", "join B", "aoacore team show A", "give A aoacore:soul_pact", "give B aoacore:soul_pact");
        assertTrue(out.contains("\nA has no active Soul Pact.\nResult: 1\n"));
        // A pact that was only given shows no team. ensureTeamId gives A's held pact an id with
        // the default weave sigil. Once B's pact carries the same id, B is listed as an online
        // teammate.
        UUID team = SoulPactItem.ensureTeamId(player("A").getMainHandItem());
        assertEquals("A teamId=" + team + " sigil=weave online_teammates=none\nResult: 1\n", run("aoacore team show A"));
        SoulPactItem.setTeamId(player("B").getMainHandItem(), team);
        assertEquals("A teamId=" + team + " sigil=weave online_teammates=B\nResult: 1\n", run("aoacore team show A"));
    }

    @Test
    void compatListForAnyPlayer() {
        // B is never made an operator. Both the current command and the deprecated one must print
        // the same feature list, each with its own prefix.
        String out = run("join B", "as B aoacore compat list", "as B aoacore hotfix list");
        for (String prefix : List.of("[B] AoA Core integrated compat features: ", "[B] /aoacore hotfix list is deprecated; Core integrated compat features: ")) {
            assertTrue(out.contains(prefix + "aoacore:create_6010_collision_workaround - optional Create 6.0.10 collision signature workaround; "
                    + "aoacore:astages_pneumaticcraft_drone_constructor_guard - direct AStages changed-chunk position read for constructor-safe "
                    + "fake players; aoacore:machine_resource_guard - team-aware machine/drop/resource guard; aoacore:astages_bridge - " + BRIDGE + "\n"));
        }
    }

    @Test
    void aStagesStatus() {
        assertEquals("AoA Core AStages bridge: " + BRIDGE + "\n  AStages loaded=true\n  holder_api=true\n  stage_possession_read=false\n"
                + "  ore_restriction_api=true\n  item_restriction_api=true\nResult: 1\n", run("aoacore astages status"));
    }

    @Test
    void testHeld() {
        run("join A");
        assertEquals("FAILED: A is not holding an item.\nResult: 0\n", run("aoacore astages test-held A"));
        // With the main hand empty, the command reads the off hand. Raw iron is item-restricted to
        // iron_age, so Core defers to the stage check.
        run("offhand A minecraft:raw_iron");
        assertEquals("held item minecraft:raw_iron: astages_restricts=true stage=iron_age astages_has_stage=NOT_READ core_would_deny=false "
                + "core_would_defer_to_astages=true\nResult: 1\n", run("aoacore astages test-held A"));
        // Iron ore in hand gets two lines. As an item it has no restriction and is ignored; as a
        // block the ore rule applies and would deny fake players.
        String out = run("give A minecraft:iron_ore", "aoacore astages test-held A");
        assertTrue(out.contains("\nheld item minecraft:iron_ore: astages_restricts=false core_would_deny=false core_would_ignore=true\n"
                + "held block minecraft:iron_ore: astages_restricts=true stage=iron_age astages_has_stage=NOT_READ core_would_convert=false "
                + "core_would_deny_fake_player=true core_would_defer_to_astages=true\nResult: 1\n"));
    }

    @Test
    void testAndWhyResource() {
        String out = run("join A", "aoacore astages test-resource A minecraft:raw_iron", "aoacore astages why-resource A minecraft:iron_ore",
                "aoacore astages test-resource A aoacore:nothing");
        assertTrue(out.contains("\nitem minecraft:raw_iron: astages_restricts=true stage=iron_age astages_has_stage=NOT_READ "
                + "core_would_deny=false core_would_defer_to_astages=true\nResult: 1\n"));
        assertTrue(out.contains("\nitem minecraft:iron_ore: astages_restricts=false core_would_deny=false core_would_ignore=true\n"
                + "block minecraft:iron_ore: astages_restricts=true stage=iron_age "));
        // An id that is neither an item nor a block fails with Result 0. It is the last command,
        // so the output ends with that line.
        assertTrue(out.endsWith("FAILED: aoacore:nothing is not registered as an item or block; AoA Core would ignore it.\nResult: 0\n"));
    }
}
