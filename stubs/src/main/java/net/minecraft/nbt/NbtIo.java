// Stand-in for Minecraft 1.21.1: gzip'd binary NBT files (root: id byte, empty UTF name, payload; big-endian).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    /** Bytes charged per tag by id, before any strings or elements it holds. */
    private static final int[] HEADER_BYTES = {0, 1, 2, 4, 8, 4, 8, 4, 2, 5, 1, 4, 4};

    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        if (readRoot(in, accounter) instanceof CompoundTag tag) {
            return tag;
        }
        throw new IOException("Root tag must be a named compound tag");
    }

    public static void parseCompressed(Path file, StreamTagVisitor visitor, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            visitor.visitRoot(readRoot(in, accounter));
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            data.writeByte(tag.getId());
            data.writeUTF("");
            tag.write(data);
        }
    }

    private static Tag readRoot(InputStream in, NbtAccounter accounter) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            byte id = data.readByte();
            if (id == Tag.TAG_END) {
                return EndTag.INSTANCE;
            }
            data.readUTF();
            return read(data, id, accounter);
        }
    }

    /** Reads one payload, charging its size (before any array is allocated) and its nesting to the accounter. */
    private static Tag read(DataInput in, byte id, NbtAccounter accounter) throws IOException {
        if (id < Tag.TAG_BYTE || id > Tag.TAG_LONG_ARRAY) {
            throw new IOException("Invalid NBT tag id " + id);
        }
        // These charges are wire sizes, smaller than the real reader's per-object memory
        // estimates, so one quota lets more data through here.
        accounter.accountBytes(HEADER_BYTES[id]);
        return switch (id) {
            case Tag.TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT -> ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT -> IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] data = new byte[length(in, accounter, 1)];
                in.readFully(data);
                yield new ByteArrayTag(data);
            }
            case Tag.TAG_STRING -> {
                String text = in.readUTF();
                accounter.accountBytes(2L * text.length());
                yield StringTag.valueOf(text);
            }
            case Tag.TAG_LIST -> {
                accounter.pushDepth();
                byte type = in.readByte();
                int size = length(in, accounter, 0);
                if (type == Tag.TAG_END && size > 0) {
                    throw new IOException("Missing type on ListTag");
                }
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(read(in, type, accounter));
                }
                accounter.popDepth();
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                accounter.pushDepth();
                CompoundTag tag = new CompoundTag();
                for (byte type; (type = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    accounter.accountBytes(3L + 2L * key.length());
                    tag.put(key, read(in, type, accounter));
                }
                accounter.popDepth();
                yield tag;
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] data = new int[length(in, accounter, 4)];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readInt();
                }
                yield new IntArrayTag(data);
            }
            default -> {
                long[] data = new long[length(in, accounter, 8)];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readLong();
                }
                yield new LongArrayTag(data);
            }
        };
    }

    private static int length(DataInput in, NbtAccounter accounter, int elementBytes) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("Negative NBT length " + length);
        }
        accounter.accountBytes((long) length * elementBytes);
        return length;
    }
}
