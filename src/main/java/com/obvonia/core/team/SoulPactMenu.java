/*
 * A slotless container menu for the soul pact item, holding a SoulPactView and the hand the item
 * is in. On the client, the buffer constructor reads the view and then the hand, the same order
 * writeOpenData writes them. Button clicks are handled on the server by SoulPactItem. The menu
 * stays valid only while that hand still holds a soul pact.
 */
package com.obvonia.core.team;

import com.obvonia.core.item.SoulPactItem;
import com.obvonia.core.registry.AoaCoreMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class SoulPactMenu extends AbstractContainerMenu {
    private final SoulPactView view;
    private final InteractionHand hand;

    public SoulPactMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        this(containerId, playerInventory, SoulPactView.read(buffer), buffer.readEnum(InteractionHand.class));
    }

    public SoulPactMenu(int containerId, Inventory playerInventory, SoulPactView view, InteractionHand hand) {
        super(AoaCoreMenuTypes.SOUL_PACT.get(), containerId);
        this.view = view;
        this.hand = hand;
    }

    public static void writeOpenData(RegistryFriendlyByteBuf buffer, SoulPactView view, InteractionHand hand) {
        view.write(buffer);
        buffer.writeEnum(hand);
    }

    public SoulPactView view() {
        return view;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // On the client this returns false; the action itself runs only for the server player.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }

        ItemStack stack = player.getItemInHand(hand);
        if (!SoulPactItem.isSoulPact(stack)) {
            return false;
        }

        String status = SoulPactItem.applyMenuAction(serverPlayer, stack, buttonId);
        // A blank status means the button did nothing, so no message is sent and false is
        // returned.
        if (status.isBlank()) {
            return false;
        }

        // The new status goes both to chat and to SoulPactItem.open along with the same stack and
        // hand.
        AoaTeamService.sendStatus(serverPlayer, status);
        SoulPactItem.open(serverPlayer, stack, hand, status);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return SoulPactItem.isSoulPact(player.getItemInHand(hand));
    }
}
