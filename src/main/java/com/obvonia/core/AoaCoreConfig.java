/*
 * Holds the common and client ModConfigSpec instances that AoaCore registers; both are built once
 * in the static initializer.
 */
package com.obvonia.core;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class AoaCoreConfig {
    public static final ModConfigSpec COMMON_SPEC;
    public static final ModConfigSpec CLIENT_SPEC;

    static {
        ModConfigSpec.Builder commonBuilder = new ModConfigSpec.Builder();
        COMMON_SPEC = commonBuilder.build();

        ModConfigSpec.Builder clientBuilder = new ModConfigSpec.Builder();
        CLIENT_SPEC = clientBuilder.build();
    }

    private AoaCoreConfig() {
    }
}
