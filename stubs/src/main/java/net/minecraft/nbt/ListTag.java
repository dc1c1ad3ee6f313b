// Stand-in for Minecraft's ListTag (host, not rebuilt): an NBT list whose elements all have one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    public ListTag() {
        this(new ArrayList<>(), (byte) TAG_END);
    }

    /** The element type id; TAG_END while the list is empty. */
    public int getElementType() {
        return type;
    }

    private void checkType(Tag tag) {
        if (tag.getId() == TAG_END) {
            throw new UnsupportedOperationException("Cannot add an end tag to a list");
        }
        if (type == TAG_END) {
            type = tag.getId();
        } else if (type != tag.getId()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        Tag old = list.get(index);
        // Resetting the type when the list holds one element lets that element be replaced by a
        // tag of another type, unlike Minecraft's ListTag, which keeps the type and throws for a
        // different one.
        if (list.size() == 1) {
            type = TAG_END;
        }
        try {
            checkType(tag);
        } catch (UnsupportedOperationException exception) {
            type = old.getId();
            throw exception;
        }
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) {
            type = TAG_END;
        }
        return old;
    }

    @Override
    public void clear() {
        list.clear();
        type = TAG_END;
    }

    @Override
    public int size() {
        return list.size();
    }

    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound) {
            return compound;
        }
        return new CompoundTag();
    }

    public String getString(int index) {
        if (index >= 0 && index < list.size()) {
            return list.get(index).getAsString();
        }
        return "";
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? TAG_END : type);
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag tag : list) {
            copy.add(tag.copy());
        }
        return new ListTag(copy, type);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ListTag tag && list.equals(tag.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            builder.append(i == 0 ? "" : ",").append(list.get(i));
        }
        return builder.append(']').toString();
    }
}
