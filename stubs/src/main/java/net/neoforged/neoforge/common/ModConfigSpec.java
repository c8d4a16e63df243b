// Stand-in for NeoForge 21.1: a config spec; the mod's specs have no values.
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    public static class Builder {
        public ModConfigSpec build() {
            return new ModConfigSpec();
        }
    }

    /** Compile-level: only a mixin targets it. */
    public static class ConfigValue<T> {
    }

    /** Compile-level: only a mixin targets it. */
    public static class ValueSpec {
    }
}
