/*
 * Reads stage restrictions from AStages through reflection only, so Core runs whether or not that
 * mod is present. Three lazily built layers cache their lookups in static fields: ensureReflected
 * resolves the holder API, and ensureOreReflected and ensureItemReflected build on it to resolve
 * the ore and item restriction managers. Each layer marks itself reflected before trying, so a
 * failure is cached with its reason and never retried. The public lookups return empty Optionals
 * whenever reflection is unavailable or a call fails, recording the last failure, while status,
 * diagnosticLines and logStartupStatus report the cached results.
 */
package com.obvonia.core.compat.astages;

import com.obvonia.core.AoaCore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

public final class AStagesBridge {
    private static final String HOLDER_CLASS = "com.alessandro.astages.api.holder.AHolder";

    /**
     * Per layer, reflected false means not yet tried; once it is true, unavailable tells whether
     * the attempt failed, and the Method fields are set only on success.
     */
    private static boolean reflected;
    private static boolean unavailable;
    private static String unavailableReason = "";
    private static Class<?> holderClass;
    private static Method playerHolderMethod;
    private static Method serverHolderMethod;

    private static boolean oreReflected;
    private static boolean oreUnavailable;
    private static String oreUnavailableReason = "";
    /**
     * Holds the latest ore lookup error text. Lookups set it on failure and only the reflection
     * setup resets it, so a later successful lookup leaves it in place.
     */
    private static String lastOreFailure = "";
    private static Object oreManager;
    private static Method oreRestrictionForHolderMethod;
    private static Method oreRestrictionStageMethod;
    private static Method oreRestrictionOriginalMethod;
    private static Method oreRestrictionReplacementMethod;

    private static boolean itemReflected;
    private static boolean itemUnavailable;
    private static String itemUnavailableReason = "";
    private static String lastItemFailure = "";
    private static Object itemManager;
    private static Method itemRestrictionForHolderMethod;
    private static Method itemRestrictionStageMethod;

    /**
     * Guards logStartupStatus so the status line is written at most once per class load.
     */
    private static boolean startupStatusLogged;

    private AStagesBridge() {
    }

    public static boolean oreRestrictionApiAvailable() {
        return ensureOreReflected();
    }

    public static boolean itemRestrictionApiAvailable() {
        return ensureItemReflected();
    }

    /**
     * Calling this triggers any of the three reflection layers that have not run yet, so the
     * reasons it copies come from the finished attempts.
     */
    public static BridgeStatus status() {
        boolean loaded = isAStagesLoaded();
        boolean holderApi = ensureReflected();
        boolean oreApi = ensureOreReflected();
        boolean itemApi = ensureItemReflected();
        return new BridgeStatus(
            loaded,
            holderApi,
            oreApi,
            itemApi,
            unavailableReason,
            oreUnavailableReason,
            itemUnavailableReason,
            lastOreFailure,
            lastItemFailure
        );
    }

    public static List<String> diagnosticLines() {
        BridgeStatus status = status();
        // stage_possession_read is a fixed false both here and in summary(); reason() picks the
        // unavailable reason first and falls back to the last lookup failure.
        return List.of(
            "AStages loaded=" + status.loaded(),
            "holder_api=" + status.holderApiAvailable() + reason(status.holderReason(), ""),
            "stage_possession_read=false",
            "ore_restriction_api=" + status.oreRestrictionApiAvailable()
                + reason(status.oreReason(), status.lastOreFailure()),
            "item_restriction_api=" + status.itemRestrictionApiAvailable()
                + reason(status.itemReason(), status.lastItemFailure())
        );
    }

    public static void logStartupStatus() {
        if (startupStatusLogged) {
            return;
        }
        startupStatusLogged = true;

        BridgeStatus status = status();
        String message = "[AoA Core] AStages bridge status: " + status.summary();
        // Logs at info only when the mod is loaded and both the holder and ore APIs resolved; the
        // item API state does not affect the level, and every other case warns.
        if (status.loaded() && status.holderApiAvailable() && status.oreRestrictionApiAvailable()) {
            AoaCore.LOGGER.info(message);
        } else {
            AoaCore.LOGGER.warn(message);
        }
    }

    /**
     * Resolves the player's holder through the static player(UUID) method, then asks the ore
     * manager for a restriction on this state. Null inputs, an unavailable API, a null restriction
     * or a thrown error all give empty, so callers see no restriction.
     */
    public static Optional<OreRestrictionView> restrictedOreForPlayer(UUID playerId, BlockState state) {
        if (playerId == null || state == null || !ensureOreReflected()) {
            return Optional.empty();
        }
        try {
            Object holder = playerHolderMethod.invoke(null, playerId);
            Object restriction = oreRestrictionForHolderMethod.invoke(oreManager, holder, state);
            return oreRestrictionView(restriction);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            lastOreFailure = "AStages ore restriction lookup failed: " + summarize(exception);
            AoaCore.LOGGER.debug("[AoA Core] AStages ore restriction lookup failed", exception);
            return Optional.empty();
        }
    }

