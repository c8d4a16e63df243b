/*
 * Describes a narrative event type by its category, a witness radius in blocks and two flags.
 * Instances come from a Builder whose defaults apply unless a setter overrides them.
 */
package com.obvonia.core.narrative;

/**
 * A named narrative event type, registered in the {@code narrative_event_type} registry.
 */
public record NarrativeEventType(
        NarrativeEventCategory category,
        int witnessRadius,
        boolean requiresInvestiture,
        boolean pioneerEligible
) {
    public static Builder builder(NarrativeEventCategory category) {
        return new Builder(category);
    }

    public static final class Builder {
        private final NarrativeEventCategory category;
        /**
         * Defaults are a 64-block radius and both flags true; the dispatcher treats a radius of 0
         * as no witnesses.
         */
        private int witnessRadius = 64;
        private boolean requiresInvestiture = true;
        private boolean pioneerEligible = true;

        private Builder(NarrativeEventCategory category) {
            this.category = category;
        }

        public Builder witnessRadius(int witnessRadius) {
            // Negative radii clamp to 0, for example -5 becomes 0; the record constructor itself
            // does no clamping.
            this.witnessRadius = Math.max(0, witnessRadius);
            return this;
        }

        public Builder requiresInvestiture(boolean requiresInvestiture) {
            this.requiresInvestiture = requiresInvestiture;
            return this;
        }

        public Builder pioneerEligible(boolean pioneerEligible) {
            this.pioneerEligible = pioneerEligible;
            return this;
        }

        public NarrativeEventType build() {
            return new NarrativeEventType(category, witnessRadius, requiresInvestiture, pioneerEligible);
        }
    }
}
