package com.obvonia.core.narrative;

/**
 * Coarse categories of narrative events. Fine-grained names are entries in
 * {@link NarrativeEventTypes}, not enum values here.
 */
public enum NarrativeEventCategory {
    STAGE_ADVANCEMENT("stage_advancement"),
    INVESTITURE("investiture"),
    ORE_VISION("ore_vision"),
    SAGA("saga"),
    TEST("test");

    /**
     * The id is separate from the constant name, so renaming a constant does not change its id.
     */
    private final String id;

    NarrativeEventCategory(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
