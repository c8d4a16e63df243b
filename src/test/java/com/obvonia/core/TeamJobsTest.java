package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvonia.core.team.AoaTeam;
import com.obvonia.core.team.AoaTeamMode;
import com.obvonia.core.team.AoaTeamSavedData;
import java.util.Set;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** Jobs 5-12: /aoa team, run from the console and as players. */
class TeamJobsTest extends HostTestBase {
    private AoaTeamSavedData data() {
        return AoaTeamSavedData.get(host.server());
    }

    @Test
    void job5LoginMakesSharedTeamAndSingleModeEnrols() {
        assertTrue(run("join A", "aoa team info shared").startsWith("A joined the game\nShared Pact sign=weave members=0\n"));
        run("aoa team mode single", "join B");
        UUID b = player("B").getUUID();
        AoaTeam single = data().team("single").orElseThrow();
        assertEquals(Set.of(b), single.members());
        assertEquals(Set.of(b), single.admins());
        assertEquals("single", data().activeTeam(b).orElseThrow().key());
    }

    @Test
    void job6ModeNeedsLevel2() {
        assertEquals("AoA team mode set to single.\nResult: 1\n", run("aoa team mode single"));
        assertTrue(run("join B", "as B aoa team mode manual").endsWith("[B] FAILED: Incorrect argument for command at position 9: aoa team <--[HERE]\nResult: 0\n"));
        assertEquals(AoaTeamMode.SINGLE, data().mode());
    }

    @Test
    void job7Create() {
        String out = run("join A", "op A", "as A aoa team create red_fox \"Red Fox\"", "as A aoa team create ab \"X\"",
                "as A aoa team create Red-Fox \"Again\"", "aoa team create tide_team \"Tide\"",
                "offhand A aoacore:soul_pact 1 sigil=ember", "as A aoa team create ember_team \"Ember Team\"");
        assertTrue(out.contains("[A] Created team Red Fox with the Weave sign.\n"));
        assertTrue(out.contains("[A] Team key must be 3-32 lowercase letters, numbers, or underscores.\n"));
        assertTrue(out.contains("[A] Team already exists: red_fox\n"));
        assertTrue(out.contains("\nFAILED: A player is required to run this command here\nResult: 0\n"));
        assertTrue(out.contains("[A] Created team Ember Team with the Ember sign.\n"));
    }

    @Test
    void job8Join() {
        String out = run("join A", "join B", "op A", "op B", "as A aoa team create red_fox \"Red Fox\"", "as B aoa team join nope",
                "as B aoa team join red_fox", "as B aoa team leave", "offhand B aoacore:soul_pact 1 sigil=tide", "as B aoa team join red_fox");
        assertTrue(out.contains("[B] Unknown team: nope\n"));
        assertTrue(out.contains("[B] Joined team Red Fox.\n"));
        assertTrue(out.contains("[B] Team uses the Weave sign. Different necklace signs cannot share a team.\n"));
    }

    @Test
    void job9LeaveIsForAnyPlayer() {
        String out = run("join A", "op A", "as A aoa team create red_fox \"Red Fox\"", "join B");
        out = run("as A aoa team leave", "as A aoa team leave", "as B aoa team leave");
        assertEquals("[A] Left your AoA pact.\nResult: 1\n[A] You are not bound to an AoA pact.\nResult: 1\n"
                + "[B] You are not bound to an AoA pact.\nResult: 1\n", out);
        assertTrue(run("aoa team leave").startsWith("FAILED: A player is required"));
    }

    @Test
    void job10ListInStoredOrder() {
        run("join A", "op A", "offhand A aoacore:soul_pact 1 sigil=ember", "as A aoa team create red_fox \"Red Fox\"");
        assertEquals("AoA teams: shared[weave], red_fox[ember]\nResult: 1\n", run("aoa team list"));
    }

    @Test
    void job11Info() {
        run("join A", "op A", "as A aoa team create red_fox \"Red Fox\"", "aoa team mode single", "join B");
        assertEquals("Shared Pact sign=weave members=0\nResult: 1\n", run("aoa team info \"@shared\""));
        assertEquals("[A] Red Fox sign=weave members=1\nResult: 1\n", run("as A aoa team info \"@shared\""));
        assertEquals("Single Pact sign=weave members=1\nResult: 1\n", run("aoa team info \"@single\""));
        assertEquals("Red Fox sign=weave members=1\nResult: 1\n", run("aoa team info \"@shared_Red-Fox\""));
        assertEquals("Red Fox sign=weave members=1\nResult: 1\n", run("aoa team info red_fox"));
        assertEquals("Unknown AoA target: nope\nResult: 1\n", run("aoa team info nope"));
    }

    @Test
    void job12TeamsSurviveARestart() {
        run("join A", "join B", "op A", "op B", "as A aoa team create red_fox \"Red Fox\"", "as B aoa team join red_fox", "aoa team mode manual");
        restart();
        run("join A", "join B");
        assertEquals("AoA teams: shared[weave], red_fox[weave]\nResult: 1\n", run("aoa team list"));
        assertEquals("[B] Red Fox sign=weave members=2\nResult: 1\n", run("as B aoa team info \"@shared\""));
        AoaTeam team = data().team("red_fox").orElseThrow();
        assertEquals(Set.of(player("A").getUUID()), team.admins());
        assertEquals(AoaTeamMode.MANUAL, data().mode());
    }
}
