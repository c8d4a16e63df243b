// Stand-in for Minecraft 1.21.1: an NBT long array.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Plain Tag here; the real class is a CollectionTag list of LongTag elements.
 */
public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsLongArray() {
        return data;
    }

    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    public Tag copy() {
        return new LongArrayTag(data.clone());
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long l : data) {
            out.writeLong(l);
        }
    }

    public boolean equals(Object o) {
        return o instanceof LongArrayTag other && Arrays.equals(data, other.data);
    }

    public int hashCode() {
        return Arrays.hashCode(data);
    }

    public String toString() {
        return Arrays.stream(data).mapToObj(l -> l + "L").collect(Collectors.joining(",", "[L;", "]"));
    }
}
