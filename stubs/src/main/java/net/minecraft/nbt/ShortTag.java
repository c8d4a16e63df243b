// Stand-in for Minecraft 1.21.1: an NBT short.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    private ShortTag(short value) {
        super(value);
    }

    /**
     * Always makes a new tag, where Minecraft reuses cached tags for small values.
     */
    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    public byte getId() {
        return TAG_SHORT;
    }
}
