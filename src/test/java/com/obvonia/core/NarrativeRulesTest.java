/*
 * Checks two narrative rules on a running host. The first is how NarrativeDispatcher trims its
 * session-wide recent-events list. The second is which nearby players end up as witnesses in the
 * subject's newest ledger entry. Game time is set before each dispatch, so every list entry is
 * predictable.
 */
package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvonia.core.ledger.LedgerAPI;
import com.obvonia.core.narrative.NarrativeDispatcher;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The recent-events list lives for the JVM, so its test runs first. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NarrativeRulesTest extends HostTestBase {
    @Test
    @Order(1)
    void recentEventsAreClampedToTheNewest64() {
        assertEquals("No AoA narrative events have fired this session.\nResult: 1\n", run("aoacore events recent"));
        run("join A");
        ServerPlayer a = player("A");
        for (int i = 0; i < 70; i++) {
            // The game time at each dispatch becomes the leading number of its entry, so dispatch
            // i is listed as "i aoacore:test_event A".
            a.serverLevel().setGameTime(i);
            NarrativeDispatcher.dispatch(AoaCore.id("test_event"), a, a.blockPosition());
        }
        List<String> all = NarrativeDispatcher.recentEvents(100);
        assertEquals(64, all.size());
        // 70 dispatches into a list of 64 drop the oldest six (times 0 to 5), so the oldest entry
        // kept has time 6.
        assertEquals("6 aoacore:test_event A", all.get(0));
        // recentEvents(n) returns the newest n entries, oldest first, and a negative count gives
        // an empty list.
        assertEquals(List.of("68 aoacore:test_event A", "69 aoacore:test_event A"), NarrativeDispatcher.recentEvents(2));
        assertEquals(List.of(), NarrativeDispatcher.recentEvents(-1));
    }

    @Test
    void witnessesStandWithinTheRadiusOfTheBlockCentre() {
        // Near and Far stand one block apart along x, so the investiture witness radius runs
        // between them.
        run("join A", "join Near", "join Far", "tp Near 32.5 64.5 0.5", "tp Far 33.5 64.5 0.5", "aoacore fire aoacore:investiture A");
        UUID near = player("Near").getUUID();
        assertEquals(List.of(near), witnesses());
        // The same one-block split, 32 blocks further out, holds for test_event, so the two event
        // types use different radii.
        run("tp Near 64.5 64.5 0.5", "tp Far 65.5 64.5 0.5", "aoacore fire aoacore:test_event A");
        assertEquals(List.of(near), witnesses());
    }

    /**
     * Reads the witnesses of A's newest sagaworthy entry, which is the event just fired; this
     * throws if A has no entries.
     */
    private List<UUID> witnesses() {
        var entries = LedgerAPI.forServer(host.server()).sagaworthy(player("A").getUUID());
        return entries.get(entries.size() - 1).witnesses();
    }
}
