// Stand-in for NeoForge 21.1: the mod files found at start.
package net.neoforged.fml.loading;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();
    private final List<ModFileInfo> modFiles = new ArrayList<>();

    public static LoadingModList get() {
        return INSTANCE;
    }

    /** The live list; the host adds each mod file it finds. */
    public List<ModFileInfo> getModFiles() {
        return modFiles;
    }

    @Nullable
    public ModFileInfo getModFileById(String modId) {
        return modFiles.stream().filter(file -> file.getMods().stream().anyMatch(mod -> mod.getModId().equals(modId)))
                .findFirst().orElse(null);
    }
}
