/*
 * Exercises the mod's public calls on a started server. Console commands set up the state through
 * run, and the test then reads return values or printed text. The calls covered are the LedgerAPI
 * queries over fired events, cancelling a dispatch from a NarrativeEvent.Pre listener on
 * NeoForge's bus, and the machine-generation checks. Also covered are the team service messages,
 * the restricted-ore stack helpers, and the stage_held recipe and loot conditions decoded from
 * NBT.
 */
package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvonia.core.api.AoaCoreApi;
import com.obvonia.core.condition.StageHeldLootCondition;
import com.obvonia.core.condition.StageHeldRecipeCondition;
import com.obvonia.core.guard.MachineResourceGuard;
import com.obvonia.core.ledger.LedgerAPI;
import com.obvonia.core.ledger.LedgerRole;
import com.obvonia.core.narrative.NarrativeDispatcher;
import com.obvonia.core.narrative.NarrativeEvent;
import com.obvonia.core.narrative.NarrativeEventTypes;
import com.obvonia.core.ore.RestrictedOreIndex;
import com.obvonia.core.registry.AoaCoreConditions;
import com.obvonia.core.team.AoaTeamService;
import com.obvonia.core.team.AoaTeamSign;
import com.obvonia.core.team.SoulPactView;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** The calls other mods and scripts make against a started server. */
class PublicCallsJobsTest extends HostTestBase {
    static final ResourceLocation INVESTITURE = AoaCore.id("investiture");
    static final ResourceLocation RAW_IRON = ResourceLocation.withDefaultNamespace("raw_iron");

    @Test
    void ledgerApiOverFiredEvents() {
        // A is the subject of investiture and B is the subject of test_event, and each can witness
        // the other's event.
        run("join A", "join B", "aoacore fire aoacore:investiture A", "aoacore fire aoacore:test_event B");
        LedgerAPI ledger = LedgerAPI.forServer(host.server());
        UUID a = player("A").getUUID();
        UUID b = player("B").getUUID();
        // A's first investiture entry has the SUBJECT role because A was the target of that fire
        // command.
        assertEquals(LedgerRole.SUBJECT, ledger.firstEntryOfType(a, NarrativeEventTypes.get(INVESTITURE).orElseThrow()).orElseThrow().role());
        // A's sagaworthy list also holds B's test_event, so entries are written for witnesses as
        // well as for subjects, in firing order.
        assertEquals(List.of("aoacore:investiture", "aoacore:test_event"), ledger.sagaworthy(a).stream().map(e -> e.eventName()).toList());
        assertEquals(1, ledger.indexCount(a, "aoacore:investiture"));
        // B was never the subject of investiture, yet hasFiredFor is true, so having witnessed the
        // event counts.
        assertTrue(ledger.hasFiredFor(b, INVESTITURE));
        assertEquals(List.of(b), ledger.witnessesFor(a, INVESTITURE));
        // Only the first subject of an event type is its pioneer; a witness is not.
        assertTrue(ledger.isPioneer(a, INVESTITURE) && !ledger.isPioneer(b, INVESTITURE));
        assertEquals(Optional.of(b), ledger.pioneerOf(AoaCore.id("test_event")));
    }

    @Test
    void cancelledPreWritesNoEntry() {
        // The listener stays on the global bus for the rest of the JVM, but it cancels only when
        // the subject is named C.
        NeoForge.EVENT_BUS.addListener(NarrativeEvent.Pre.class, event -> event.setCanceled(event.subject().getGameProfile().getName().equals("C")));
        run("join C");
        ServerPlayer c = player("C");
        // dispatch returns false once Pre is cancelled, and the ledger that follows shows no entry
        // was written.
        assertFalse(NarrativeDispatcher.dispatch(INVESTITURE, c, c.blockPosition()));
        assertEquals("AoA ledger for C is empty.\nResult: 1\n", run("aoacore ledger show C"));
    }

    @Test
    void machineGenerationNeedsOnlyAnOwner() {
        run("join A");
        // A null owner is refused, while the UUID of a joined player passes.
        assertFalse(AoaCoreApi.canGenerateResource(host.server(), null, RAW_IRON));
        assertTrue(AoaCoreApi.canGenerateResource(host.server(), player("A").getUUID(), RAW_IRON));
        // Any non-null owner passes here, even a random UUID with no player behind it, and even a
        // string that is not a resource id.
        assertTrue(MachineResourceGuard.canGenerate(host.server(), UUID.randomUUID(), "minecraft:raw_iron"));
        assertTrue(MachineResourceGuard.canGenerate(host.server(), UUID.randomUUID(), "Not An Id"));
        // raw_iron has no required stage in this setup.
        assertEquals(Optional.empty(), AoaCoreApi.requiredStageForResource(RAW_IRON));
    }

