package com.obvonia.core.narrative;

import com.obvonia.core.ledger.LedgerWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Fires named narrative events.
 *
 * <p>{@link #dispatch} posts {@link NarrativeEvent.Pre} on {@link NeoForge#EVENT_BUS}; a cancelled
 * event aborts before the ledger is written. An uncancelled event is recorded into the ledger and
 * then posted as {@link NarrativeEvent.Post}.
 */
public final class NarrativeDispatcher {

    /**
     * Cap on the in-memory recent-event list; once it is exceeded, the oldest entries are dropped
     * first.
     */
    private static final int MAX_RECENT_EVENTS = 64;
    /**
     * All reads and writes lock on this list itself; any new access must do the same.
     */
    private static final List<String> RECENT_EVENTS = new ArrayList<>();

    private NarrativeDispatcher() {
    }

    /**
     * Dispatch a named narrative event for a player. Returns {@code true} if the event reached the
     * ledger; {@code false} if the name is unknown or a {@code Pre} subscriber cancelled it.
     */
    public static boolean dispatch(ResourceLocation name, ServerPlayer subject, BlockPos pos) {
        Optional<NarrativeEventType> type = NarrativeEventTypes.get(name);
        if (type.isEmpty()) {
            // Unknown names are reported only to the subject, and no Pre event is posted.
            subject.displayClientMessage(Component.literal("Unknown AoA narrative event: " + name), false);
            return false;
        }

        ServerLevel level = subject.serverLevel();
        long worldTime = level.getGameTime();
        long realTime = System.currentTimeMillis();
        // Witnesses are computed once, and the same list goes to both Pre and Post.
        List<ServerPlayer> witnesses = witnesses(subject, pos, type.get().witnessRadius());

        NarrativeEvent.Pre pre = new NarrativeEvent.Pre(
                name, subject, level, pos.immutable(), worldTime, realTime, witnesses);
        NeoForge.EVENT_BUS.post(pre);
        if (pre.isCanceled()) {
            return false;
        }

        // Only uncancelled events reach the ledger.
        LedgerWriter.record(pre, type.get());
        // Recorded only after the ledger write; if that write throws, neither the recent entry nor
        // Post happens.
        recordRecent(name, subject, worldTime);

        NeoForge.EVENT_BUS.post(new NarrativeEvent.Post(
                name, subject, level, pos.immutable(), worldTime, realTime, witnesses));
        return true;
    }

    public static List<String> recentEvents(int max) {
        synchronized (RECENT_EVENTS) {
            // Clamps max into 0..size. Example: with 64 entries, max 10 gives the newest 10,
            // oldest first; a negative max gives an empty list.
            int limit = Math.max(0, Math.min(max, RECENT_EVENTS.size()));
            return List.copyOf(RECENT_EVENTS.subList(RECENT_EVENTS.size() - limit, RECENT_EVENTS.size()));
        }
    }

    private static void recordRecent(ResourceLocation name, ServerPlayer subject, long gameTime) {
        String entry = gameTime + " " + name + " " + subject.getGameProfile().getName();
        synchronized (RECENT_EVENTS) {
            RECENT_EVENTS.add(entry);
            while (RECENT_EVENTS.size() > MAX_RECENT_EVENTS) {
                // Removing from the front keeps the list in insertion order, oldest first.
                RECENT_EVENTS.remove(0);
            }
        }
    }

    private static List<ServerPlayer> witnesses(ServerPlayer subject, BlockPos pos, int radius) {
        // A radius of 0 means nobody witnesses the event.
        if (radius <= 0) {
            return List.of();
        }
        ServerLevel level = subject.serverLevel();
        // Squared to match distanceToSqr: a radius of 32 compares against 1024.
        double maxDistanceSqr = radius * radius;
        List<ServerPlayer> witnesses = new ArrayList<>();
        for (ServerPlayer candidate : level.players()) {
            // The subject is never counted as its own witness.
            if (candidate.getUUID().equals(subject.getUUID())) {
                continue;
            }
            // Distance is measured to the centre of the trigger block, not its corner.
            if (candidate.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D)
                    <= maxDistanceSqr) {
                witnesses.add(candidate);
            }
        }
        return witnesses;
    }
}
