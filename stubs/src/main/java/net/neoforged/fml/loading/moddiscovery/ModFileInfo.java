// Stand-in for NeoForge 21.1: a mod file and the mods it declares.
package net.neoforged.fml.loading.moddiscovery;

import java.util.List;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

public class ModFileInfo {
    private final IModFile file;
    private final List<IModInfo> mods;

    public ModFileInfo(IModFile file, List<IModInfo> mods) {
        this.file = file;
        this.mods = List.copyOf(mods);
    }

    public IModFile getFile() {
        return file;
    }

    public List<IModInfo> getMods() {
        return mods;
    }
}
