/*
 * Stores all teams, all player records and the current team mode as one piece of world saved data
 * on the overworld's data storage. get loads it from disk, or creates it the first time, through a
 * factory that pairs the no-argument constructor with load. Mutators on this class call setDirty
 * so the next save writes the data. Changes made directly on a team or player record fetched from
 * here are not flagged by those methods. Players refer to teams by key, and activeTeam follows
 * that link.
 */
package com.obvonia.core.team;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class AoaTeamSavedData extends SavedData {
    private static final String DATA_NAME = "aoacore_teams";
    private static final SavedData.Factory<AoaTeamSavedData> FACTORY =
            new SavedData.Factory<>(AoaTeamSavedData::new, AoaTeamSavedData::load);

    private final Map<String, AoaTeam> teams = new LinkedHashMap<>();
    private final Map<UUID, AoaPlayerRecord> players = new LinkedHashMap<>();
    private AoaTeamMode mode = AoaTeamMode.SHARED;

    public static AoaTeamSavedData get(MinecraftServer server) {
        // Always uses the overworld's storage, so every dimension shares one instance, saved under
        // DATA_NAME.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public AoaTeamMode mode() {
        return this.mode;
    }

    public void setMode(AoaTeamMode mode) {
        this.mode = mode;
        this.setDirty();
    }

    public Optional<AoaTeam> team(String key) {
        return Optional.ofNullable(this.teams.get(key));
    }

    public Collection<AoaTeam> teams() {
        return this.teams.values();
    }

    public void putTeam(AoaTeam team) {
        this.teams.put(team.key(), team);
        this.setDirty();
    }

    /**
     * Player records that still hold this key are left unchanged; activeTeam then returns empty
     * for them.
     */
    public void removeTeam(String key) {
        this.teams.remove(key);
        this.setDirty();
    }

    /**
     * Creates and stores an empty record on first use without calling setDirty. existingPlayer
     * looks a player up without adding one.
     */
    public AoaPlayerRecord player(UUID uuid) {
        return this.players.computeIfAbsent(uuid, AoaPlayerRecord::new);
    }

    public Optional<AoaPlayerRecord> existingPlayer(UUID uuid) {
        return Optional.ofNullable(this.players.get(uuid));
    }

    /**
     * Returns empty when the player has no record, a blank key, or a key whose team no longer
     * exists, for example after removeTeam.
     */
    public Optional<AoaTeam> activeTeam(UUID uuid) {
        AoaPlayerRecord player = this.players.get(uuid);
        if (player == null || player.activeTeamKey().isBlank()) {
            return Optional.empty();
        }
        return team(player.activeTeamKey());
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putString("mode", this.mode.id());
        ListTag teamList = new ListTag();
        for (AoaTeam team : this.teams.values()) {
            teamList.add(team.save());
        }
        tag.put("teams", teamList);
        ListTag playerList = new ListTag();
        for (AoaPlayerRecord player : this.players.values()) {
            playerList.add(player.save());
        }
        tag.put("players", playerList);
        return tag;
    }

    private static AoaTeamSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        AoaTeamSavedData data = new AoaTeamSavedData();
        // A missing or unrecognised mode reads as SHARED through AoaTeamMode.byId.
        data.mode = AoaTeamMode.byId(tag.getString("mode"));

        // Teams with a blank key are skipped, and a later team with the
        // same key replaces an earlier one.
        ListTag teamList = tag.getList("teams", Tag.TAG_COMPOUND);
        for (int i = 0; i < teamList.size(); i++) {
            AoaTeam team = AoaTeam.load(teamList.getCompound(i));
            if (!team.key().isBlank()) {
                data.teams.put(team.key(), team);
            }
        }

        ListTag playerList = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < playerList.size(); i++) {
            AoaPlayerRecord player = AoaPlayerRecord.load(playerList.getCompound(i));
            // Records are keyed by their stored uuid, so a later record with a duplicate uuid
            // replaces the earlier one.
            data.players.put(player.uuid(), player);
        }
        return data;
    }
}
