// Stand-in for Minecraft 1.21.1: an NBT long.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long value) {
        super(value);
    }

    /**
     * Always new; the real valueOf shares cached instances for small values.
     */
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    public byte getId() {
        return TAG_LONG;
    }
}
