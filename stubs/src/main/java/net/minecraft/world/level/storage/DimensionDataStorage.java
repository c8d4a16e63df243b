// Stand-in for Minecraft 1.21.1: the saved data of a world, by name.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.saveddata.SavedData;

/** Stand-in: kept in memory; reading and writing data/<name>.dat under the world folder is the host's. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> factory.constructor().get());
    }

    /** The loaded data by name, live. */
    public Map<String, SavedData> cache() {
        return cache;
    }
}
