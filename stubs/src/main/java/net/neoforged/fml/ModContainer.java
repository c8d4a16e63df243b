// Stand-in for NeoForge 21.1: a loaded mod, with its mod bus.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo modInfo;
    private final IEventBus eventBus;

    public ModContainer(IModInfo modInfo, IEventBus eventBus) {
        this.modInfo = modInfo;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modInfo.getModId();
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Stand-in: no config file is read or written. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
    }
}
