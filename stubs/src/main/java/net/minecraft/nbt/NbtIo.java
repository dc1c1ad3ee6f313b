// Stand-in for Minecraft's NbtIo (host, not rebuilt): reads and writes binary NBT, plain or gzip-compressed, to files and streams.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream input = Files.newInputStream(path)) {
            return readCompressed(input, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream input, NbtAccounter accounter) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(input)));
        return read(data, accounter);
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream output = Files.newOutputStream(path)) {
            writeCompressed(tag, output);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream output) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(output);
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(gzip));
        write(tag, data);
        data.flush();
        // This stub only finishes the gzip stream and leaves the given stream open, whereas
        // Minecraft's writeCompressed closes the stream it was given when it is done.
        gzip.finish();
    }

    /** Reads a root compound: type byte, (empty) name, payload. */
    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        byte type = input.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        input.readUTF();
        return (CompoundTag) readPayload(type, input, accounter);
    }

    /** Writes a root compound: type byte, empty name, payload. */
    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        output.writeUTF("");
        tag.write(output);
    }

    /** Writes any tag without a name: type byte, then payload (nothing more for an end tag). */
    public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            tag.write(output);
        }
    }

    private static Tag readPayload(byte type, DataInput input, NbtAccounter accounter) throws IOException {
        // This stub charges the accounter only the raw payload sizes shown and tracks no nesting
        // depth, whereas Minecraft charges larger per-tag sizes and limits how deep tags may nest,
        // so the same input uses far less of the budget here.
        switch (type) {
            case Tag.TAG_END:
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                accounter.accountBytes(1);
                return ByteTag.valueOf(input.readByte());
            case Tag.TAG_SHORT:
                accounter.accountBytes(2);
                return ShortTag.valueOf(input.readShort());
            case Tag.TAG_INT:
                accounter.accountBytes(4);
                return IntTag.valueOf(input.readInt());
            case Tag.TAG_LONG:
                accounter.accountBytes(8);
                return LongTag.valueOf(input.readLong());
            case Tag.TAG_FLOAT:
                accounter.accountBytes(4);
                return FloatTag.valueOf(input.readFloat());
            case Tag.TAG_DOUBLE:
                accounter.accountBytes(8);
                return DoubleTag.valueOf(input.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                int length = input.readInt();
                accounter.accountBytes(4L + length);
                byte[] data = new byte[length];
                input.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_STRING: {
                String text = input.readUTF();
                accounter.accountBytes(2L + text.length() * 2L);
                return StringTag.valueOf(text);
            }
            case Tag.TAG_LIST: {
                byte elementType = input.readByte();
                int length = input.readInt();
                accounter.accountBytes(5L + 4L * length);
                List<Tag> list = new ArrayList<>(Math.min(length, 1024));
                for (int i = 0; i < length; i++) {
                    list.add(readPayload(elementType, input, accounter));
                }
                return new ListTag(list, length == 0 ? (byte) Tag.TAG_END : elementType);
            }
            case Tag.TAG_COMPOUND: {
                Map<String, Tag> tags = new LinkedHashMap<>();
                byte entryType;
                while ((entryType = input.readByte()) != Tag.TAG_END) {
                    String key = input.readUTF();
                    accounter.accountBytes(1L + 2L * key.length());
                    tags.put(key, readPayload(entryType, input, accounter));
                }
                return new CompoundTag(tags);
            }
            case Tag.TAG_INT_ARRAY: {
                int length = input.readInt();
                accounter.accountBytes(4L + 4L * length);
                int[] data = new int[length];
                for (int i = 0; i < length; i++) {
                    data[i] = input.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                int length = input.readInt();
                accounter.accountBytes(4L + 8L * length);
                long[] data = new long[length];
                for (int i = 0; i < length; i++) {
                    data[i] = input.readLong();
                }
                return new LongArrayTag(data);
            }
            default:
                throw new IOException("Invalid tag id: " + type);
        }
    }
}