    /**
     * Keeps a restriction only when its original state equals the queried state, so a restriction
     * returned with a different original state is dropped.
     */
    public static Optional<OreRestrictionView> restrictedExactOreForPlayer(UUID playerId, BlockState state) {
        return restrictedOreForPlayer(playerId, state)
            .filter(restriction -> restriction.original().equals(state));
    }

    /**
     * Same lookup as the player variant, but against the holder returned by the static server()
     * method.
     */
    public static Optional<OreRestrictionView> restrictedOreForServer(BlockState state) {
        if (state == null || !ensureOreReflected()) {
            return Optional.empty();
        }
        try {
            Object holder = serverHolderMethod.invoke(null);
            Object restriction = oreRestrictionForHolderMethod.invoke(oreManager, holder, state);
            return oreRestrictionView(restriction);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            lastOreFailure = "AStages server ore restriction lookup failed: " + summarize(exception);
            AoaCore.LOGGER.debug("[AoA Core] AStages server ore restriction lookup failed", exception);
            return Optional.empty();
        }
    }

    public static Optional<OreRestrictionView> restrictedExactOreForServer(BlockState state) {
        return restrictedOreForServer(state)
            .filter(restriction -> restriction.original().equals(state));
    }

    /**
     * An empty stack is rejected before reflection runs. A returned restriction whose stage is not
     * a String, or is blank, also yields empty, so only a non-blank stage id is returned.
     */
    public static Optional<String> restrictedItemStageForPlayer(UUID playerId, ItemStack stack) {
        if (playerId == null || stack == null || stack.isEmpty() || !ensureItemReflected()) {
            return Optional.empty();
        }
        try {
            Object holder = playerHolderMethod.invoke(null, playerId);
            Object restriction = itemRestrictionForHolderMethod.invoke(itemManager, holder, stack);
            if (restriction == null) {
                return Optional.empty();
            }
            Object stage = itemRestrictionStageMethod.invoke(restriction);
            return stage instanceof String stageId && !stageId.isBlank()
                ? Optional.of(stageId)
                : Optional.empty();
        } catch (ReflectiveOperationException | RuntimeException exception) {
            lastItemFailure = "AStages item restriction lookup failed: " + summarize(exception);
            AoaCore.LOGGER.debug("[AoA Core] AStages item restriction lookup failed", exception);
            return Optional.empty();
        }
    }

    /**
     * reflected is set before the mod check, so even the not-loaded path runs and logs once; later
     * calls just return the cached result.
     */
    private static boolean ensureReflected() {
        if (reflected) {
            return !unavailable;
        }
        reflected = true;
        if (!isAStagesLoaded()) {
            unavailable = true;
            unavailableReason = "AStages mod is not loaded";
            AoaCore.LOGGER.info("[AoA Core] AStages stage projection unavailable: AStages is not loaded");
            return false;
        }
        try {
            // getMethod finds only public methods; player(UUID) and server() are later invoked
            // with a null target, so both must be static.
            holderClass = Class.forName(HOLDER_CLASS);
            playerHolderMethod = holderClass.getMethod("player", UUID.class);
            serverHolderMethod = holderClass.getMethod("server");
            unavailableReason = "";
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError | RuntimeException exception) {
            unavailable = true;
            unavailableReason = "AStages API unavailable or signature mismatch: " + summarize(exception);
            AoaCore.LOGGER.info("[AoA Core] AStages API unavailable; Core AStages interpretation will fail open where possible");
            return false;
        }
    }

    private static boolean ensureOreReflected() {
        if (oreReflected) {
            return !oreUnavailable;
        }
        oreReflected = true;
        // The ore manager's getRestriction signature takes holderClass, so this layer cannot
        // resolve without the holder layer; that layer's failure reason is copied over for
        // reporting.
        if (!ensureReflected()) {
            oreUnavailable = true;
            oreUnavailableReason = unavailableReason;
            return false;
        }
        try {
            Class<?> restrictionManagerClass = Class.forName("com.alessandro.astages.engine.ARestrictionManager");
            Field oreInstanceField = restrictionManagerClass.getField("ORE_INSTANCE");
            oreManager = oreInstanceField.get(null);
            // The method is looked up on the runtime class of the ORE_INSTANCE value rather than
            // on ARestrictionManager, so it must be public on that object's class or its
            // supertypes.
            oreRestrictionForHolderMethod = oreManager.getClass().getMethod("getRestriction", holderClass, BlockState.class);

            Class<?> oreRestrictionClass = Class.forName("com.alessandro.astages.engine.server.restriction.AOreRestriction");
            oreRestrictionStageMethod = oreRestrictionClass.getMethod("getStage");
            oreRestrictionOriginalMethod = oreRestrictionClass.getMethod("getOriginal");
            oreRestrictionReplacementMethod = oreRestrictionClass.getMethod("getReplacement");
            oreUnavailableReason = "";
            lastOreFailure = "";
            return true;
        } catch (ClassNotFoundException | NoSuchFieldException | NoSuchMethodException | IllegalAccessException | LinkageError | RuntimeException exception) {
            oreUnavailable = true;
            oreUnavailableReason = "AStages ore API unavailable or signature mismatch: " + summarize(exception);
            // The setup failure is also stored as the last failure, so it shows even where only
            // lastOreFailure is read.
            lastOreFailure = oreUnavailableReason;
            AoaCore.LOGGER.info("[AoA Core] AStages ore restriction lookup unavailable; Core ore fallback will fail open");
            return false;
        }
    }

