/*
 * Builds two Brigadier command trees, /aoa and /aoacore, and registers them on the server's
 * dispatcher. Each executing lambda pulls its typed arguments from the command context and passes
 * them to a private handler, which calls the team, narrative, ledger, Soul Pact or AStagesBridge
 * services and formats a text reply. Replies go through feedback, so a command's integer result is
 * 1 on success and 0 on failure. Most branches require permission level 2; the ceremony, team
 * leave, compat list and hotfix list branches have no requirement, and the ceremony subtree is
 * attached under both roots.
 */
package com.obvonia.core.command;

import com.obvonia.core.AoaCore;
import com.obvonia.core.compat.CompatFeatureRegistry;
import com.obvonia.core.compat.astages.AStagesBridge;
import com.obvonia.core.item.SoulPactItem;
import com.obvonia.core.ledger.LedgerAPI;
import com.obvonia.core.ledger.LedgerEntry;
import com.obvonia.core.narrative.NarrativeDispatcher;
import com.obvonia.core.narrative.NarrativeEventType;
import com.obvonia.core.narrative.NarrativeEventTypes;
import com.obvonia.core.team.AoaTeam;
import com.obvonia.core.team.AoaTeamMode;
import com.obvonia.core.team.AoaTeamSavedData;
import com.obvonia.core.team.AoaTeamService;
import com.obvonia.core.team.AoaTeamSign;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Holds only static builders and handlers; the private constructor prevents instances.
 */
public final class AoaCoreCommands {
    private AoaCoreCommands() {
    }

