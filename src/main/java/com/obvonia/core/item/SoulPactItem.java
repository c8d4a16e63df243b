/*
 * Keeps a sigil and a random team UUID in each Soul Pact stack's custom data, and treats online
 * players as teammates when the first pact found on them carries the same UUID. Plain use opens a
 * menu built from a snapshot view. Sneak-use leaves the team and rerolls the id. Using the item on
 * another player binds them to the owner's id or releases them. Menu buttons return through
 * applyMenuAction. Most entry points call ensureTeamId first, so a stack with no id gets one
 * before anything reads or compares it.
 */
package com.obvonia.core.item;

import com.obvonia.core.registry.AoaCoreItems;
import com.obvonia.core.team.AoaTeamService;
import com.obvonia.core.team.AoaTeamSign;
import com.obvonia.core.team.SoulPactMenu;
import com.obvonia.core.team.SoulPactView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class SoulPactItem extends Item {
    /**
     * Custom-data keys for the sign id and the team UUID; setSign and setTeamId write them.
     */
    public static final String SIGIL_KEY = "sigil";
    public static final String TEAM_ID_KEY = "teamId";

    /**
     * Read by getSign only when the sigil key is absent, and deleted by every setSign, so a stack
     * stops using it once any sign is written.
     */
    private static final String LEGACY_SIGN_KEY = "aoa_soul_sign";

    public SoulPactItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // Taken before the sneak branch so the status can name the id being left, since
            // regenerateTeamId overwrites it.
            UUID teamId = ensureTeamId(stack);
            if (player.isShiftKeyDown()) {
                UUID nextTeamId = regenerateTeamId(stack);
                // The stack already holds its new solo id when the team service is told the player
                // left.
                AoaTeamService.leaveTeam(serverPlayer.server, serverPlayer.getUUID());
                String status = "Left Soul Pact " + shortId(teamId) + "; new solo pact is " + shortId(nextTeamId) + ".";
                AoaTeamService.sendStatus(serverPlayer, status);
                return InteractionResultHolder.consume(stack);
            }

            // An empty status makes the menu show no message.
            open(serverPlayer, stack, hand, "");
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The client only reports success; all pact and team changes happen on the server.
        if (player.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // Only player targets count; mobs and non-server players fall through to other handlers.
        if (!(player instanceof ServerPlayer owner) || !(target instanceof ServerPlayer targetPlayer)) {
            return InteractionResult.PASS;
        }

        // The owner's sign is what a bound target receives, and setSign overwrites whatever sign
        // their pact had.
        AoaTeamSign sign = getSign(stack);
        UUID ownerTeamId = ensureTeamId(stack);
        String status;
        if (player.isShiftKeyDown()) {
            status = removeTargetFromMatchingTeam(ownerTeamId, owner, targetPlayer);
        } else {
            status = bindTargetToTeam(ownerTeamId, sign, owner, targetPlayer);
        }
        // Both players get the same text, whether the bind worked, the release worked or the
        // target was not on the team.
        AoaTeamService.sendStatus(owner, status);
        AoaTeamService.sendStatus(targetPlayer, status);
        return InteractionResult.CONSUME;
    }

    @Override
    public void onCraftedBy(ItemStack stack, Level level, Player player) {
        // Gives a new pact its id at once and writes the current sign under the sigil key with
        // matching model data.
        ensureTeamId(stack);
        normalizeSign(stack);
    }

    @Override
    public void appendHoverText(
        ItemStack stack,
        TooltipContext context,
        List<Component> tooltip,
        TooltipFlag tooltipFlag
    ) {
        Optional<UUID> teamId = getTeamId(stack);
        AoaTeamSign sign = getSign(stack);
        tooltip.add(Component.literal("Sigil: " + sign.displayName()));
        tooltip.add(Component.literal("Team: " + teamId.map(SoulPactItem::shortId).orElse("unbound")));
        // No excluded player here, so the holder counts too. The result is 0 when the level is
        // null or has no server, and then the tooltip shows 0 teammates.
        int onlineMatching = onlineMatchingTeamCount(context.level(), null, teamId.orElse(null));
        if (teamId.isPresent()) {
            tooltip.add(Component.literal("Online teammates: " + onlineMatching));
        }
    }

    /**
     * The single view instance backs the server menu and is also written to the open buffer, so
     * the screen shows the state from the moment it opened.
     */
    public static void open(ServerPlayer player, ItemStack stack, InteractionHand hand, String status) {
        ensureTeamId(stack);
        SoulPactView view = viewFor(player, stack, status);
        player.openMenu(
            new SimpleMenuProvider(
                (containerId, inventory, ignoredPlayer) -> new SoulPactMenu(containerId, inventory, view, hand),
                Component.translatable("screen.aoacore.soul_pact")
            ),
            buffer -> SoulPactMenu.writeOpenData(buffer, view, hand)
        );
    }

    public static boolean isSoulPact(ItemStack stack) {
        return stack.is(AoaCoreItems.SOUL_PACT.get());
    }

    /**
     * Reads from a copied tag. A present sigil key wins even when its value is unknown, which
     * yields the default sign, and the legacy key is not tried then.
     */
    public static AoaTeamSign getSign(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        if (tag.contains(SIGIL_KEY)) {
            return AoaTeamSign.byId(tag.getString(SIGIL_KEY)).orElse(AoaTeamSign.defaultSign());
        }
        return AoaTeamSign.byId(tag.getString(LEGACY_SIGN_KEY)).orElse(AoaTeamSign.defaultSign());
    }

    /**
     * Model data follows the sign, so the item's look changes with every sign write.
     */
    public static void setSign(ItemStack stack, AoaTeamSign sign) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString(SIGIL_KEY, sign.id());
            tag.remove(LEGACY_SIGN_KEY);
        });
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(sign.customModelData()));
    }

    /**
     * Writes a random UUID only when getTeamId finds none; otherwise the stored id is returned
     * unchanged.
     */
    public static UUID ensureTeamId(ItemStack stack) {
        Optional<UUID> existing = getTeamId(stack);
        if (existing.isPresent()) {
            return existing.get();
        }

        UUID teamId = UUID.randomUUID();
        setTeamId(stack, teamId);
        return teamId;
    }

    public static Optional<UUID> getTeamId(ItemStack stack) {
        // Non-pact stacks never report a team, so callers can pass any stack.
        if (!isSoulPact(stack)) {
            return Optional.empty();
        }

        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        if (!tag.hasUUID(TEAM_ID_KEY)) {
            return Optional.empty();
        }
        return Optional.of(tag.getUUID(TEAM_ID_KEY));
    }

    public static void setTeamId(ItemStack stack, UUID teamId) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putUUID(TEAM_ID_KEY, teamId));
    }

    /**
     * Unlike ensureTeamId, this always replaces the id, which drops the stack from any team it
     * matched.
     */
    public static UUID regenerateTeamId(ItemStack stack) {
        UUID teamId = UUID.randomUUID();
        setTeamId(stack, teamId);
        return teamId;
    }

    /**
     * The search order is main hand, offhand, main inventory, offhand slots, then armor. The first
     * match decides which team the player counts toward, even when the player carries several
     * pacts.
     */
    public static Optional<ItemStack> findPact(Player player) {
        ItemStack main = player.getMainHandItem();
        if (isSoulPact(main)) {
            return Optional.of(main);
        }

        ItemStack offhand = player.getOffhandItem();
        if (isSoulPact(offhand)) {
            return Optional.of(offhand);
        }

        for (ItemStack stack : player.getInventory().items) {
            if (isSoulPact(stack)) {
                return Optional.of(stack);
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (isSoulPact(stack)) {
                return Optional.of(stack);
            }
        }
        for (ItemStack stack : player.getInventory().armor) {
            if (isSoulPact(stack)) {
                return Optional.of(stack);
            }
        }
        return Optional.empty();
    }

    public static int onlineTeammateCount(ServerPlayer player) {
        Optional<UUID> teamId = findPact(player).flatMap(SoulPactItem::getTeamId);
        // Excludes the player, so the count covers only others with the same team id.
        return onlineMatchingTeamCount(player.level(), player.getUUID(), teamId.orElse(null));
    }

    public static List<ServerPlayer> onlineTeammates(ServerPlayer player) {
        Optional<UUID> teamId = findPact(player).flatMap(SoulPactItem::getTeamId);
        if (teamId.isEmpty()) {
            return List.of();
        }

        List<ServerPlayer> teammates = new ArrayList<>();
        for (ServerPlayer candidate : player.server.getPlayerList().getPlayers()) {
            if (candidate.getUUID().equals(player.getUUID())) {
                continue;
            }
            // Same matching as onlineMatchingTeamCount: the candidate's first found pact must
            // carry exactly this id.
            if (findPact(candidate).flatMap(SoulPactItem::getTeamId).filter(teamId.get()::equals).isPresent()) {
                teammates.add(candidate);
            }
        }
        return List.copyOf(teammates);
    }

    /**
     * Keeps the first eight characters of the UUID string, e.g. "123e4567-e89b-..." becomes
     * "123e4567".
     */
    public static String shortId(UUID teamId) {
        return teamId.toString().substring(0, 8);
    }

    public static String applyMenuAction(ServerPlayer player, ItemStack stack, int buttonId) {
        // Returned as a status when the menu's stack is no longer a pact.
        if (!isSoulPact(stack)) {
            return "Soul Pact is no longer in hand.";
        }

        ensureTeamId(stack);
        // The last digit of the button id selects the sign; the tens digit selects the action.
        AoaTeamSign sign = AoaTeamSign.byIndex(buttonId % 10);
        // 0–3: change the sigil, and split off only when the change affects teammates.
        if (buttonId >= 0 && buttonId <= 3) {
            return setSigilFromMenu(player, stack, sign);
        }
        // 10–13: new sign plus a new random id, so the player starts alone.
        if (buttonId >= 10 && buttonId <= 13) {
            setSign(stack, sign);
            UUID teamId = regenerateTeamId(stack);
            AoaTeamService.leaveTeam(player.server, player.getUUID());
            return "Solo " + sign.displayName() + " pact created: " + shortId(teamId) + ".";
        }
        // 20–23: sign only. The id is kept, so existing teammates stay matched.
        if (buttonId >= 20 && buttonId <= 23) {
            setSign(stack, sign);
            UUID teamId = ensureTeamId(stack);
            return sign.displayName() + " pact ready: " + shortId(teamId) + ". Use it on another player to bind them.";
        }
        // 30 does the same as sneak-use: reroll the id, then leave.
        if (buttonId == 30) {
            UUID oldTeamId = ensureTeamId(stack);
            UUID teamId = regenerateTeamId(stack);
            AoaTeamService.leaveTeam(player.server, player.getUUID());
            return "Left Soul Pact " + shortId(oldTeamId) + "; new solo pact is " + shortId(teamId) + ".";
        }
        // 40 rewrites the stored sign, moving a legacy key to the sigil key and refreshing model
        // data.
        if (buttonId == 40) {
            normalizeSign(stack);
            UUID teamId = ensureTeamId(stack);
            return "Soul Pact synced: " + shortId(teamId) + ".";
        }
        // Any other id changes nothing beyond ensuring the stack has an id.
        return "";
    }

    private static String setSigilFromMenu(ServerPlayer player, ItemStack stack, AoaTeamSign sign) {
        AoaTeamSign previous = getSign(stack);
        UUID previousTeam = ensureTeamId(stack);
        // Measured before the sign changes, using the teammates of the pact that findPact returns
        // for the player.
        boolean hadOnlineTeammates = !onlineTeammates(player).isEmpty();
        setSign(stack, sign);

        // Example: a pact with online teammates changing from one sign to another gets a new id.
        // Choosing the same sign, or having no one online, keeps the old id.
        if (previous != sign && hadOnlineTeammates) {
            UUID newTeam = regenerateTeamId(stack);
            return "Changed to " + sign.displayName() + "; split from " + shortId(previousTeam) + " into " + shortId(newTeam) + ".";
        }
        return "Sigil set to " + sign.displayName() + ".";
    }

    private static String bindTargetToTeam(UUID ownerTeamId, AoaTeamSign sign, ServerPlayer owner, ServerPlayer target) {
        // Reuses the first pact findPact finds on the target. Only when there is none is a new
        // pact made with the owner's sign and id and handed over.
        ItemStack targetPact = findPact(target).orElseGet(() -> createAndGivePact(target, sign, ownerTeamId));
        setSign(targetPact, sign);
        setTeamId(targetPact, ownerTeamId);
        // The stack is updated first, then the team service gets the bind with the sign.
        AoaTeamService.bindPlayerToOwnerTeam(owner, target, sign);
        return "Bound " + target.getGameProfile().getName() + " to Soul Pact " + shortId(ownerTeamId) + " (" + sign.displayName() + ").";
    }

    private static String removeTargetFromMatchingTeam(UUID ownerTeamId, ServerPlayer owner, ServerPlayer target) {
        Optional<ItemStack> targetPact = findPact(target);
        Optional<UUID> targetTeamId = targetPact.flatMap(SoulPactItem::getTeamId);
        // Release happens only when the target's first found pact carries the owner's id. A
        // missing pact, an unbound pact or another team gets the refusal message.
        if (targetPact.isEmpty() || targetTeamId.isEmpty() || !ownerTeamId.equals(targetTeamId.get())) {
            return target.getGameProfile().getName() + " is not bound to your Soul Pact.";
        }

        // A fresh id on the target's pact means neither side counts the other as a teammate
        // afterwards.
        UUID next = regenerateTeamId(targetPact.get());
        AoaTeamService.releaseFromOwnerTeam(owner, target);
        return "Released " + target.getGameProfile().getName() + " into Soul Pact " + shortId(next) + ".";
    }

    private static ItemStack createAndGivePact(ServerPlayer target, AoaTeamSign sign, UUID teamId) {
        ItemStack pact = AoaCoreItems.SOUL_PACT.toStack();
        setSign(pact, sign);
        setTeamId(pact, teamId);
        // When the inventory refuses the pact, a copy is dropped near the target.
        if (!target.getInventory().add(pact)) {
            target.drop(pact.copy(), false);
        }
        return pact;
    }

    /**
     * Teammate names are sorted so the list order is stable between openings. A null status
     * becomes empty.
     */
    private static SoulPactView viewFor(ServerPlayer player, ItemStack stack, String status) {
        UUID teamId = ensureTeamId(stack);
        AoaTeamSign sign = getSign(stack);
        List<String> teammates = onlineTeammates(player).stream()
            .map(teammate -> teammate.getGameProfile().getName())
            .sorted()
            .toList();
        return new SoulPactView(
            "soul_pact",
            shortId(teamId),
            sign.displayName() + " Pact",
            sign.displayName(),
            sign.displayName(),
            teammates.isEmpty() ? "No online teammates." : String.join(", ", teammates),
            true,
            status == null ? "" : status
        );
    }

    /**
     * Rewrites the sign as getSign reads it, which moves a legacy key to the sigil key and resets
     * model data.
     */
    private static void normalizeSign(ItemStack stack) {
        setSign(stack, getSign(stack));
    }

    /**
     * Returns 0 when the level, its server or the team id is missing. With a null excludedPlayer
     * every matching online player is counted, including the caller.
     */
    private static int onlineMatchingTeamCount(@Nullable Level level, @Nullable UUID excludedPlayer, @Nullable UUID teamId) {
        if (level == null || teamId == null) {
            return 0;
        }

        MinecraftServer server = level.getServer();
        if (server == null) {
            return 0;
        }

        int count = 0;
        for (ServerPlayer candidate : server.getPlayerList().getPlayers()) {
            if (excludedPlayer != null && candidate.getUUID().equals(excludedPlayer)) {
                continue;
            }
            if (findPact(candidate).flatMap(SoulPactItem::getTeamId).filter(teamId::equals).isPresent()) {
                count++;
            }
        }
        return count;
    }
}
