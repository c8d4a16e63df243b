/*
 * Checks the player ledger's size caps and the server-wide ledger queries: entry order, the first
 * entry of a type, and who is pioneer of an event.
 */
package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvonia.core.ledger.LedgerAPI;
import com.obvonia.core.ledger.LedgerEntry;
import com.obvonia.core.ledger.LedgerEventType;
import com.obvonia.core.ledger.LedgerRole;
import com.obvonia.core.ledger.PlayerLedger;
import com.obvonia.core.narrative.NarrativeEventTypes;
import com.obvonia.core.registry.AoaCoreAttachments;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** The ledger's caps and the ledger queries. */
class LedgerRulesTest extends HostTestBase {
    /**
     * An investiture entry in the overworld at the origin, with an empty list and an empty tag;
     * only the name, times and role vary.
     */
    private static LedgerEntry entry(String name, long worldTime, long realTime, LedgerRole role) {
        return new LedgerEntry(LedgerEventType.INVESTITURE, name, worldTime, realTime, ResourceLocation.withDefaultNamespace("overworld"),
                new BlockPos(0, 0, 0), List.of(), role, new CompoundTag());
    }

    @Test
    void capsKeepTheNewestEntries() {
        PlayerLedger ledger = PlayerLedger.forPlayer(UUID.randomUUID(), Optional.empty());
        // 300 entries alternate between two names, with world and real time both equal to i. The
        // saga list keeps the newest 256, so it starts at 300 - 256 = 44. The index keeps 64 per
        // name; name a's newest is 298, so its oldest kept is 298 - 2 * 63 = 172.
        for (int i = 0; i < 300; i++) {
            ledger = ledger.withEntry(entry(i % 2 == 0 ? "aoacore:a" : "aoacore:b", i, i, LedgerRole.WITNESS));
        }
        assertEquals(256, ledger.sagaworthyEntries().size());
        assertEquals(44, ledger.sagaworthyEntries().get(0).worldTime());
        assertEquals(64, ledger.indexEntries().get("aoacore:a").size());
        assertEquals(172, ledger.indexEntries().get("aoacore:a").get(0).worldTime());
        assertEquals(2, ledger.withEntry(entry("", 1, 1, LedgerRole.WITNESS)).indexEntries().size(), "a blank name stays out of the index");
    }

    @Test
    void queriesOrderByTimeAndTiesGoToTheFirstPlayer() {
        run("join A", "join B", "join C");
        ResourceLocation investiture = AoaCore.id("investiture");
        String name = investiture.toString();
        // A's entries sort by world time, then by real time: the two at world time 10 give real
        // times 7 before 9, then world time 20 gives 5.
        setLedger("A", entry(name, 20, 5, LedgerRole.SUBJECT), entry(name, 10, 9, LedgerRole.WITNESS), entry(name, 10, 7, LedgerRole.SUBJECT));
        setLedger("B", entry(name, 10, 7, LedgerRole.SUBJECT));
        setLedger("C", entry(name, 1, 1, LedgerRole.WITNESS));
        LedgerAPI ledger = LedgerAPI.forServer(host.server());
        UUID a = player("A").getUUID();
        assertEquals(List.of(7L, 9L, 5L), ledger.sagaworthy(a).stream().map(LedgerEntry::realTime).toList());
        assertEquals(7L, ledger.firstEntryOfType(a, NarrativeEventTypes.get(investiture).orElseThrow()).orElseThrow().realTime());
        // A and B tie at world time 10 and real time 7, and A joined first; C's earlier entry is
        // only a witness. Giving B real time 6 makes B the pioneer.
        assertEquals(Optional.of(a), ledger.pioneerOf(investiture), "a tie goes to the first player online; witnesses never count");
        setLedger("B", entry(name, 10, 6, LedgerRole.SUBJECT));
        assertTrue(ledger.isPioneer(player("B").getUUID(), investiture));
    }

    /**
     * Replaces the player's ledger attachment with a new ledger built from the entries in the
     * given order.
     */
    private void setLedger(String name, LedgerEntry... entries) {
        PlayerLedger ledger = PlayerLedger.forPlayer(player(name).getUUID(), Optional.empty());
        for (LedgerEntry entry : entries) {
            ledger = ledger.withEntry(entry);
        }
        player(name).setData(AoaCoreAttachments.PLAYER_LEDGER, ledger);
    }
}
