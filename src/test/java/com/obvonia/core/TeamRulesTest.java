package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvonia.core.team.AoaTeam;
import com.obvonia.core.team.AoaTeamMode;
import com.obvonia.core.team.AoaTeamSavedData;
import com.obvonia.core.team.AoaTeamService;
import com.obvonia.core.team.AoaTeamSign;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class TeamRulesTest extends HostTestBase {
    private AoaTeamSavedData data() {
        return AoaTeamSavedData.get(host.server());
    }

    @Test
    void keysNormaliseThenValidate() {
        assertEquals("red_fox", AoaTeamService.normalizeKey("Red-Fox"));
        assertEquals("my_team", AoaTeamService.normalizeKey("My Team"));
        assertEquals("", AoaTeamService.normalizeKey(null));
        assertTrue(AoaTeamService.isValidKey("abc") && AoaTeamService.isValidKey("a_1".repeat(10) + "xy"));
        assertFalse(AoaTeamService.isValidKey("ab") || AoaTeamService.isValidKey("a".repeat(33)));
        assertFalse(AoaTeamService.isValidKey("bad!") || AoaTeamService.isValidKey("Abc") || AoaTeamService.isValidKey(""));
    }

    @Test
    void targetsResolve() {
        run("join A", "join B");
        AoaTeamService.createManualTeam(host.server(), player("A").getUUID(), "red_fox", "Red Fox", AoaTeamSign.TIDE);
        assertEquals("red_fox", resolve("@shared", player("A")));
        assertEquals("shared", resolve("@shared", player("B")));
        assertEquals("shared", resolve("@shared", null));
        assertEquals("red_fox", resolve("@shared_Red-Fox", null));
        assertEquals("red_fox", resolve("RED FOX", null));
        assertEquals("none", resolve("@single", null));
        run("aoa team mode single", "join C");
        assertEquals("single", resolve("@single", null));
    }

    private String resolve(String target, ServerPlayer player) {
        return AoaTeamService.resolveTarget(host.server(), target, player).map(AoaTeam::key).orElse("none");
    }

    @Test
    void signAndClaimChecks() {
        run("join A", "join B");
        ServerPlayer a = player("A");
        assertEquals("Shared pact uses the Weave sign. Necklaces with different signs cannot share a team.",
                AoaTeamService.joinSharedTeam(a, AoaTeamSign.EMBER));
        assertEquals("Joined the shared Weave pact.", AoaTeamService.joinSharedTeam(a, AoaTeamSign.WEAVE));
        assertEquals("Leave your current pact before changing necklace signs.", AoaTeamService.selectSign(a, AoaTeamSign.DUSK));
        assertEquals("Necklace sign set to Weave.", AoaTeamService.selectSign(a, AoaTeamSign.WEAVE));
        String soloKey = "solo_" + a.getUUID().toString().replace("-", "").substring(0, 12);
        AoaTeam claimed = new AoaTeam(soloKey, "Taken", AoaTeamSign.WEAVE);
        claimed.members().add(player("B").getUUID());
        data().putTeam(claimed);
        assertEquals("That solo pact is already claimed.", AoaTeamService.createSoloTeam(a, AoaTeamSign.WEAVE));
        claimed.members().clear();
        assertEquals("That solo pact is bound to the Weave sign.", AoaTeamService.createSoloTeam(a, AoaTeamSign.EMBER));
        assertEquals("Solo pact created with the Weave sign.", AoaTeamService.createSoloTeam(a, AoaTeamSign.WEAVE));
        assertEquals(Optional.of(soloKey), data().activeTeam(a.getUUID()).map(AoaTeam::key));
        assertEquals("Team uses the Weave sign. Different necklace signs cannot share a team.",
                AoaTeamService.joinTeam(host.server(), player("B").getUUID(), soloKey, AoaTeamSign.TIDE));
    }

    @Test
    void savedDataRoundTrip() {
        run("join A", "op A", "as A aoa team create red_fox \"Red Fox\"", "aoa team mode manual");
        AoaTeam team = data().team("red_fox").orElseThrow();
        team.completedQuests().add("first_ore");
        team.revealedOres().add("minecraft:iron_ore");
        team.setDifficultyTier("hard");
        data().player(UUID.randomUUID()).claimedPersonalRewards().add("starter");
        CompoundTag saved = data().save(new CompoundTag(), null);
        restart();
        assertEquals(saved, data().save(new CompoundTag(), null));
        assertEquals(AoaTeamMode.MANUAL, data().mode());
    }

    @Test
    void permissionLevels() {
        String out = run("join A", "as A aoacore events list", "as A aoacore compat list", "as A aoa team leave");
        assertTrue(out.contains("[A] FAILED: Incorrect argument for command"));
        assertTrue(out.contains("[A] AoA Core integrated compat features: "));
        assertTrue(out.contains("[A] You are not bound to an AoA pact."));
        assertTrue(run("aoacore events list").startsWith("AoA events: "));
        run("op A");
        restart();
        assertTrue(run("join A", "as A aoacore events list").contains("[A] AoA events: "));
    }
}
