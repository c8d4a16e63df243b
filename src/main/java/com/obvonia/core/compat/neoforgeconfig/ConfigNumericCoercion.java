package com.obvonia.core.compat.neoforgeconfig;

/**
 * Tolerates configured numbers parsed with a different width than the declared
 * default: {@code int} for a {@code long} default, or {@code double} for a
 * {@code float} default.
 */
public final class ConfigNumericCoercion {
    private ConfigNumericCoercion() {}

    /**
     * True exactly when the parsed value is an {@code int} whose declared default
     * is a {@code long}, or a {@code double} whose default is a {@code float}.
     * Every other type pair, and any null argument, returns false.
     */
    public static boolean isUnrepresentableMismatch(Object declaredDefault, Object parsedValue) {
        if (declaredDefault == null || parsedValue == null) {
            return false;
        }
        // Same-class values exit here, so an Integer for an Integer default is never a mismatch.
        if (declaredDefault.getClass().isAssignableFrom(parsedValue.getClass())) {
            return false; // already the declared type (or a subtype)
        }
        return (declaredDefault instanceof Long && parsedValue instanceof Integer)
            || (declaredDefault instanceof Float && parsedValue instanceof Double);
    }

    /**
     * Converts a tolerated mismatch to the declared type; returns every other
     * value unchanged. Ints are widened to long, doubles are narrowed to float.
     */
    public static Object coerceToDeclaredType(Object declaredDefault, Object parsedValue) {
        if (!isUnrepresentableMismatch(declaredDefault, parsedValue)) {
            return parsedValue;
        }
        if (declaredDefault instanceof Long) {
            // Widening int to long is exact: 7 becomes 7L.
            return ((Integer) parsedValue).longValue();
        }
        // Only a Float default reaches here. Narrowing rounds to the nearest float, so 0.1 is not
        // kept exactly, and doubles beyond float range become infinity.
        return ((Double) parsedValue).floatValue();
    }
}
