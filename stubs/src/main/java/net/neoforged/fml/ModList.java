// Stand-in for NeoForge 21.1: the mods that were constructed.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<ModContainer> mods = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Stand-in: the host adds every mod's container before it constructs the first mod. */
    public synchronized void add(ModContainer container) {
        mods.add(container);
    }

    public synchronized boolean isLoaded(String modId) {
        return mods.stream().anyMatch(mod -> mod.getModId().equals(modId));
    }

    public synchronized List<ModContainer> getSortedMods() {
        return List.copyOf(mods);
    }
}
