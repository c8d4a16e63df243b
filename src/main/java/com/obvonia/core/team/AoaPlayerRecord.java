/*
 * Holds per-player state keyed by UUID: the key of the player's active team, the personal rewards
 * already claimed, and the ids of queued sync actions. save writes these into a compound tag and
 * load rebuilds a record from one. The string sets are stored as NBT string lists in the order
 * LinkedHashSet keeps, which is insertion order. The set accessors return the live sets, so
 * callers change the record by mutating them directly.
 */
package com.obvonia.core.team;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class AoaPlayerRecord {
    private final UUID uuid;
    /**
     * Empty means no active team; AoaTeamSavedData.activeTeam treats a blank key as none.
     */
    private String activeTeamKey = "";
    private final Set<String> claimedPersonalRewards = new LinkedHashSet<>();
    private final Set<String> queuedSyncActions = new LinkedHashSet<>();

    public AoaPlayerRecord(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID uuid() {
        return uuid;
    }

    public String activeTeamKey() {
        return activeTeamKey;
    }

    public void setActiveTeamKey(String activeTeamKey) {
        this.activeTeamKey = activeTeamKey;
    }

    public Set<String> claimedPersonalRewards() {
        return claimedPersonalRewards;
    }

    public Set<String> queuedSyncActions() {
        return queuedSyncActions;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("uuid", this.uuid);
        tag.putString("active_team_key", this.activeTeamKey);
        tag.put("claimed_personal_rewards", saveStrings(this.claimedPersonalRewards));
        tag.put("queued_sync_actions", saveStrings(this.queuedSyncActions));
        return tag;
    }

    /**
     * The lists are read as string lists, so a list stored with another element type reads as
     * empty. Blank entries are dropped rather than restored.
     */
    public static AoaPlayerRecord load(CompoundTag tag) {
        AoaPlayerRecord record = new AoaPlayerRecord(tag.getUUID("uuid"));
        // Reads as an empty string when absent, matching the field's initial value.
        record.activeTeamKey = tag.getString("active_team_key");
        loadStrings(tag.getList("claimed_personal_rewards", Tag.TAG_STRING), record.claimedPersonalRewards);
        loadStrings(tag.getList("queued_sync_actions", Tag.TAG_STRING), record.queuedSyncActions);
        return record;
    }

    private static ListTag saveStrings(Set<String> values) {
        ListTag list = new ListTag();
        for (String value : values) {
            list.add(StringTag.valueOf(value));
        }
        return list;
    }

    /**
     * Duplicates collapse because the target is a set. For example, the list ["a", " ", "a"]
     * restores only "a".
     */
    private static void loadStrings(ListTag list, Set<String> target) {
        for (int i = 0; i < list.size(); i++) {
            String value = list.getString(i);
            if (!value.isBlank()) {
                target.add(value);
            }
        }
    }
}
