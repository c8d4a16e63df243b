// Stand-in for NeoForge 21.1's mixin setup: installs the mixin configs a mod file's toml names.
package net.neoforged.fml.loading;

import java.util.List;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public final class MixinConfigInstaller {
    private MixinConfigInstaller() {
    }

    /** The host calls this for each mod file found, with the config names of its toml's [[mixins]] entries. */
    public static void install(ModFileInfo modFile, List<String> configs) {
    }
}
