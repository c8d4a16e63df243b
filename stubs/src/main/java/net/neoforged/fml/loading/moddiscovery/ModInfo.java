// Stand-in for NeoForge 21.1: one mod's id and version.
package net.neoforged.fml.loading.moddiscovery;

import net.neoforged.neoforgespi.language.IModInfo;

public record ModInfo(String modId, String version) implements IModInfo {
    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public String getVersion() {
        return version;
    }
}
