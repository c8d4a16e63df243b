// Stand-in for NeoForge 21.1: posts registration to every mod bus, one RegisterEvent per registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.ModLoader;

public final class GameData {
    private GameData() {
    }

    /** The host calls this once every mod is constructed, before anything reads the mods' entries. */
    public static void postRegisterEvents() {
        for (Registry<?> registry : BuiltInRegistries.REGISTRY.stream().toList()) {
            ModLoader.postEvent(new RegisterEvent(registry.key(), registry));
        }
    }
}
