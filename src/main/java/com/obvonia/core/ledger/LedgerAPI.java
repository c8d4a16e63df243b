/*
 * Answers read-only questions about players' narrative ledgers by reading the ledger attachment of
 * online players through the server's player list. sagaworthy is the base query: it returns one
 * player's entries sorted by world time, then real time. Most other queries filter that list by
 * the string form of an event name. pioneerOf scans every online player, and isPioneer compares
 * its answer with one UUID. The server reference is the only state kept.
 */
package com.obvonia.core.ledger;

import com.obvonia.core.narrative.NarrativeEventType;
import com.obvonia.core.narrative.NarrativeEventTypes;
import com.obvonia.core.registry.AoaCoreAttachments;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Read-only query surface for the narrative ledger.
 *
 * <p>Queries read the current attachment data of online players; players
 * who are not online yield empty results.</p>
 */
public interface LedgerAPI {

    Optional<LedgerEntry> firstEntryOfType(UUID playerUuid, NarrativeEventType eventType);

    List<LedgerEntry> sagaworthy(UUID playerUuid);

    int indexCount(UUID playerUuid, String eventName);

    boolean hasFiredFor(UUID playerUuid, ResourceLocation eventName);

    List<UUID> witnessesFor(UUID playerUuid, ResourceLocation eventName);

    boolean isPioneer(UUID playerUuid, ResourceLocation eventName);

    Optional<UUID> pioneerOf(ResourceLocation eventName);

    /**
     * Each call builds a new wrapper holding only the server reference, so instances share no
     * cached data.
     */
    static LedgerAPI forServer(MinecraftServer server) {
        return new ServerBacked(server);
    }

    final class ServerBacked implements LedgerAPI {

        private final MinecraftServer server;

        private ServerBacked(MinecraftServer server) {
            this.server = server;
        }

        @Override
        public Optional<LedgerEntry> firstEntryOfType(UUID playerUuid, NarrativeEventType eventType) {
            String eventName = NarrativeEventTypes.idOf(eventType).toString();
            return sagaworthy(playerUuid).stream()
                .filter(entry -> entry.eventName().equals(eventName))
                .min(Comparator.comparingLong(LedgerEntry::worldTime));
        }

        @Override
        public List<LedgerEntry> sagaworthy(UUID playerUuid) {
            // Offline or unknown UUIDs yield an empty list rather than an error.
            ServerPlayer player = server.getPlayerList().getPlayer(playerUuid);
            if (player == null) {
                return List.of();
            }
            PlayerLedger ledger = player.getData(AoaCoreAttachments.PLAYER_LEDGER);
            // Sorting a stream copy leaves the stored insertion order, which trimming relies on,
            // untouched.
            return ledger.sagaworthyEntries().stream()
                .sorted(Comparator.comparingLong(LedgerEntry::worldTime)
                    .thenComparingLong(LedgerEntry::realTime))
                .toList();
        }

        @Override
        public int indexCount(UUID playerUuid, String eventName) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerUuid);
            if (player == null) {
                return 0;
            }
            PlayerLedger ledger = player.getData(AoaCoreAttachments.PLAYER_LEDGER);
            // Counts index entries under the exact string key, so the result is at most
            // PlayerLedger.MAX_INDEX_ENTRIES_PER_KEY (64) because older ones are trimmed; offline
            // players give 0.
            return ledger.indexEntries().getOrDefault(eventName, List.of()).size();
        }

        @Override
        public boolean hasFiredFor(UUID playerUuid, ResourceLocation eventName) {
            String eventKey = eventName.toString();
            // Entries of either role count, so having witnessed the event is enough.
            return sagaworthy(playerUuid).stream().anyMatch(entry -> entry.eventName().equals(eventKey));
        }

        @Override
        public List<UUID> witnessesFor(UUID playerUuid, ResourceLocation eventName) {
            String eventKey = eventName.toString();
            // Merges the witness lists of all matching entries and removes duplicates in
            // first-seen order; for example, [A, B] and [B, C] give [A, B, C].
            return sagaworthy(playerUuid).stream()
                .filter(entry -> entry.eventName().equals(eventKey))
                .flatMap(entry -> entry.witnesses().stream())
                .distinct()
                .toList();
        }

        @Override
        public boolean isPioneer(UUID playerUuid, ResourceLocation eventName) {
            // True only when a pioneer exists and equals this UUID.
            return pioneerOf(eventName).filter(playerUuid::equals).isPresent();
        }

        /**
         * Returns the pioneer for the given event name: the online player
         * whose subject entry for it came first.
         *
         * <p>Ordering: lowest {@code worldTime}; ties broken by lowest
         * {@code realTime}.</p>
         */
        @Override
        public Optional<UUID> pioneerOf(ResourceLocation eventName) {
            String key = eventName.toString();
            LedgerEntry earliest = null;
            UUID pioneer = null;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                for (LedgerEntry entry : sagaworthy(player.getUUID())) {
                    if (!entry.eventName().equals(key) || entry.role() != LedgerRole.SUBJECT) {
                        continue;
                    }
                    // Strict less-than keeps the entry found first on an exact tie of both times,
                    // so the winner then depends on player-list order. Example: (world 100, real
                    // 5) versus (world 100, real 3) picks real time 3.
                    if (earliest == null
                            || entry.worldTime() < earliest.worldTime()
                            || (entry.worldTime() == earliest.worldTime() && entry.realTime() < earliest.realTime())) {
                        earliest = entry;
                        pioneer = player.getUUID();
                    }
                }
            }
            // Empty when no online player has a SUBJECT entry for the name.
            return Optional.ofNullable(pioneer);
        }
    }
}
