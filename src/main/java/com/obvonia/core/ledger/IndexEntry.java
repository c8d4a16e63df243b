/*
 * Compact index record of one ledger event: name, world time and an NBT payload, where a missing
 * payload decodes as an empty tag.
 */
package com.obvonia.core.ledger;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.nbt.CompoundTag;

public record IndexEntry(
    String eventName,
    long worldTime,
    CompoundTag payload
) {

    public static final Codec<IndexEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.STRING.fieldOf("event_name").forGetter(IndexEntry::eventName),
        Codec.LONG.fieldOf("world_time").forGetter(IndexEntry::worldTime),
        CompoundTag.CODEC.optionalFieldOf("payload", new CompoundTag()).forGetter(IndexEntry::payload)
    ).apply(instance, IndexEntry::new));

    /**
     * Null payloads become a fresh tag and others are copied, so later edits to the caller's tag
     * never reach the entry.
     */
    public IndexEntry {
        eventName = eventName == null ? "" : eventName;
        payload = payload == null ? new CompoundTag() : payload.copy();
    }
}