    private static boolean ensureItemReflected() {
        if (itemReflected) {
            return !itemUnavailable;
        }
        itemReflected = true;
        if (!ensureReflected()) {
            itemUnavailable = true;
            itemUnavailableReason = unavailableReason;
            return false;
        }
        try {
            Class<?> restrictionManagerClass = Class.forName("com.alessandro.astages.engine.ARestrictionManager");
            Field itemInstanceField = restrictionManagerClass.getField("ITEM_INSTANCE");
            itemManager = itemInstanceField.get(null);
            // Mirrors the ore setup with ITEM_INSTANCE and an ItemStack parameter. Only getStage
            // is resolved from the restriction class, because item lookups return just the stage
            // id.
            itemRestrictionForHolderMethod = itemManager.getClass().getMethod("getRestriction", holderClass, ItemStack.class);

            Class<?> itemRestrictionClass = Class.forName("com.alessandro.astages.engine.server.restriction.item.ABaseItemRestriction");
            itemRestrictionStageMethod = itemRestrictionClass.getMethod("getStage");
            itemUnavailableReason = "";
            lastItemFailure = "";
            return true;
        } catch (ClassNotFoundException | NoSuchFieldException | NoSuchMethodException | IllegalAccessException | LinkageError | RuntimeException exception) {
            itemUnavailable = true;
            itemUnavailableReason = "AStages item API unavailable or signature mismatch: " + summarize(exception);
            lastItemFailure = itemUnavailableReason;
            AoaCore.LOGGER.info("[AoA Core] AStages item restriction lookup unavailable; Core item fallback will fail open");
            return false;
        }
    }

    /**
     * Reflective errors propagate to the caller, which records them as the last ore failure. A
     * restriction whose getters return anything other than a String and two BlockStates yields
     * empty rather than a partial view.
     */
    private static Optional<OreRestrictionView> oreRestrictionView(Object restriction) throws ReflectiveOperationException {
        if (restriction == null) {
            return Optional.empty();
        }
        Object stage = oreRestrictionStageMethod.invoke(restriction);
        Object original = oreRestrictionOriginalMethod.invoke(restriction);
        Object replacement = oreRestrictionReplacementMethod.invoke(restriction);
        if (stage instanceof String stageId
            && original instanceof BlockState originalState
            && replacement instanceof BlockState replacementState) {
            return Optional.of(new OreRestrictionView(stageId, originalState, replacementState));
        }
        return Optional.empty();
    }

    /**
     * Any linkage or runtime error while querying the mod list counts as not loaded, so the status
     * checks never throw from here.
     */
    private static boolean isAStagesLoaded() {
        try {
            return ModList.get().isLoaded("astages");
        } catch (LinkageError | RuntimeException exception) {
            return false;
        }
    }

    /**
     * Gives the simple class name plus the message. For example, a NoSuchMethodException with
     * message "x" gives "NoSuchMethodException: x", while a null or blank message gives just the
     * name.
     */
    private static String summarize(Throwable throwable) {
        String message = throwable.getMessage();
        return throwable.getClass().getSimpleName()
            + (message == null || message.isBlank() ? "" : ": " + message);
    }

    /**
     * The unavailable reason takes precedence over the last failure. For example, ("", "boom")
     * gives last_failure="boom", ("r", "boom") gives reason="r", and two blanks or nulls give an
     * empty string.
     */
    private static String reason(String unavailable, String lastFailure) {
        if (unavailable != null && !unavailable.isBlank()) {
            return " reason=\"" + unavailable + "\"";
        }
        if (lastFailure != null && !lastFailure.isBlank()) {
            return " last_failure=\"" + lastFailure + "\"";
        }
        return "";
    }

    public record OreRestrictionView(String stageId, BlockState original, BlockState replacement) {
    }

    public record BridgeStatus(
        boolean loaded,
        boolean holderApiAvailable,
        boolean oreRestrictionApiAvailable,
        boolean itemRestrictionApiAvailable,
        String holderReason,
        String oreReason,
        String itemReason,
        String lastOreFailure,
        String lastItemFailure
    ) {
        /**
         * One-line form used by logStartupStatus. The holder reason is passed with an empty last
         * failure, since holder reflection records none.
         */
        public String summary() {
            return "loaded=" + loaded
                + " holder_api=" + holderApiAvailable
                + " stage_possession_read=false"
                + " ore_lookup=" + oreRestrictionApiAvailable
                + " item_lookup=" + itemRestrictionApiAvailable
                + reason(holderReason, "")
                + reason(oreReason, lastOreFailure)
                + reason(itemReason, lastItemFailure);
        }
    }
}
