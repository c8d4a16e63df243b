// Stand-in for Minecraft 1.21.1: base of the immutable NBT number tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Only byte, int and long getters here; the real class also has getAsShort, getAsFloat and
 * getAsDouble.
 */
public abstract class NumericTag implements Tag {
    private static final String[] SUFFIX = {"", "b", "s", "", "L", "f", "d"};
    private final Number value;

    NumericTag(Number value) {
        this.value = value;
    }

    public Number getAsNumber() {
        return value;
    }

    public byte getAsByte() {
        return value.byteValue();
    }

    public int getAsInt() {
        return value.intValue();
    }

    public long getAsLong() {
        return value.longValue();
    }

    public Tag copy() {
        return this;
    }

    public void write(DataOutput out) throws IOException {
        switch (getId()) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_SHORT -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && value.equals(((NumericTag) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value + SUFFIX[getId()];
    }
}
