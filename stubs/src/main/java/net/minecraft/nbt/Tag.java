// Stand-in for Minecraft's Tag (host, not rebuilt): an NBT value with its type id; written as binary NBT, printed as SNBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_SHORT = 2;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_BYTE_ARRAY = 7;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_LONG_ARRAY = 12;
    int TAG_ANY_NUMERIC = 99;

    /** Writes the payload only (no type byte, no name). */
    void write(DataOutput output) throws IOException;

    byte getId();

    Tag copy();

    /** The length of the binary payload in bytes. */
    default int sizeInBytes() {
        DataOutputStream counter = new DataOutputStream(OutputStream.nullOutputStream());
        try {
            write(counter);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return counter.size();
    }

    /** The plain text of the value: a string's own text, otherwise its SNBT. */
    default String getAsString() {
        return toString();
    }
}
