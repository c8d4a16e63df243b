/*
 * Keeps each server's pact (team) membership in AoaTeamSavedData and turns each player action or
 * command into a status string instead of throwing. A player's active team key decides which team
 * these methods treat as theirs. Before a player is added to another team, leaveCurrentTeam drops
 * them from the old team's members and admins and clears the key, so the key and the member lists
 * stay in step. Every team is bound to one necklace sign, and joins and binds refuse a mismatched
 * sign. The shared and single teams are made on demand, and methods that change membership call
 * setDirty so the data is saved.
 */
package com.obvonia.core.team;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class AoaTeamService {
    /**
     * matches() requires the whole key to fit, so "red_team" passes while "ab" (too short) or
     * "Red" (uppercase) fail.
     */
    private static final Pattern KEY_PATTERN = Pattern.compile("[a-z0-9_]{3,32}");
    public static final String SINGLE_TEAM = "single";
    public static final String SHARED_TEAM = "shared";

    private AoaTeamService() {
    }

    /**
     * Builds the snapshot the soul pact menu shows, running the default-team setup first so a
     * player in single mode is enrolled before their active team is read. With no active team the
     * view gets key "", name "Unbound", sign "None", the no-members text and admin false; a null
     * status becomes an empty string.
     */
    public static SoulPactView viewFor(ServerPlayer player, AoaTeamSign necklaceSign, String status) {
        AoaTeamSavedData data = AoaTeamSavedData.get(player.server);
        // If the shared team is missing, it is created with this necklace's sign, so whichever
        // call creates it first fixes the shared sign.
        ensureDefaultTeam(data, SHARED_TEAM, "Shared Pact", necklaceSign);
        ensureSingleTeamIfNeeded(data, player, necklaceSign);

        Optional<AoaTeam> active = data.activeTeam(player.getUUID());
        String members = active.map(team -> memberSummary(player.server, team)).orElse("No pact members yet.");
        boolean admin = active.map(team -> team.isAdmin(player.getUUID())).orElse(false);
        return new SoulPactView(
                data.mode().id(),
                active.map(AoaTeam::key).orElse(""),
                active.map(AoaTeam::displayName).orElse("Unbound"),
                active.map(team -> team.sign().displayName()).orElse("None"),
                necklaceSign.displayName(),
                members,
                admin,
                status == null ? "" : status
        );
    }

    /**
     * Stores nothing. It refuses only when the player's active pact has a different sign; an
     * unbound player, or one whose pact already has this sign, gets the confirmation.
     */
    public static String selectSign(ServerPlayer player, AoaTeamSign sign) {
        Optional<AoaTeam> active = AoaTeamSavedData.get(player.server).activeTeam(player.getUUID());
        if (active.isPresent() && active.get().sign() != sign) {
            return "Leave your current pact before changing necklace signs.";
        }
        return "Necklace sign set to " + sign.displayName() + ".";
    }

    /**
     * The solo key comes from the player's UUID, so each player has one solo pact. An existing one
     * is refused when other players hold it, or when its sign differs even if it is empty. Because
     * of that, ensureSoloTeam's re-sign branch is reached only through ensureRewardSoloTeam.
     */
    public static String createSoloTeam(ServerPlayer player, AoaTeamSign sign) {
        AoaTeamSavedData data = AoaTeamSavedData.get(player.server);
        Optional<AoaTeam> existing = data.team(soloTeamKey(player));
        if (existing.isPresent() && !existing.get().members().isEmpty() && !existing.get().members().contains(player.getUUID())) {
            return "That solo pact is already claimed.";
        }
        if (existing.isPresent() && existing.get().sign() != sign) {
            return "That solo pact is bound to the " + existing.get().sign().displayName() + " sign.";
        }
        Optional<AoaTeam> team = ensureSoloTeam(player, sign);
        if (team.isEmpty()) {
            return "That solo pact is already claimed.";
        }
        return "Solo pact created with the " + sign.displayName() + " sign.";
    }

    /**
     * Uses the default sign, and unlike createSoloTeam it lets an empty solo pact with another
     * sign switch to that default.
     */
    public static Optional<AoaTeam> ensureRewardSoloTeam(ServerPlayer player) {
        return ensureSoloTeam(player, AoaTeamSign.defaultSign());
    }

    /**
     * The first player to join while the team has no admins becomes its admin. A player already in
     * the shared team is removed and re-added, which drops their admin right unless the admin list
     * is empty afterwards.
     */
    public static String joinSharedTeam(ServerPlayer player, AoaTeamSign sign) {
        AoaTeamSavedData data = AoaTeamSavedData.get(player.server);
        AoaTeam team = ensureDefaultTeam(data, SHARED_TEAM, "Shared Pact", sign);
        if (team.sign() != sign) {
            return "Shared pact uses the " + team.sign().displayName() + " sign. Necklaces with different signs cannot share a team.";
        }
        leaveCurrentTeam(data, player.getUUID());
        team.members().add(player.getUUID());
        if (team.admins().isEmpty()) {
            team.admins().add(player.getUUID());
        }
        data.player(player.getUUID()).setActiveTeamKey(team.key());
        data.setDirty();
        return "Joined the shared " + sign.displayName() + " pact.";
    }

    /**
     * Normalizes the key first, so "Red Team" becomes "red_team", and rejects an invalid or taken
     * key before changing anything. The owner becomes the new team's only member and admin and
     * leaves their previous team.
     */
    public static String createManualTeam(MinecraftServer server, UUID owner, String key, String displayName, AoaTeamSign sign) {
        AoaTeamSavedData data = AoaTeamSavedData.get(server);
        String normalized = normalizeKey(key);
        if (!isValidKey(normalized)) {
            return "Team key must be 3-32 lowercase letters, numbers, or underscores.";
        }
        if (data.team(normalized).isPresent()) {
            return "Team already exists: " + normalized;
        }

        AoaTeam team = new AoaTeam(normalized, displayName, sign);
        team.members().add(owner);
        team.admins().add(owner);
        leaveCurrentTeam(data, owner);
        data.putTeam(team);
        data.player(owner).setActiveTeamKey(team.key());
        data.setDirty();
        return "Created team " + displayName + " with the " + sign.displayName() + " sign.";
    }

    public static String joinTeam(MinecraftServer server, UUID playerId, String key, AoaTeamSign sign) {
        AoaTeamSavedData data = AoaTeamSavedData.get(server);
        Optional<AoaTeam> team = data.team(normalizeKey(key));
        if (team.isEmpty()) {
            // The message echoes the key as typed, not the normalized form.
            return "Unknown team: " + key;
        }
        if (team.get().sign() != sign) {
            return "Team uses the " + team.get().sign().displayName() + " sign. Different necklace signs cannot share a team.";
        }
        // A player already active in this team stays as they are, admin rights included.
        if (!data.activeTeam(playerId).equals(team)) {
            leaveCurrentTeam(data, playerId);
        }
        team.get().members().add(playerId);
        data.player(playerId).setActiveTeamKey(team.get().key());
        data.setDirty();
        return "Joined team " + team.get().displayName() + ".";
    }

    public static String leaveTeam(MinecraftServer server, UUID playerId) {
        AoaTeamSavedData data = AoaTeamSavedData.get(server);
        if (data.activeTeam(playerId).isEmpty()) {
            return "You are not bound to an AoA pact.";
        }
        leaveCurrentTeam(data, playerId);
        data.setDirty();
        return "Left your AoA pact.";
    }

    /**
     * If the owner has no active team, a solo pact is made with this sign. Its status text is
     * dropped and the active team is read again, so a refused solo pact ends in the failure
     * message below. Both the owner's pact and the target's current pact must carry this sign; an
     * unbound target passes.
     */
    public static String bindPlayerToOwnerTeam(ServerPlayer owner, ServerPlayer target, AoaTeamSign sign) {
        AoaTeamSavedData data = AoaTeamSavedData.get(owner.server);
        Optional<AoaTeam> ownerTeam = data.activeTeam(owner.getUUID());
        if (ownerTeam.isEmpty()) {
            createSoloTeam(owner, sign);
            ownerTeam = data.activeTeam(owner.getUUID());
        }
        if (ownerTeam.isEmpty()) {
            return "Could not create an AoA pact to bind.";
        }

        AoaTeam team = ownerTeam.get();
        if (team.sign() != sign) {
            return "Your active pact uses the " + team.sign().displayName() + " sign.";
        }

        Optional<AoaTeam> targetTeam = data.activeTeam(target.getUUID());
        if (targetTeam.isPresent() && targetTeam.get().sign() != sign) {
            return target.getGameProfile().getName() + " is bound to a different necklace sign.";
        }

        // If the target is already in this team, this leave step also removes their admin right
        // before they are re-added as a plain member.
        leaveCurrentTeam(data, target.getUUID());
        team.members().add(target.getUUID());
        data.player(target.getUUID()).setActiveTeamKey(team.key());
        data.setDirty();
        return "Bound " + target.getGameProfile().getName() + " to " + team.displayName() + ".";
    }

    /**
     * Membership is checked in the owner's active team, not through the target's own key. Only an
     * admin may release another member, but any member may release themselves. The target's active
     * key is cleared directly.
     */
    public static String releaseFromOwnerTeam(ServerPlayer owner, ServerPlayer target) {
        AoaTeamSavedData data = AoaTeamSavedData.get(owner.server);
        Optional<AoaTeam> team = data.activeTeam(owner.getUUID());
        if (team.isEmpty() || !team.get().members().contains(target.getUUID())) {
            return target.getGameProfile().getName() + " is not bound to your AoA pact.";
        }
        if (!team.get().isAdmin(owner.getUUID()) && !owner.getUUID().equals(target.getUUID())) {
            return "Only a pact admin can release another member.";
        }
        team.get().members().remove(target.getUUID());
        team.get().admins().remove(target.getUUID());
        data.player(target.getUUID()).setActiveTeamKey("");
        data.setDirty();
        return "Released " + target.getGameProfile().getName() + " from " + team.get().displayName() + ".";
    }

    public static String setMode(MinecraftServer server, AoaTeamMode mode) {
        AoaTeamSavedData.get(server).setMode(mode);
        return "AoA team mode set to " + mode.id() + ".";
    }

    public static Optional<AoaTeam> resolveTarget(MinecraftServer server, String target, ServerPlayer sourcePlayer) {
        AoaTeamSavedData data = AoaTeamSavedData.get(server);
        if ("@single".equals(target)) {
            return data.team(SINGLE_TEAM);
        }
        if ("@shared".equals(target)) {
            if (sourcePlayer != null) {
                Optional<AoaTeam> active = data.activeTeam(sourcePlayer.getUUID());
                if (active.isPresent()) {
                    return active;
                }
            }
            return data.team(SHARED_TEAM);
        }
        if (target.startsWith("@shared_")) {
            return data.team(normalizeKey(target.substring("@shared_".length())));
        }
        return data.team(normalizeKey(target));
    }

    /**
     * Returns an existing team unchanged, so displayName and sign count only when the team is
     * first created. A new team is stored before it is returned.
     */
    public static AoaTeam ensureDefaultTeam(AoaTeamSavedData data, String key, String displayName, AoaTeamSign sign) {
        Optional<AoaTeam> existing = data.team(key);
        if (existing.isPresent()) {
            return existing.get();
        }

        AoaTeam team = new AoaTeam(key, displayName, sign);
        data.putTeam(team);
        return team;
    }

    /**
     * Same default-team setup as viewFor but with the default sign, so a shared team first created
     * here gets that sign.
     */
    public static void ensureLoginState(ServerPlayer player) {
        AoaTeamSavedData data = AoaTeamSavedData.get(player.server);
        ensureDefaultTeam(data, SHARED_TEAM, "Shared Pact", AoaTeamSign.defaultSign());
        ensureSingleTeamIfNeeded(data, player, AoaTeamSign.defaultSign());
    }

    /**
     * Does nothing unless the mode is SINGLE. In that mode each player is put into the single
     * team, and each player who joins it is made an admin.
     */
    private static void ensureSingleTeamIfNeeded(AoaTeamSavedData data, ServerPlayer player, AoaTeamSign sign) {
        if (data.mode() != AoaTeamMode.SINGLE) {
            return;
        }

        AoaTeam single = ensureDefaultTeam(data, SINGLE_TEAM, "Single Pact", sign);
        // Admin rights and the active key are set only when the player is new to the team, so
        // repeat logins do not redo them. A new member first leaves the team their active key names.
        if (!single.members().contains(player.getUUID())) {
            leaveCurrentTeam(data, player.getUUID());
            single.members().add(player.getUUID());
            single.admins().add(player.getUUID());
            data.player(player.getUUID()).setActiveTeamKey(single.key());
            data.setDirty();
        }
    }

    /**
     * Fetches the player's solo team, or builds a new one named after the player, and returns
     * empty when another player holds it. The sign changes only while the team has no members. The
     * player leaves their current team, even when that is this team, and is then re-added as
     * member and admin.
     */
    private static Optional<AoaTeam> ensureSoloTeam(ServerPlayer player, AoaTeamSign sign) {
        AoaTeamSavedData data = AoaTeamSavedData.get(player.server);
        String key = soloTeamKey(player);
        AoaTeam team = data.team(key)
                .orElseGet(() -> new AoaTeam(key, player.getGameProfile().getName() + "'s Pact", sign));
        if (!team.members().isEmpty() && !team.members().contains(player.getUUID())) {
            return Optional.empty();
        }
        if (team.sign() != sign && team.members().isEmpty()) {
            team.setSign(sign);
        }
        leaveCurrentTeam(data, player.getUUID());
        team.members().add(player.getUUID());
        team.admins().add(player.getUUID());
        data.putTeam(team);
        data.player(player.getUUID()).setActiveTeamKey(team.key());
        data.setDirty();
        return Optional.of(team);
    }

    /**
     * Takes the first 12 hex digits of the UUID with the dashes removed. For example,
     * 123e4567-e89b-12d3-… gives "solo_123e4567e89b", 17 characters, which fits the key pattern.
     */
    private static String soloTeamKey(ServerPlayer player) {
        return "solo_" + player.getUUID().toString().replace("-", "").substring(0, 12);
    }

    /**
     * Leaves whatever team the active key names, dropping the member and admin entries, and clears
     * the key even if it names no team. It does not call setDirty; the callers do.
     */
    private static void leaveCurrentTeam(AoaTeamSavedData data, UUID playerId) {
        data.activeTeam(playerId).ifPresent(team -> {
            team.members().remove(playerId);
            team.admins().remove(playerId);
        });
        data.player(playerId).setActiveTeamKey("");
    }

    /**
     * Online members are shown by profile name and offline ones by the first 8 characters of their
     * UUID. The sort uses String order, so uppercase names come first, for example "Zed" before
     * "alex".
     */
    private static String memberSummary(MinecraftServer server, AoaTeam team) {
        List<String> names = new ArrayList<>();
        for (UUID member : team.members()) {
            ServerPlayer online = server.getPlayerList().getPlayer(member);
            names.add(online == null ? member.toString().substring(0, 8) : online.getGameProfile().getName());
        }
        names.sort(Comparator.naturalOrder());
        if (names.isEmpty()) {
            return "No pact members yet.";
        }
        return String.join(", ", names);
    }

    /**
     * Lowercases with Locale.ROOT and turns hyphens and spaces into underscores, so "My-Team 2"
     * becomes "my_team_2". Other characters are kept for isValidKey to reject, and null becomes an
     * empty string, which fails the length rule.
     */
    public static String normalizeKey(String key) {
        return key == null ? "" : key.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    }

    public static boolean isValidKey(String key) {
        return KEY_PATTERN.matcher(key).matches();
    }

    /**
     * Passing false sends the text to chat rather than the action bar.
     */
    public static void sendStatus(ServerPlayer player, String message) {
        player.displayClientMessage(Component.literal(message), false);
    }
}
