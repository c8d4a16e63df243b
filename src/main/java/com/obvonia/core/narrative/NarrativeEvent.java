/*
 * Holds the payload of a narrative event in final fields: name, subject player, level, trigger
 * position, game time, wall-clock time and witnesses. The two phases are posted on the NeoForge
 * event bus. Pre is cancellable through ICancellableEvent; Post is not. Both hand every argument
 * straight to the base constructor, so subscribers of either phase see the same values. Most
 * fields have a record-style getter and a get-prefixed one that return the same field; subject and
 * witnesses have only the short form.
 */
package com.obvonia.core.narrative;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Base event for the AoA narrative bus, posted on {@code NeoForge.EVENT_BUS}.
 *
 * <p>{@link Pre} is the cancellable phase; {@link Post} follows once the event was recorded.
 */
public abstract class NarrativeEvent extends Event {

    private final ResourceLocation name;
    private final ServerPlayer subject;
    private final ServerLevel level;
    private final BlockPos triggerPos;
    /**
     * Game tick count, taken from ServerLevel.getGameTime when the dispatcher builds the event.
     */
    private final long worldTime;
    /**
     * Milliseconds since the Unix epoch, from System.currentTimeMillis at dispatch.
     */
    private final long realTime;
    /**
     * Stored as given, without a copy; the dispatcher hands the same list object to both Pre and
     * Post.
     */
    private final List<ServerPlayer> witnesses;

    /**
     * No argument is checked for null; the dispatcher passes pos.immutable(), so the stored
     * position does not change under subscribers.
     */
    protected NarrativeEvent(
            ResourceLocation name,
            ServerPlayer subject,
            ServerLevel level,
            BlockPos triggerPos,
            long worldTime,
            long realTime,
            List<ServerPlayer> witnesses
    ) {
        this.name = name;
        this.subject = subject;
        this.level = level;
        this.triggerPos = triggerPos;
        this.worldTime = worldTime;
        this.realTime = realTime;
        this.witnesses = witnesses;
    }

    public ResourceLocation name() {
        return name;
    }

    public ResourceLocation getName() {
        return name;
    }

    public ServerPlayer subject() {
        return subject;
    }

    public ServerLevel level() {
        return level;
    }

    public ServerLevel getEventLevel() {
        return level;
    }

    public BlockPos triggerPos() {
        return triggerPos;
    }

    public BlockPos getTriggerPos() {
        return triggerPos;
    }

    public long worldTime() {
        return worldTime;
    }

    public long getWorldTime() {
        return worldTime;
    }

    public long realTime() {
        return realTime;
    }

    public long getRealTime() {
        return realTime;
    }

    public List<ServerPlayer> witnesses() {
        return witnesses;
    }

    /** Cancellable phase. Cancelling aborts before the event is recorded. */
    public static final class Pre extends NarrativeEvent implements ICancellableEvent {
        /**
         * Any subscriber may cancel; the dispatcher checks isCanceled right after posting, and a
         * cancelled Pre skips the ledger, the recent list and the Post.
         */
        public Pre(
                ResourceLocation name,
                ServerPlayer subject,
                ServerLevel level,
                BlockPos triggerPos,
                long worldTime,
                long realTime,
                List<ServerPlayer> witnesses
        ) {
            super(name, subject, level, triggerPos, worldTime, realTime, witnesses);
        }
    }

    /** Notification after the event was recorded. */
    public static final class Post extends NarrativeEvent {
        /**
         * Built fresh by the dispatcher only after recording, from the same values as the Pre.
         */
        public Post(
                ResourceLocation name,
                ServerPlayer subject,
                ServerLevel level,
                BlockPos triggerPos,
                long worldTime,
                long realTime,
                List<ServerPlayer> witnesses
        ) {
            super(name, subject, level, triggerPos, worldTime, realTime, witnesses);
        }
    }
}
