package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvonia.core.ledger.LedgerEntry;
import com.obvonia.core.ledger.LedgerEventType;
import com.obvonia.core.ledger.LedgerRole;
import com.obvonia.core.ledger.PlayerLedger;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class LedgerRulesTest {
    private static LedgerEntry entry(String name, long time) {
        CompoundTag payload = new CompoundTag();
        payload.putString("category", "test");
        return new LedgerEntry(LedgerEventType.INVESTITURE, name, time, time * 1000, ResourceLocation.withDefaultNamespace("overworld"),
                new BlockPos(1, -2, 3), List.of(UUID.randomUUID()), LedgerRole.WITNESS, payload);
    }

    @Test
    void capsKeepTheNewestEntries() {
        PlayerLedger ledger = PlayerLedger.forPlayer(UUID.randomUUID(), Optional.empty());
        for (int i = 0; i < 300; i++) {
            ledger = ledger.withEntry(entry(i % 2 == 0 ? "aoacore:a" : "aoacore:b", i));
        }
        assertEquals(256, ledger.sagaworthyEntries().size());
        assertEquals(44, ledger.sagaworthyEntries().get(0).worldTime());
        assertEquals(64, ledger.indexEntries().get("aoacore:a").size());
        assertEquals(172, ledger.indexEntries().get("aoacore:a").get(0).worldTime());
        assertEquals(2, ledger.withEntry(entry("", 1)).indexEntries().size(), "a blank name stays out of the index");
    }

    @Test
    void codecRoundTrip() {
        PlayerLedger ledger = PlayerLedger.forPlayer(UUID.randomUUID(), Optional.of(UUID.randomUUID()))
                .withEntry(entry("aoacore:investiture", 5)).withEntry(entry("aoacore:test_event", 7));
        var tag = PlayerLedger.CODEC.encodeStart(NbtOps.INSTANCE, ledger).getOrThrow();
        assertEquals(ledger, PlayerLedger.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow());
        assertEquals(PlayerLedger.empty(), PlayerLedger.CODEC.parse(NbtOps.INSTANCE, new CompoundTag()).getOrThrow());
    }
}