    /**
     * Runs when the RegisterCommandsEvent fires. Every builder returns a fresh node tree, so
     * calling ceremonyCommands once for each root gives the two roots separate, identical ceremony
     * subtrees.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("aoa")
                .then(teamCommands())
                .then(worldstateCommands())
                .then(eventCommands())
                .then(ceremonyCommands())
                .then(machineCommands()));

        event.getDispatcher().register(Commands.literal("aoacore")
                .then(coreFireCommands())
                .then(coreEventsCommands())
                .then(coreLedgerCommands())
                .then(coreTeamCommands())
                .then(coreCompatCommands())
                .then(coreAStagesCommands())
                .then(coreHotfixAliasCommands())
                .then(ceremonyCommands()));
    }

    /**
     * Level 2 is required by each child except leave, which any player may run. A console source
     * still fails leave, because getPlayerOrException throws and Brigadier reports the error. The
     * key is parsed as word(), a single unquoted token, while display_name uses string(), so a
     * quoted name may contain spaces.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> teamCommands() {
        return Commands.literal("team")
                .then(Commands.literal("mode")
                        .requires(source -> source.hasPermission(2))
                        .then(modeLiteral(AoaTeamMode.SINGLE))
                        .then(modeLiteral(AoaTeamMode.SHARED))
                        .then(modeLiteral(AoaTeamMode.MANUAL)))
                .then(Commands.literal("create")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("key", StringArgumentType.word())
                                .then(Commands.argument("display_name", StringArgumentType.string())
                                        .executes(context -> createTeam(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "key"),
                                                StringArgumentType.getString(context, "display_name"))))))
                .then(Commands.literal("join")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("key", StringArgumentType.word())
                                .executes(context -> joinTeam(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "key")))))
                .then(Commands.literal("leave")
                        .executes(context -> feedback(
                                context.getSource(),
                                AoaTeamService.leaveTeam(context.getSource().getServer(), context.getSource().getPlayerOrException().getUUID()))))
                .then(Commands.literal("list")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> listTeams(context.getSource())))
                .then(Commands.literal("info")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("target", StringArgumentType.string())
                                .executes(context -> teamInfo(context.getSource(), StringArgumentType.getString(context, "target")))));
    }

    /**
     * Builds one literal per mode, named by mode.id(). The mode is captured by the lambda, so each
     * literal always sets its own mode.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> modeLiteral(AoaTeamMode mode) {
        return Commands.literal(mode.id())
                .executes(context -> feedback(
                        context.getSource(),
                        AoaTeamService.setMode(context.getSource().getServer(), mode)));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> worldstateCommands() {
        return Commands.literal("worldstate")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("set")
                        .then(Commands.argument("target", StringArgumentType.string())
                                .then(Commands.argument("key", StringArgumentType.word())
                                        .then(Commands.argument("value", BoolArgumentType.bool())
                                                .executes(context -> feedback(
                                                        context.getSource(),
                                                        "Worldstate command surface registered; data adapter pending."))))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> eventCommands() {
        return Commands.literal("event")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("start")
                        .then(Commands.argument("target", StringArgumentType.string())
                                .then(Commands.argument("event", StringArgumentType.word())
                                        .executes(context -> feedback(
                                                context.getSource(),
                                                "Immersive event data adapter pending.")))))
                .then(Commands.literal("stop")
                        .then(Commands.argument("target", StringArgumentType.string())
                                .then(Commands.argument("event", StringArgumentType.word())
                                        .executes(context -> feedback(
                                                context.getSource(),
                                                "Immersive event data adapter pending.")))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> machineCommands() {
        return Commands.literal("machine")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("owner")
                        .executes(context -> feedback(
                                context.getSource(),
                                "Machine owner inspection is staged for the Core guard layer.")))
                .then(Commands.literal("claim")
                        .executes(context -> feedback(
                                context.getSource(),
                                "Machine claim storage is staged for the Core guard layer.")));
    }

    /**
     * Has no permission check, so any source can reach these three literals. Each literal passes
     * its own name, full, brief or off, to setCeremonyMode.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> ceremonyCommands() {
        return Commands.literal("ceremony")
                .then(ceremonyModeLiteral("full"))
                .then(ceremonyModeLiteral("brief"))
                .then(ceremonyModeLiteral("off"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> ceremonyModeLiteral(String mode) {
        return Commands.literal(mode)
                .executes(context -> setCeremonyMode(context.getSource(), mode));
    }

    /**
     * EntityArgument.player() accepts a name or selector only if it resolves to exactly one online
     * player. The event name is parsed as a namespaced id.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> coreFireCommands() {
        return Commands.literal("fire")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("event_name", ResourceLocationArgument.id())
                        .then(Commands.argument("subject", EntityArgument.player())
                                .executes(context -> fireEvent(
                                        context.getSource(),
                                        ResourceLocationArgument.getId(context, "event_name"),
                                        EntityArgument.getPlayer(context, "subject")))));
    }

    /**
     * Running recent without a count defaults to 10. A typed count must be between 1 and 64; the
     * parser rejects other values before recentNarrativeEvents is called.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> coreEventsCommands() {
        return Commands.literal("events")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("list")
                        .executes(context -> listNarrativeEvents(context.getSource())))
                .then(Commands.literal("recent")
                        .executes(context -> recentNarrativeEvents(context.getSource(), 10))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
                                .executes(context -> recentNarrativeEvents(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "count")))));
    }

    /**
     * Both show and index name a single online player. Index also takes an event id, which
     * showLedgerIndex normalizes before the lookup.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> coreLedgerCommands() {
        return Commands.literal("ledger")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("show")
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(context -> showLedger(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "target")))))
                .then(Commands.literal("index")
                        .then(Commands.argument("target", EntityArgument.player())
                                .then(Commands.argument("event_name", ResourceLocationArgument.id())
                                        .executes(context -> showLedgerIndex(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "target"),
                                                ResourceLocationArgument.getId(context, "event_name"))))));
    }

    /**
     * This team node is separate from /aoa team. It reads the Soul Pact the target carries rather
     * than listing the saved team data.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> coreTeamCommands() {
        return Commands.literal("team")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("show")
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(context -> showPlayerTeam(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "target")))));
    }

    /**
     * Unlike most /aoacore branches, this has no permission requirement. It shares
     * listCompatFeatures with the hotfix alias.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> coreCompatCommands() {
        return Commands.literal("compat")
                .then(Commands.literal("list")
                        .executes(context -> listCompatFeatures(context.getSource(), false)));
    }

    /**
     * The why-resource and test-resource branches call astagesTestResource with the same
     * arguments, so their output is identical.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> coreAStagesCommands() {
        return Commands.literal("astages")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("status")
                        .executes(context -> astagesStatus(context.getSource())))
                .then(Commands.literal("test-held")
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(context -> astagesTestHeld(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "target")))))
                .then(Commands.literal("test-resource")
                        .then(Commands.argument("target", EntityArgument.player())
                                .then(Commands.argument("resource", ResourceLocationArgument.id())
                                        .executes(context -> astagesTestResource(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "target"),
                                                ResourceLocationArgument.getId(context, "resource"))))))
                .then(Commands.literal("why-resource")
                        .then(Commands.argument("target", EntityArgument.player())
                                .then(Commands.argument("resource", ResourceLocationArgument.id())
                                        .executes(context -> astagesTestResource(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "target"),
                                                ResourceLocationArgument.getId(context, "resource"))))));
    }

    /**
     * Passing true here changes only the prefix of the reply; the feature list is the same as
     * compat list.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> coreHotfixAliasCommands() {
        return Commands.literal("hotfix")
                .then(Commands.literal("list")
                        .executes(context -> listCompatFeatures(context.getSource(), true)));
    }

    /**
     * Requires a player source. The sign of a Soul Pact held in either hand, or the default sign,
     * goes to the service, and the service's returned text is sent as a success with result 1.
     */
    private static int createTeam(CommandSourceStack source, String key, String displayName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        return feedback(source, AoaTeamService.createManualTeam(source.getServer(), player.getUUID(), key, displayName, heldSign(player)));
    }