    @Test
    void teamServiceAndOreIndexCalls() {
        run("join A", "join B");
        ServerPlayer a = player("A");
        ServerPlayer b = player("B");
        // The shared pact takes A's Weave sign, so B's later attempt with Ember is refused.
        assertEquals("Joined the shared Weave pact.", AoaTeamService.joinSharedTeam(a, AoaTeamSign.WEAVE));
        assertEquals("Shared pact uses the Weave sign. Necklaces with different signs cannot share a team.",
                AoaTeamService.joinSharedTeam(b, AoaTeamSign.EMBER));
        // Changing to a different sign while in a pact is refused, but selecting the sign already
        // held succeeds.
        assertEquals("Leave your current pact before changing necklace signs.", AoaTeamService.selectSign(a, AoaTeamSign.TIDE));
        assertEquals("Necklace sign set to Weave.", AoaTeamService.selectSign(a, AoaTeamSign.WEAVE));
        assertEquals("Solo pact created with the Tide sign.", AoaTeamService.createSoloTeam(b, AoaTeamSign.TIDE));
        // B already holds a Tide solo pact, so a second create with Dusk reports the existing
        // binding instead.
        assertEquals("That solo pact is bound to the Tide sign.", AoaTeamService.createSoloTeam(b, AoaTeamSign.DUSK));
        // The key of the solo pact ensured for A is reused below for the view and for B's join.
        String key = AoaTeamService.ensureRewardSoloTeam(a).orElseThrow().key();
        // With DUSK passed in, the view reports the shared pact and its Weave sign, and carries
        // Dusk as a separate value.
        assertEquals(new SoulPactView("shared", key, "A's Pact", "Weave", "Dusk", "A", true, ""),
                AoaTeamService.viewFor(a, AoaTeamSign.DUSK, null));
        AoaTeamService.joinTeam(host.server(), b.getUUID(), key, AoaTeamSign.WEAVE);
        run("as A aoa team leave");
        // Once B has joined A's solo pact key and A has left, A cannot create that solo pact
        // again.
        assertEquals("That solo pact is already claimed.", AoaTeamService.createSoloTeam(a, AoaTeamSign.WEAVE));
        // mineralStack packs a stage name and a revealed stack into one item, and requiredStage
        // and revealedItem read them back.
        ItemStack mineral = RestrictedOreIndex.mineralStack("iron_age", new ItemStack(Items.RAW_IRON, 3));
        assertEquals("iron_age", RestrictedOreIndex.requiredStage(mineral));
        assertEquals(Optional.of(RAW_IRON), RestrictedOreIndex.revealedItem(mineral));
        // An empty revealed stack yields no revealed item.
        assertEquals(Optional.empty(), RestrictedOreIndex.revealedItem(RestrictedOreIndex.mineralStack("iron_age", ItemStack.EMPTY)));
        // An item that was not built by mineralStack reports the empty string as its stage.
        assertEquals("", RestrictedOreIndex.requiredStage(new ItemStack(Items.DIAMOND)));
    }

    @Test
    void stageHeldConditionsDecodeAndPass() {
        CompoundTag tag = new CompoundTag();
        tag.putString("stage", "x");
        // Both conditions parse the same tag, which holds only stage. The loot type's codec() is a
        // MapCodec, so a second codec() call turns it into a Codec that can parse.
        StageHeldRecipeCondition recipe = AoaCoreConditions.STAGE_HELD_RECIPE.get().codec().parse(NbtOps.INSTANCE, tag).getOrThrow();
        var loot = (StageHeldLootCondition) AoaCoreConditions.STAGE_HELD_LOOT.get().codec().codec().parse(NbtOps.INSTANCE, tag).getOrThrow();
        assertEquals("x", recipe.stage());
        assertEquals("x", loot.stage());
        // Neither condition has a player to inspect here, and all three tests still pass. The
        // recipe condition is tested twice but logs its warning once.
        assertTrue(recipe.test(null) && recipe.test(null) && loot.test(null));
        assertEquals(1, count(host.logged(), "stage_held recipe condition cannot inspect a player"));
    }
}
