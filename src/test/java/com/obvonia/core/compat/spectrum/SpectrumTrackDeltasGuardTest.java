/*
 * Checks that SpectrumTrackDeltasGuard recognises an unbound-holder failure by the
 * NullPointerException's message, rejecting other messages and no message, and that
 * claimFallbackReport grants its report only to the first caller.
 */
package com.obvonia.core.compat.spectrum;

import static com.obvonia.core.compat.spectrum.SpectrumTrackDeltasGuard.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SpectrumTrackDeltasGuardTest {
    @Test
    void onlyUnboundHolderFailuresAreRecognisedAndTheFirstIsReported() {
        assertTrue(isUnboundHolderNpe(new NullPointerException("Trying to access unbound value: spectrum:ink")));
        assertFalse(isUnboundHolderNpe(new NullPointerException("Cannot read field \"x\"")));
        assertFalse(isUnboundHolderNpe(new NullPointerException()));
        assertTrue(claimFallbackReport());
        assertFalse(claimFallbackReport());
    }
}
