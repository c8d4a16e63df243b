// Stand-in for Minecraft 1.21.1: an NBT string, written as modified UTF-8.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    public byte getId() {
        return TAG_STRING;
    }

    public Tag copy() {
        return this;
    }

    public void write(DataOutput out) throws IOException {
        out.writeUTF(data);
    }

    public String getAsString() {
        return data;
    }

    public boolean equals(Object o) {
        return o instanceof StringTag other && data.equals(other.data);
    }

    public int hashCode() {
        return data.hashCode();
    }

    public String toString() {
        return quoteAndEscape(data);
    }

    /**
     * Always double-quotes; the real one single-quotes text whose first quote mark is a double
     * quote.
     */
    public static String quoteAndEscape(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
