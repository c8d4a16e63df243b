/*
 * Immutable per-player ledger: an owner UUID, an optional team id, a capped list of full entries
 * in insertion order, and an index mapping each event name to capped lightweight entries.
 * withEntry, normalized and withTeamId return new instances, and all of them pass through the
 * compact constructor, which trims and copies the collections. Trimming always drops the oldest
 * entries by position.
 */
package com.obvonia.core.ledger;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

public record PlayerLedger(
    UUID playerUuid,
    Optional<UUID> teamId,
    List<LedgerEntry> sagaworthyEntries,
    Map<String, List<IndexEntry>> indexEntries
) {

    /**
     * Enforced by trim, which keeps the newest entries by list position, not by time.
     */
    public static final int MAX_SAGAWORTHY_ENTRIES = 256;
    public static final int MAX_INDEX_ENTRIES_PER_KEY = 64;

    /**
     * Placeholder owner used when no UUID is known, including ledgers decoded without a
     * player_uuid field.
     */
    private static final UUID EMPTY_PLAYER = new UUID(0L, 0L);

    public static final Codec<PlayerLedger> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        UUIDUtil.STRING_CODEC.optionalFieldOf("player_uuid", EMPTY_PLAYER).forGetter(PlayerLedger::playerUuid),
        UUIDUtil.STRING_CODEC.optionalFieldOf("team_id").forGetter(PlayerLedger::teamId),
        LedgerEntry.CODEC.listOf().optionalFieldOf("sagaworthy_entries", List.of()).forGetter(PlayerLedger::sagaworthyEntries),
        Codec.unboundedMap(Codec.STRING, IndexEntry.CODEC.listOf())
            .optionalFieldOf("index_entries", Map.of())
            .forGetter(PlayerLedger::indexEntries)
    ).apply(instance, PlayerLedger::new));

    /**
     * Also runs on decode, so oversized saved lists are trimmed on load.
     */
    public PlayerLedger {
        playerUuid = playerUuid == null ? EMPTY_PLAYER : playerUuid;
        teamId = teamId == null ? Optional.empty() : teamId;
        sagaworthyEntries = trim(sagaworthyEntries, MAX_SAGAWORTHY_ENTRIES);
        indexEntries = copyIndex(indexEntries);
    }

    public static PlayerLedger empty() {
        return new PlayerLedger(EMPTY_PLAYER, Optional.empty(), List.of(), Map.of());
    }

    public static PlayerLedger forPlayer(UUID playerUuid, Optional<UUID> teamId) {
        return new PlayerLedger(playerUuid, teamId, List.of(), Map.of());
    }

    public PlayerLedger normalized(UUID playerUuid, Optional<UUID> teamId) {
        return new PlayerLedger(playerUuid, teamId, sagaworthyEntries, indexEntries);
    }

    /**
     * Appends to both views, the full list and the index list under the entry's event name, then
     * lets the constructor trim. An entry with a blank name stays in the full list, but copyIndex
     * drops its index key.
     */
    public PlayerLedger withEntry(LedgerEntry entry) {
        List<LedgerEntry> nextEntries = new ArrayList<>(sagaworthyEntries);
        nextEntries.add(entry);

        Map<String, List<IndexEntry>> nextIndex = new LinkedHashMap<>(indexEntries);
        String key = entry.eventName();
        List<IndexEntry> keyedEntries = new ArrayList<>(nextIndex.getOrDefault(key, List.of()));
        keyedEntries.add(new IndexEntry(key, entry.worldTime(), entry.payload()));
        nextIndex.put(key, trim(keyedEntries, MAX_INDEX_ENTRIES_PER_KEY));

        return new PlayerLedger(playerUuid, teamId, nextEntries, nextIndex);
    }

    public PlayerLedger withTeamId(Optional<UUID> teamId) {
        return new PlayerLedger(playerUuid, teamId, sagaworthyEntries, indexEntries);
    }

    private static <T> List<T> trim(List<T> values, int max) {
        if (values == null || values.isEmpty()) {
            return List.of();
        }
        // Example: 300 values with max 256 give start 44 and keep positions 44 to 299; at or below
        // max, start is 0 and all are kept.
        int start = Math.max(0, values.size() - max);
        return List.copyOf(values.subList(start, values.size()));
    }

    private static Map<String, List<IndexEntry>> copyIndex(Map<String, List<IndexEntry>> values) {
        if (values == null || values.isEmpty()) {
            return Map.of();
        }
        Map<String, List<IndexEntry>> copy = new LinkedHashMap<>();
        values.forEach((key, entries) -> {
            if (key == null || key.isBlank()) {
                return;
            }
            copy.put(key, trim(entries, MAX_INDEX_ENTRIES_PER_KEY));
        });
        // Each kept list is trimmed to 64, and the returned map is unmodifiable.
        return Map.copyOf(copy);
    }
}
