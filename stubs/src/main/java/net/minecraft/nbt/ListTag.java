// Stand-in for Minecraft 1.21.1: an NBT list, all elements of one tag type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public byte getId() {
        return TAG_LIST;
    }

    /** The elements' tag id, or 0 when empty. */
    public byte getElementType() {
        return list.isEmpty() ? TAG_END : list.get(0).getId();
    }

    public Tag get(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    public void add(int index, Tag tag) {
        if (!list.isEmpty() && tag.getId() != getElementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of type " + getElementType());
        }
        list.add(index, tag);
    }

    /** "" when out of range or not a string. */
    public String getString(int index) {
        return index >= 0 && index < size() && list.get(index) instanceof StringTag s ? s.getAsString() : "";
    }

    /** An empty compound when out of range or not a compound. */
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag copy() {
        ListTag copy = new ListTag();
        list.forEach(tag -> copy.list.add(tag.copy()));
        return copy;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(out);
        }
    }

    public String toString() {
        return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
