/*
 * Models one team: its key, display name and sign, member and admin UUIDs, and string sets for
 * completed quests, claimed team rewards, unlocked ecologies and revealed ores, plus a difficulty
 * tier. Everything except the key is mutable, and the set getters hand out the live sets. save
 * turns the team into a compound tag with UUIDs written as strings. load reverses that while
 * tolerating bad entries: an unknown sign id falls back to the default sign, unparseable UUIDs and
 * blank strings are skipped, and a blank tier leaves the empty default. Admins form their own set,
 * and nothing here requires an admin to also be a member.
 */
package com.obvonia.core.team;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class AoaTeam {
    /**
     * Identifies the team in AoaTeamSavedData's team map and is saved under the key entry; it
     * cannot change after construction.
     */
    private final String key;
    private String displayName;
    private AoaTeamSign sign;
    private final Set<UUID> members = new LinkedHashSet<>();
    private final Set<UUID> admins = new LinkedHashSet<>();
    private final Set<String> completedQuests = new LinkedHashSet<>();
    private final Set<String> claimedTeamRewards = new LinkedHashSet<>();
    private final Set<String> unlockedEcologies = new LinkedHashSet<>();
    private final Set<String> revealedOres = new LinkedHashSet<>();
    /**
     * Empty means no tier is set; load keeps this default when the stored value is blank.
     */
    private String difficultyTier = "";

    public AoaTeam(String key, String displayName, AoaTeamSign sign) {
        this.key = key;
        this.displayName = displayName;
        this.sign = sign;
    }

    public String key() {
        return key;
    }

    public String displayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public AoaTeamSign sign() {
        return sign;
    }

    public void setSign(AoaTeamSign sign) {
        this.sign = sign;
    }

    public Set<UUID> members() {
        return members;
    }

    public Set<UUID> admins() {
        return admins;
    }

    public Set<String> completedQuests() {
        return completedQuests;
    }

    public Set<String> claimedTeamRewards() {
        return claimedTeamRewards;
    }

    public Set<String> unlockedEcologies() {
        return unlockedEcologies;
    }

    public Set<String> revealedOres() {
        return revealedOres;
    }

    public String difficultyTier() {
        return difficultyTier;
    }

    public void setDifficultyTier(String difficultyTier) {
        this.difficultyTier = difficultyTier;
    }

    /**
     * Checks only the admins set, without consulting members.
     */
    public boolean isAdmin(UUID playerId) {
        return this.admins.contains(playerId);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("key", this.key);
        tag.putString("display_name", this.displayName);
        // The sign is stored by its id string.
        tag.putString("sign", this.sign.id());
        tag.put("members", saveUuids(this.members));
        tag.put("admins", saveUuids(this.admins));
        tag.put("completed_quests", saveStrings(this.completedQuests));
        tag.put("claimed_team_rewards", saveStrings(this.claimedTeamRewards));
        tag.put("unlocked_ecologies", saveStrings(this.unlockedEcologies));
        tag.put("revealed_ores", saveStrings(this.revealedOres));
        tag.putString("difficulty_tier", this.difficultyTier);
        return tag;
    }

    public static AoaTeam load(CompoundTag tag) {
        // An unknown or missing sign id yields AoaTeamSign.defaultSign() instead of failing.
        AoaTeam team = new AoaTeam(tag.getString("key"), tag.getString("display_name"), AoaTeamSign.byId(tag.getString("sign")).orElse(AoaTeamSign.defaultSign()));
        // Members and admins are saved as UUID strings, which is why they are read as string
        // lists.
        loadUuids(tag.getList("members", Tag.TAG_STRING), team.members);
        loadUuids(tag.getList("admins", Tag.TAG_STRING), team.admins);
        loadStrings(tag.getList("completed_quests", Tag.TAG_STRING), team.completedQuests);
        loadStrings(tag.getList("claimed_team_rewards", Tag.TAG_STRING), team.claimedTeamRewards);
        loadStrings(tag.getList("unlocked_ecologies", Tag.TAG_STRING), team.unlockedEcologies);
        loadStrings(tag.getList("revealed_ores", Tag.TAG_STRING), team.revealedOres);
        String difficulty = tag.getString("difficulty_tier");
        // Only a non-blank stored tier replaces the empty default, so a stored tier of "  " reads
        // back as "".
        if (!difficulty.isBlank()) {
            team.difficultyTier = difficulty;
        }
        return team;
    }

    private static ListTag saveUuids(Set<UUID> values) {
        ListTag list = new ListTag();
        for (UUID value : values) {
            list.add(StringTag.valueOf(value.toString()));
        }
        return list;
    }

    /**
     * Each entry is parsed on its own. An entry that is not a valid UUID, such as "abc", throws
     * IllegalArgumentException and is dropped, while the remaining entries still load.
     */
    private static void loadUuids(ListTag list, Set<UUID> target) {
        for (int i = 0; i < list.size(); i++) {
            try {
                target.add(UUID.fromString(list.getString(i)));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    private static ListTag saveStrings(Set<String> values) {
        ListTag list = new ListTag();
        for (String value : values) {
            list.add(StringTag.valueOf(value));
        }
        return list;
    }

    /**
     * Blank entries are skipped and duplicates merge, the same way as in
     * AoaPlayerRecord.loadStrings.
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
