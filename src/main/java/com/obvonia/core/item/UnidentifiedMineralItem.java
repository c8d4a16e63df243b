/*
 * Turns an unidentified mineral into the item that RestrictedOreIndex names for the stack, looked
 * up in the item registry, and shrinks the stack by one. The use action and the tooltip read the
 * required stage from the same index. A blank stage, or a reveal target that is missing or
 * unregistered, only sends a message and consumes nothing.
 */
package com.obvonia.core.item;

import com.obvonia.core.ore.RestrictedOreIndex;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class UnidentifiedMineralItem extends Item {
    public UnidentifiedMineralItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success without resolving anything; the server does the work.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.pass(stack);
        }

        String stage = RestrictedOreIndex.requiredStage(stack);
        // A blank stage means no stage is recorded, so the player sees the generic "a later age"
        // text and keeps the mineral.
        if (stage.isBlank()) {
            notifyUnknown(serverPlayer, "a later age");
            return InteractionResultHolder.success(stack);
        }

        // Either an empty reveal result or an id missing from the registry ends in the
        // not-registered message, and the stack is left whole.
        RestrictedOreIndex.revealedItem(stack)
            .flatMap(BuiltInRegistries.ITEM::getOptional)
            .ifPresentOrElse(
                item -> {
                    ItemStack revealed = new ItemStack(item);
                    // Named before add, which empties the stack it takes.
                    Component name = revealed.getHoverName();
                    // The revealed item is dropped when the inventory cannot take it. The mineral
                    // shrinks afterwards, so the revealed item never fills the hand slot that the
                    // game clears once the used stack is empty.
                    if (!serverPlayer.getInventory().add(revealed)) {
                        serverPlayer.drop(revealed, false);
                    }
                    stack.shrink(1);
                    serverPlayer.displayClientMessage(Component.literal("The mineral resolves into " + name.getString() + "."), true);
                },
                () -> serverPlayer.displayClientMessage(Component.literal("This mineral's true form is not registered in the current pack."), true)
            );
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(
        ItemStack stack,
        TooltipContext context,
        List<Component> tooltip,
        TooltipFlag tooltipFlag
    ) {
        String stage = RestrictedOreIndex.requiredStage(stack);
        // Uses the same blank-stage test as use, so the tooltip and the right-click agree on
        // whether a stage is known.
        tooltip.add(Component.literal(stage.isBlank() ? "Requires AoA ore vision." : "Reveals after stage: " + stage));
    }

    /**
     * Shows the stage text in the action bar; use passes the fixed fallback text when no stage is
     * recorded.
     */
    public static void notifyUnknown(ServerPlayer player, String stage) {
        player.displayClientMessage(Component.literal("This mineral remains unidentified until stage: " + stage), true);
    }
}
