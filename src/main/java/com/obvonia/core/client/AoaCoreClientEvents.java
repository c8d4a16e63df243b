/*
 * Adds client-only screen registration to the mod event bus; AoaCore calls register only on the
 * client distribution. When the menu screens event fires, the SOUL_PACT menu type is bound to a
 * factory that builds a SoulPactScreen.
 */
package com.obvonia.core.client;

import com.obvonia.core.registry.AoaCoreMenuTypes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class AoaCoreClientEvents {
    private AoaCoreClientEvents() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(AoaCoreClientEvents::registerScreens);
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(AoaCoreMenuTypes.SOUL_PACT.get(), (menu, playerInventory, title) ->
                new SoulPactScreen(menu, playerInventory, title));
    }
}
