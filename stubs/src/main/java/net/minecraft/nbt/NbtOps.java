// Stand-in for Minecraft 1.21.1: DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    public Tag empty() {
        return EndTag.INSTANCE;
    }

    public Tag createNumeric(Number value) {
        return DoubleTag.valueOf(value.doubleValue());
    }

    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    /**
     * Byte, int or long elements stay a ListTag here, where the real ops build a byte, int or long
     * array tag.
     */
    public Tag createList(Stream<Tag> input) {
        ListTag list = new ListTag();
        input.forEach(list::add);
        return list;
    }

    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(p -> tag.put(p.getFirst().getAsString(), p.getSecond()));
        return tag;
    }

    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            return DataResult.success(list.stream());
        } else if (input instanceof ByteArrayTag array) {
            byte[] bytes = array.getAsByteArray();
            return DataResult.success(IntStream.range(0, bytes.length).mapToObj(i -> ByteTag.valueOf(bytes[i])));
        } else if (input instanceof IntArrayTag array) {
            return DataResult.success(IntStream.of(array.getAsIntArray()).mapToObj(IntTag::valueOf));
        } else if (input instanceof LongArrayTag array) {
            return DataResult.success(LongStream.of(array.getAsLongArray()).mapToObj(LongTag::valueOf));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        return input instanceof CompoundTag tag
            ? DataResult.success(tag.getAllKeys().stream().map(k -> Pair.of(StringTag.valueOf(k), tag.get(k))))
            : DataResult.error(() -> "Not a map: " + input);
    }

    /** Into NbtOps, or ops delegating to it, this is a deep copy, so every tag type is kept exactly. */
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps.empty() == EndTag.INSTANCE) {
            return (U) input.copy();
        }
        return switch (input.getId()) {
            case Tag.TAG_END -> outOps.empty();
            case Tag.TAG_BYTE -> outOps.createByte(((NumericTag) input).getAsByte());
            case Tag.TAG_INT -> outOps.createInt(((NumericTag) input).getAsInt());
            case Tag.TAG_LONG -> outOps.createLong(((NumericTag) input).getAsLong());
            // The real convertTo sends these through createShort, createFloat and createDouble,
            // and the three array types through createByteList, createIntList and createLongList,
            // none of which is overridden here.
            case Tag.TAG_SHORT, Tag.TAG_FLOAT, Tag.TAG_DOUBLE -> outOps.createNumeric(((NumericTag) input).getAsNumber());
            case Tag.TAG_STRING -> outOps.createString(input.getAsString());
            case Tag.TAG_COMPOUND -> outOps.createMap(getMapValues(input).getOrThrow()
                .map(p -> Pair.of(outOps.createString(p.getFirst().getAsString()), convertTo(outOps, p.getSecond()))));
            default -> outOps.createList(getStream(input).getOrThrow().map(t -> convertTo(outOps, t)));
        };
    }
}
