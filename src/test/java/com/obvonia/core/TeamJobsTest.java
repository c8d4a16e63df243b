/*
 * Drives /aoa team from the console and through "as <player>". It covers the team mode, creation,
 * joining, leaving, listing, @-target info lookups and survival across a restart. Output is
 * matched as text, with each command ending in a Result line, and team state is then read through
 * teams().
 */
package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvonia.core.team.AoaTeam;
import com.obvonia.core.team.AoaTeamMode;
import java.util.Set;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** /aoa team, run from the console and as players. */
class TeamJobsTest extends HostTestBase {
    @Test
    void loginMakesSharedTeamAndSingleModeEnrols() {
        // Logging in creates the shared team with the weave sign, yet info counts zero members
        // after A joins.
        assertTrue(run("join A", "aoa team info shared").startsWith("A joined the game\nShared Pact sign=weave members=0\n"));
        // In single mode, each player who joins is enrolled in the single team as both member and
        // admin.
        run("aoa team mode single", "join B");
        UUID b = player("B").getUUID();
        AoaTeam single = teams().team("single").orElseThrow();
        assertEquals(Set.of(b), single.members());
        assertEquals(Set.of(b), single.admins());
        assertEquals("single", teams().activeTeam(b).orElseThrow().key());
        // B creates red_fox, then rejoins while single mode is on. Rejoining enrols B in single
        // again and takes them out of red_fox.
        run("op B", "as B aoa team create red_fox \"Red Fox\"", "quit B", "join B");
        assertEquals(Set.of(), teams().team("red_fox").orElseThrow().members(), "a new member of single leaves their team");
    }

    @Test
    void modeNeedsLevel2() {
        assertEquals("AoA team mode set to single.\nResult: 1\n", run("aoa team mode single"));
        String out = run("join B", "as B aoa team mode manual");
        // Without op, B lacks level 2, so the command fails with Result 0 and the mode stays
        // single.
        assertTrue(out.contains("\n[B] FAILED: ") && out.endsWith("\nResult: 0\n"), out);
        assertEquals(AoaTeamMode.SINGLE, teams().mode());
        assertTrue(run("op B", "as B aoa team mode manual").endsWith("\n[B] AoA team mode set to manual.\nResult: 1\n"));
    }

    @Test
    void createTeam() {
        // k32 is 32 characters, the longest key allowed, so k32 plus one more k makes 33 and is
        // refused.
        String k32 = "k".repeat(32);
        String out = run("join A", "op A", "as A aoa team create red_fox \"Red Fox\"", "as A aoa team create ab \"X\"",
                "as A aoa team create " + k32 + "k \"X\"", "as A aoa team create " + k32 + " \"Long\"",
                "as A aoa team create Red-Fox \"Again\"", "aoa team create tide_team \"Tide\"",
                "offhand A aoacore:soul_pact 1 sigil=ember", "as A aoa team create ember_team \"Ember Team\"",
                "give A aoacore:soul_pact 1 sigil=tide", "as A aoa team create tide_team \"Tide Team\"");
        assertTrue(out.contains("[A] Created team Red Fox with the Weave sign.\n"));
        // The two refusals are "ab", which has 2 characters, and the 33-character key.
        assertEquals(2, count(out, "[A] Team key must be 3-32 lowercase letters, numbers, or underscores.\n"));
        assertTrue(out.contains("[A] Created team Long with the Weave sign.\n"));
        // Red-Fox is folded into red_fox before the lookup, so it collides with the first team.
        assertTrue(out.contains("[A] Team already exists: red_fox\n"));
        // The console create of tide_team fails because a player is required.
        assertTrue(out.contains("\nFAILED: A player is required to run this command here\nResult: 0\n"));
        // With only an Ember necklace in the offhand, the new team takes the Ember sign.
        assertTrue(out.contains("[A] Created team Ember Team with the Ember sign.\n"));
        assertTrue(out.endsWith("[A] Created team Tide Team with the Tide sign.\nResult: 1\n"), "the main hand comes first");
    }