    /**
     * Uses the same held-sign lookup as createTeam. The joining player is always the command's
     * sender, never another player.
     */
    private static int joinTeam(CommandSourceStack source, String key) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        return feedback(source, AoaTeamService.joinTeam(source.getServer(), player.getUUID(), key, heldSign(player)));
    }

    /**
     * The first flag puts ", " before every team except the first. Teams a and b with signs x and
     * y give "AoA teams: a[x], b[y]". With no teams the reply is just the prefix, still reported
     * as success.
     */
    private static int listTeams(CommandSourceStack source) {
        AoaTeamSavedData data = AoaTeamSavedData.get(source.getServer());
        StringBuilder builder = new StringBuilder("AoA teams: ");
        boolean first = true;
        for (AoaTeam team : data.teams()) {
            if (!first) {
                builder.append(", ");
            }
            builder.append(team.key()).append("[").append(team.sign().id()).append("]");
            first = false;
        }
        return feedback(source, builder.toString());
    }

    /**
     * source.getPlayer() is null for a non-player source and is passed to resolveTarget as it is.
     * A found team is reported as, for example, "Name sign=x members=3".
     */
    private static int teamInfo(CommandSourceStack source, String target) {
        Optional<AoaTeam> team = AoaTeamService.resolveTarget(source.getServer(), target, source.getPlayer());
        if (team.isEmpty()) {
            // An unknown target is reported as a failure and returns 0.
            return feedback(source, "Unknown AoA target: " + target, false);
        }
        return feedback(source, team.get().displayName() + " sign=" + team.get().sign().id() + " members=" + team.get().members().size());
    }

    /**
     * The call is made only for its exception, which rejects sources that are not players before
     * any reply is sent.
     */
    private static int setCeremonyMode(CommandSourceStack source, String mode) throws CommandSyntaxException {
        source.getPlayerOrException();
        return feedback(source, "AoA ceremony mode command is registered; the witness ledger prototype does not persist ceremony preferences yet.");
    }

    private static int fireEvent(CommandSourceStack source, ResourceLocation eventId, ServerPlayer subject) {
        // The event is dispatched at the subject's own block position. A dispatch that does not
        // fire is reported as a failure.
        boolean fired = NarrativeDispatcher.dispatch(eventId, subject, subject.blockPosition());
        // The boolean drives both the text and the result: 1 and a success line when the event
        // fired, 0 and a failure line when it did not.
        return feedback(source, fired
                ? "Fired AoA event " + eventId + " for " + subject.getGameProfile().getName() + "."
                : "AoA event did not fire: " + eventId + ".", fired);
    }

    /**
     * Uses the same comma-separation pattern as listTeams, writing each event type's registered
     * id.
     */
    private static int listNarrativeEvents(CommandSourceStack source) {
        StringBuilder builder = new StringBuilder("AoA events: ");
        boolean first = true;
        for (NarrativeEventType type : NarrativeEventTypes.list()) {
            if (!first) {
                builder.append(", ");
            }
            builder.append(NarrativeEventTypes.idOf(type));
            first = false;
        }
        return feedback(source, builder.toString());
    }

    /**
     * An empty list gives the "no events" text. Otherwise entries are joined with "; " in the
     * order recentEvents returns them, and both cases count as success.
     */
    private static int recentNarrativeEvents(CommandSourceStack source, int count) {
        List<String> recent = NarrativeDispatcher.recentEvents(count);
        return feedback(source, recent.isEmpty()
                ? "No AoA narrative events have fired this session."
                : "Recent AoA events: " + String.join("; ", recent));
    }

    /**
     * Only entries returned by sagaworthy are shown. The reply is one header line with the count,
     * followed by one chat line per entry in the form "worldTime eventName roleId at location".
     * Both the empty and non-empty cases return 1.
     */
    private static int showLedger(CommandSourceStack source, ServerPlayer target) {
        LedgerAPI ledger = LedgerAPI.forServer(source.getServer());
        List<LedgerEntry> entries = ledger.sagaworthy(target.getUUID());
        if (entries.isEmpty()) {
            return feedback(source, "AoA ledger for " + target.getGameProfile().getName() + " is empty.");
        }
        // sendSuccess takes a supplier, so each message is built only if it is delivered. The
        // false argument keeps the line from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal("AoA ledger for " + target.getGameProfile().getName()
                + ": entries=" + entries.size()), false);
        for (LedgerEntry entry : entries) {
            source.sendSuccess(() -> Component.literal(entry.worldTime() + " " + entry.eventName() + " "
                    + entry.role().id() + " at " + entry.location().toShortString()), false);
        }
        return 1;
    }

    private static int showLedgerIndex(CommandSourceStack source, ServerPlayer target, ResourceLocation eventId) {
        // An id in the mod's own namespace is rebuilt through AoaCore.id from its path, and any
        // other id passes through unchanged. The string form of the result is the key given to
        // indexCount, so "other:thing" is counted under exactly "other:thing".
        ResourceLocation normalized = AoaCore.MOD_ID.equals(eventId.getNamespace())
                ? AoaCore.id(eventId.getPath())
                : eventId;
        LedgerAPI ledger = LedgerAPI.forServer(source.getServer());
        return feedback(source, "AoA ledger index for " + target.getGameProfile().getName()
                + " event=" + normalized
                + " count=" + ledger.indexCount(target.getUUID(), normalized.toString()));
    }

    /**
     * A player with no pact, and a pact that carries no team id, both get the same "no active Soul
     * Pact" reply, which still returns 1.
     */
    private static int showPlayerTeam(CommandSourceStack source, ServerPlayer target) {
        Optional<ItemStack> pact = SoulPactItem.findPact(target);
        Optional<UUID> teamId = pact.flatMap(SoulPactItem::getTeamId);
        if (pact.isEmpty() || teamId.isEmpty()) {
            return feedback(source, target.getGameProfile().getName() + " has no active Soul Pact.");
        }
        // Only online teammates are listed, by profile name in alphabetical order. With none, the
        // reply shows "none".
        List<String> teammates = SoulPactItem.onlineTeammates(target).stream()
                .map(teammate -> teammate.getGameProfile().getName())
                .sorted()
                .toList();
        return feedback(source, target.getGameProfile().getName()
                + " teamId=" + teamId.get()
                + " sigil=" + SoulPactItem.getSign(pact.get()).id()
                + " online_teammates=" + (teammates.isEmpty() ? "none" : String.join(",", teammates)));
    }

    /**
     * Sends the bridge summary, then each diagnostic line indented by two spaces. The result is 1
     * only when the bridge is loaded and both the ore and the item restriction APIs are available;
     * otherwise it is 0, even though every line is sent as a success.
     */
    private static int astagesStatus(CommandSourceStack source) {
        AStagesBridge.BridgeStatus status = AStagesBridge.status();
        source.sendSuccess(() -> Component.literal(
                "AoA Core AStages bridge: " + status.summary()), false);
        for (String line : AStagesBridge.diagnosticLines()) {
            source.sendSuccess(() -> Component.literal("  " + line), false);
        }
        return status.loaded() && status.oreRestrictionApiAvailable() && status.itemRestrictionApiAvailable() ? 1 : 0;
    }

    /**
     * The main hand is checked first and the off hand is used only when the main hand is empty. If
     * both are empty, the command fails with result 0.
     */
    private static int astagesTestHeld(CommandSourceStack source, ServerPlayer target) {
        ItemStack stack = target.getMainHandItem();
        if (stack.isEmpty()) {
            stack = target.getOffhandItem();
        }
        if (stack.isEmpty()) {
            return feedback(source, target.getGameProfile().getName() + " is not holding an item.", false);
        }
        return astagesTestStack(source, target, stack, "held");
    }

    /**
     * An id can match an item and a block at the same time, as when a block shares its id with its
     * block item. In that case both lines are sent and their ok flags are combined with AND. If
     * neither registry lookup finds an entry, the reply is a failure with result 0.
     */
    private static int astagesTestResource(CommandSourceStack source, ServerPlayer target, ResourceLocation resource) {
        boolean matched = false;
        boolean ok = true;
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(resource);
        if (item.isPresent()) {
            matched = true;
            TestResult result = describeItemRestriction(target, new ItemStack(item.get()));
            source.sendSuccess(() -> Component.literal("item " + resource + ": " + result.message()), false);
            ok &= result.ok();
        }
        Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(resource);
        if (block.isPresent()) {
            matched = true;
            TestResult result = describeBlockRestriction(target, block.get().defaultBlockState());
            source.sendSuccess(() -> Component.literal("block " + resource + ": " + result.message()), false);
            ok &= result.ok();
        }
        if (!matched) {
            return feedback(source, resource + " is not registered as an item or block; AoA Core would ignore it.", false);
        }
        return ok ? 1 : 0;
    }

    /**
     * The item check always runs. A BlockItem also checks the default state of the block it
     * places, and the result is 1 only if every check that ran reported ok. The label prefixes
     * each output line.
     */
    private static int astagesTestStack(CommandSourceStack source, ServerPlayer target, ItemStack stack, String label) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        TestResult itemResult = describeItemRestriction(target, stack);
        source.sendSuccess(() -> Component.literal(label + " item " + itemId + ": " + itemResult.message()), false);
        boolean ok = itemResult.ok();
        if (stack.getItem() instanceof BlockItem blockItem) {
            TestResult blockResult = describeBlockRestriction(target, blockItem.getBlock().defaultBlockState());
            source.sendSuccess(() -> Component.literal(label + " block "
                    + BuiltInRegistries.BLOCK.getKey(blockItem.getBlock()) + ": " + blockResult.message()), false);
            ok &= blockResult.ok();
        }
        return ok ? 1 : 0;
    }

    /**
     * Builds a key=value report for one stack. With no restricting stage it reports that nothing
     * restricts the item; otherwise it names the stage from AStagesBridge. Both branches set ok to
     * true, so only the message text differs.
     */
    private static TestResult describeItemRestriction(ServerPlayer target, ItemStack stack) {
        Optional<String> itemStage = AStagesBridge.restrictedItemStageForPlayer(target.getUUID(), stack);
        if (itemStage.isEmpty()) {
            return new TestResult(true, "astages_restricts=false core_would_deny=false core_would_ignore=true");
        }
        return new TestResult(true, "astages_restricts=true stage=" + itemStage.get()
                + " astages_has_stage=NOT_READ core_would_deny=false core_would_defer_to_astages=true");
    }

    /**
     * Looks up an exact ore restriction for the block state and reports its stage id when one is
     * found. As with the item check, both branches set ok to true.
     */
    private static TestResult describeBlockRestriction(ServerPlayer target, BlockState state) {
        Optional<AStagesBridge.OreRestrictionView> restriction = AStagesBridge.restrictedExactOreForPlayer(target.getUUID(), state);
        if (restriction.isEmpty()) {
            return new TestResult(true, "astages_restricts=false core_would_convert=false core_would_ignore=true");
        }
        return new TestResult(true, "astages_restricts=true stage=" + restriction.get().stageId()
                + " astages_has_stage=NOT_READ core_would_convert=false core_would_deny_fake_player=true core_would_defer_to_astages=true");
    }

    private static int listCompatFeatures(CommandSourceStack source, boolean deprecatedAlias) {
        // The registry's list is copied into a new ArrayList, so the bridge line is appended to
        // this local copy. The bridge line always comes last, and all entries are joined with ";
        // ".
        List<String> features = new ArrayList<>(CompatFeatureRegistry.list());
        String prefix = deprecatedAlias
                ? "/aoacore hotfix list is deprecated; Core integrated compat features: "
                : "AoA Core integrated compat features: ";
        features.add("aoacore:astages_bridge - " + AStagesBridge.status().summary());
        return feedback(source, features.isEmpty()
                ? "No AoA Core compat features reported."
                : prefix + String.join("; ", features));
    }

    /**
     * Checks the main hand before the off hand, so a pact in the main hand wins.
     * AoaTeamSign.defaultSign() is used when neither hand holds a Soul Pact.
     */
    private static AoaTeamSign heldSign(ServerPlayer player) {
        ItemStack main = player.getMainHandItem();
        if (SoulPactItem.isSoulPact(main)) {
            return SoulPactItem.getSign(main);
        }
        ItemStack offhand = player.getOffhandItem();
        if (SoulPactItem.isSoulPact(offhand)) {
            return SoulPactItem.getSign(offhand);
        }
        return AoaTeamSign.defaultSign();
    }

    /**
     * Pairs a pass flag with the text line that the astages test commands send for one item or
     * block check.
     */
    private record TestResult(boolean ok, String message) {
    }

    /**
     * Shorthand for a success reply, which always returns 1.
     */
    private static int feedback(CommandSourceStack source, String message) {
        return feedback(source, message, true);
    }

    /**
     * The returned int is the Brigadier command result: 1 on success and 0 on failure. Success
     * lines go through sendSuccess without broadcasting, and failure lines go through sendFailure.
     */
    private static int feedback(CommandSourceStack source, String message, boolean success) {
        if (success) {
            source.sendSuccess(() -> Component.literal(message), false);
        } else {
            source.sendFailure(Component.literal(message));
        }
        return success ? 1 : 0;
    }
}
