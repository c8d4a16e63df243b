/*
 * Registers the soul pact menu type and attaches its deferred register to the mod event bus.
 */
package com.obvonia.core.registry;

import com.obvonia.core.AoaCore;
import com.obvonia.core.team.SoulPactMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AoaCoreMenuTypes {
    private static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(BuiltInRegistries.MENU, AoaCore.MOD_ID);

    /**
     * IMenuTypeExtension.create builds a menu type whose client factory also receives the extra
     * buffer sent by the server. SoulPactMenu::new is therefore matched against that
     * three-argument factory.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SoulPactMenu>> SOUL_PACT =
            MENU_TYPES.register("soul_pact", () -> IMenuTypeExtension.create(SoulPactMenu::new));

    private AoaCoreMenuTypes() {
    }

    public static void register(IEventBus modEventBus) {
        MENU_TYPES.register(modEventBus);
    }
}