    @Test
    void joinTeam() {
        String out = run("join A", "join B", "op A", "op B", "as A aoa team create red_fox \"Red Fox\"", "as B aoa team join nope",
                "as B aoa team join red_fox", "as B aoa team leave", "offhand B aoacore:soul_pact 1 sigil=tide", "as B aoa team join red_fox");
        assertTrue(out.contains("[B] Unknown team: nope\n"));
        assertTrue(out.contains("[B] Joined team Red Fox.\n"));
        // After leaving, B holds a Tide necklace while red_fox uses Weave, so the rejoin is
        // refused.
        assertTrue(out.contains("[B] Team uses the Weave sign. Different necklace signs cannot share a team.\n"));
        run("as A aoa team join red_fox");
        // A created red_fox and is still its only admin after joining it again.
        assertEquals(Set.of(player("A").getUUID()), teams().team("red_fox").orElseThrow().admins(), "rejoining keeps admin");
    }

    @Test
    void leaveIsForAnyPlayer() {
        String out = run("join A", "op A", "as A aoa team create red_fox \"Red Fox\"", "join B");
        // A's first leave succeeds and the second finds no pact. B only logged in and is not bound
        // either, and all three calls return Result 1.
        out = run("as A aoa team leave", "as A aoa team leave", "as B aoa team leave");
        assertEquals("[A] Left your AoA pact.\nResult: 1\n[A] You are not bound to an AoA pact.\nResult: 1\n"
                + "[B] You are not bound to an AoA pact.\nResult: 1\n", out);
    }

    @Test
    void listInStoredOrder() {
        run("join A", "op A", "offhand A aoacore:soul_pact 1 sigil=ember", "as A aoa team create red_fox \"Red Fox\"");
        // Teams are listed in stored order with shared first, each followed by its sign in lower
        // case.
        assertEquals("AoA teams: shared[weave], red_fox[ember]\nResult: 1\n", run("aoa team list"));
    }

    @Test
    void teamInfo() {
        run("join A", "op A", "as A aoa team create red_fox \"Red Fox\"", "join C", "op C", "aoa team mode single", "join B");
        // @shared resolves for each caller: the console and C get the Shared Pact, while A, bound
        // to red_fox, gets Red Fox.
        assertEquals("Shared Pact sign=weave members=0\nResult: 1\n", run("aoa team info \"@shared\""));
        assertEquals("[C] Shared Pact sign=weave members=0\nResult: 1\n", run("as C aoa team info \"@shared\""));
        assertEquals("[A] Red Fox sign=weave members=1\nResult: 1\n", run("as A aoa team info \"@shared\""));
        assertEquals("Single Pact sign=weave members=1\nResult: 1\n", run("aoa team info \"@single\""));
        // The part after @shared_ is folded into the key as in create, so Red-Fox finds red_fox.
        assertEquals("Red Fox sign=weave members=1\nResult: 1\n", run("aoa team info \"@shared_Red-Fox\""));
        assertEquals("Red Fox sign=weave members=1\nResult: 1\n", run("aoa team info red_fox"));
        // An unknown target fails with Result 0.
        assertEquals("FAILED: Unknown AoA target: nope\nResult: 0\n", run("aoa team info nope"));
    }

    @Test
    void teamsSurviveARestart() {
        run("join A", "join B", "op A", "op B", "as A aoa team create red_fox \"Red Fox\"", "as B aoa team join red_fox", "aoa team mode manual");
        // After the restart, the teams, their admins and the manual mode have to come back from
        // saved data.
        restart();
        run("join A", "join B");
        assertEquals("AoA teams: shared[weave], red_fox[weave]\nResult: 1\n", run("aoa team list"));
        assertEquals("[B] Red Fox sign=weave members=2\nResult: 1\n", run("as B aoa team info \"@shared\""));
        AoaTeam team = teams().team("red_fox").orElseThrow();
        assertEquals(Set.of(player("A").getUUID()), team.admins());
        assertEquals(AoaTeamMode.MANUAL, teams().mode());
    }
}
