/*
 * Turns a narrative event into ledger entries: one SUBJECT entry for the subject and one WITNESS
 * entry per witness, each stored in that player's own ledger attachment. Every entry shares the
 * witness list, times, place and payload flags; only the role and the target ledger differ.
 */
package com.obvonia.core.ledger;

import com.obvonia.core.item.SoulPactItem;
import com.obvonia.core.narrative.NarrativeEvent;
import com.obvonia.core.narrative.NarrativeEventCategory;
import com.obvonia.core.narrative.NarrativeEventType;
import com.obvonia.core.registry.AoaCoreAttachments;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class LedgerWriter {

    private LedgerWriter() {
    }

    /**
     * The witness list is built once and reused, so each witness's entry also lists that witness.
     */
    public static void record(NarrativeEvent.Pre event, NarrativeEventType type) {
        List<UUID> witnessIds = event.witnesses().stream()
            .map(Entity::getUUID)
            .toList();
        write(event.subject(), event, type, witnessIds, LedgerRole.SUBJECT);
        for (ServerPlayer witness : event.witnesses()) {
            write(witness, event, type, witnessIds, LedgerRole.WITNESS);
        }
    }

    private static void write(
        ServerPlayer player,
        NarrativeEvent.Pre event,
        NarrativeEventType type,
        List<UUID> witnessIds,
        LedgerRole role
    ) {
        // The team comes from the soul pact held at write time.
        Optional<UUID> teamId = SoulPactItem.findPact(player).flatMap(SoulPactItem::getTeamId);
        CompoundTag payload = new CompoundTag();
        payload.putString("category", type.category().id());
        payload.putBoolean("requires_investiture", type.requiresInvestiture());
        payload.putBoolean("pioneer_eligible", type.pioneerEligible());
        LedgerEntry entry = new LedgerEntry(
            eventType(type),
            event.name().toString(),
            event.worldTime(),
            event.realTime(),
            event.level().dimension().location(),
            event.triggerPos(),
            witnessIds,
            role,
            payload
        );
        // normalized resets the owner UUID and team before appending, which also repairs a ledger
        // decoded without a player UUID; setData then swaps in the new immutable ledger.
        PlayerLedger ledger = player.getData(AoaCoreAttachments.PLAYER_LEDGER)
            .normalized(player.getUUID(), teamId);
        player.setData(AoaCoreAttachments.PLAYER_LEDGER, ledger.withEntry(entry));
    }

    private static LedgerEventType eventType(NarrativeEventType type) {
        return type.category() == NarrativeEventCategory.INVESTITURE
            ? LedgerEventType.INVESTITURE
            : LedgerEventType.NARRATIVE;
    }
}
