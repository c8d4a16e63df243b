// Stand-in for Minecraft 1.21.1: the components a stack sets beyond its item's defaults.
package net.minecraft.core.component;

import java.util.Map;
import java.util.Set;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    private final Map<DataComponentType<?>, Object> map;

    public DataComponentPatch(Map<DataComponentType<?>, Object> map) {
        this.map = Map.copyOf(map);
    }

    public Set<Map.Entry<DataComponentType<?>, Object>> entrySet() {
        return map.entrySet();
    }
}
