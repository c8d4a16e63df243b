/*
 * Immutable record of one ledger event for one player: what happened, its world and real time,
 * dimension and position, witness UUIDs, the player's role and an NBT payload. The codec treats
 * witnesses and payload as optional, decoding them as an empty list and an empty tag.
 */
package com.obvonia.core.ledger;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public record LedgerEntry(
    LedgerEventType eventType,
    String eventName,
    long worldTime,
    long realTime,
    ResourceLocation dimension,
    BlockPos location,
    List<UUID> witnesses,
    LedgerRole role,
    CompoundTag payload
) {

    public static final Codec<LedgerEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        LedgerEventType.CODEC.fieldOf("event_type").forGetter(LedgerEntry::eventType),
        Codec.STRING.fieldOf("event_name").forGetter(LedgerEntry::eventName),
        Codec.LONG.fieldOf("world_time").forGetter(LedgerEntry::worldTime),
        Codec.LONG.fieldOf("real_time").forGetter(LedgerEntry::realTime),
        ResourceLocation.CODEC.fieldOf("dimension").forGetter(LedgerEntry::dimension),
        BlockPos.CODEC.fieldOf("location").forGetter(LedgerEntry::location),
        UUIDUtil.STRING_CODEC.listOf().optionalFieldOf("witnesses", List.of()).forGetter(LedgerEntry::witnesses),
        LedgerRole.CODEC.fieldOf("role").forGetter(LedgerEntry::role),
        CompoundTag.CODEC.optionalFieldOf("payload", new CompoundTag()).forGetter(LedgerEntry::payload)
    ).apply(instance, LedgerEntry::new));

    /**
     * Runs on every construction, decoding included: null names are replaced, witnesses become an
     * unmodifiable copy (a null list throws here), and the payload is copied so callers cannot
     * change it afterwards.
     */
    public LedgerEntry {
        eventName = eventName == null ? "" : eventName;
        witnesses = List.copyOf(witnesses);
        payload = payload == null ? new CompoundTag() : payload.copy();
    }
}
