/*
 * Holds a fixed, read-only list of compat feature descriptions, each an id and a short text
 * separated by " - ", which list() returns as is.
 */
package com.obvonia.core.compat;

import java.util.List;

public final class CompatFeatureRegistry {
    private static final List<String> FEATURES = List.of(
        "aoacore:create_6010_collision_workaround - optional Create 6.0.10 collision signature workaround",
        "aoacore:astages_pneumaticcraft_drone_constructor_guard - direct AStages changed-chunk position read for constructor-safe fake players",
        "aoacore:machine_resource_guard - team-aware machine/drop/resource guard"
    );

    private CompatFeatureRegistry() {
    }

    public static List<String> list() {
        return FEATURES;
    }
}
