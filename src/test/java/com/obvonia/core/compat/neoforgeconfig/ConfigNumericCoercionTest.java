/*
 * Pins which pairs ConfigNumericCoercion converts, with the declared default first and the value
 * second: an Integer given for a Long becomes 7L, and a Double given for a Float becomes 0.5f.
 */
package com.obvonia.core.compat.neoforgeconfig;

import static com.obvonia.core.compat.neoforgeconfig.ConfigNumericCoercion.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ConfigNumericCoercionTest {
    @Test
    void onlyIntForLongAndDoubleForFloatAreCoerced() {
        assertEquals(7L, coerceToDeclaredType(1L, 7));
        assertEquals(0.5f, coerceToDeclaredType(1f, 0.5));
        // Same-type pairs, an Integer for a Double or a Float, and pairs with a null side are
        // neither flagged nor changed; assertSame demands the very same object back.
        for (Object[] pair : new Object[][] {{1, 7}, {1.0, 7}, {1f, 7}, {null, 7}, {1L, null}}) {
            assertFalse(isUnrepresentableMismatch(pair[0], pair[1]));
            assertSame(pair[1], coerceToDeclaredType(pair[0], pair[1]));
        }
    }
}
