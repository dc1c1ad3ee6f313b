// Stand-in for Minecraft's TagParser (host, not rebuilt): reads SNBT text (as the tags print it) back into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final SimpleCommandExceptionType ERROR_TRAILING_DATA = new SimpleCommandExceptionType(new LiteralMessage("Unexpected trailing data"));
    private static final SimpleCommandExceptionType ERROR_EXPECTED_KEY = new SimpleCommandExceptionType(new LiteralMessage("Expected key"));
    private static final SimpleCommandExceptionType ERROR_EXPECTED_VALUE = new SimpleCommandExceptionType(new LiteralMessage("Expected value"));
    private static final DynamicCommandExceptionType ERROR_MIXED_LIST = new DynamicCommandExceptionType(type -> new LiteralMessage("Can't insert " + type + " into a list of another type"));
    private static final DynamicCommandExceptionType ERROR_INVALID_ARRAY = new DynamicCommandExceptionType(type -> new LiteralMessage("Invalid array type '" + type + "'"));
    private static final String NUMBER = "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:[eE][-+]?[0-9]+)?";
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:[eE][-+]?[0-9]+)?");
    private static final Pattern DOUBLE = Pattern.compile(NUMBER + "[dD]");
    private static final Pattern FLOAT = Pattern.compile(NUMBER + "[fF]");
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[bB]");
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[sS]");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[lL]");
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    /** Parses a whole SNBT compound such as {a:1,b:"x",c:[1L,2L]}. */
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        return new TagParser(new StringReader(text)).readSingleStruct();
    }

    CompoundTag readSingleStruct() throws CommandSyntaxException {
        CompoundTag tag = readStruct();
        reader.skipWhitespace();
        if (reader.canRead()) {
            throw ERROR_TRAILING_DATA.createWithContext(reader);
        }
        return tag;
    }

    public Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        }
        char next = reader.peek();
        if (next == '{') {
            return readStruct();
        }
        if (next == '[') {
            return readListOrArray();
        }
        if (StringReader.isQuotedStringStart(next)) {
            return StringTag.valueOf(reader.readQuotedString());
        }
        int start = reader.getCursor();
        String token = reader.readUnquotedString();
        if (token.isEmpty()) {
            reader.setCursor(start);
            throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        }
        return typed(token);
    }

    private static Tag typed(String token) {
        try {
            if (FLOAT.matcher(token).matches()) {
                return FloatTag.valueOf(Float.parseFloat(token.substring(0, token.length() - 1)));
            }
            if (BYTE.matcher(token).matches()) {
                return ByteTag.valueOf(Byte.parseByte(token.substring(0, token.length() - 1)));
            }
            if (LONG.matcher(token).matches()) {
                return LongTag.valueOf(Long.parseLong(token.substring(0, token.length() - 1)));
            }
            if (SHORT.matcher(token).matches()) {
                return ShortTag.valueOf(Short.parseShort(token.substring(0, token.length() - 1)));
            }
            if (INT.matcher(token).matches()) {
                return IntTag.valueOf(Integer.parseInt(token));
            }
            if (DOUBLE.matcher(token).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(token.substring(0, token.length() - 1)));
            }
            if (DOUBLE_NO_SUFFIX.matcher(token).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(token));
            }
        } catch (NumberFormatException ignored) {
            // out of range: kept as text below
        }
        if ("true".equalsIgnoreCase(token)) {
            return ByteTag.valueOf(true);
        }
        if ("false".equalsIgnoreCase(token)) {
            return ByteTag.valueOf(false);
        }
        return StringTag.valueOf(token);
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = reader.readString();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw ERROR_EXPECTED_KEY.createWithContext(reader);
            }
            reader.skipWhitespace();
            reader.expect(':');
            tag.put(key, readValue());
            if (!hasElementSeparator()) {
                break;
            }
        }
        reader.skipWhitespace();
        reader.expect('}');
        return tag;
    }

    private boolean hasElementSeparator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        if (reader.canRead(3) && !StringReader.isQuotedStringStart(reader.peek(1)) && reader.peek(2) == ';') {
            return readArray();
        }
        reader.expect('[');
        reader.skipWhitespace();
        ListTag list = new ListTag();
        while (reader.canRead() && reader.peek() != ']') {
            int start = reader.getCursor();
            Tag value = readValue();
            if (!list.isEmpty() && list.getElementType() != value.getId()) {
                reader.setCursor(start);
                // This stub reports the offending numeric tag id, where Minecraft names both the
                // list's type and the inserted type.
                throw ERROR_MIXED_LIST.createWithContext(reader, value.getId());
            }
            list.add(value);
            if (!hasElementSeparator()) {
                break;
            }
        }
        reader.skipWhitespace();
        reader.expect(']');
        return list;
    }

    private Tag readArray() throws CommandSyntaxException {
        reader.expect('[');
        int start = reader.getCursor();
        char kind = reader.read();
        reader.read();
        reader.skipWhitespace();
        int wanted = switch (kind) {
            case 'B' -> Tag.TAG_BYTE;
            case 'I' -> Tag.TAG_INT;
            case 'L' -> Tag.TAG_LONG;
            default -> {
                reader.setCursor(start);
                throw ERROR_INVALID_ARRAY.createWithContext(reader, String.valueOf(kind));
            }
        };
        List<Number> values = new ArrayList<>();
        while (reader.canRead() && reader.peek() != ']') {
            int at = reader.getCursor();
            Tag value = readValue();
            if (value.getId() != wanted) {
                reader.setCursor(at);
                // This stub reuses the mixed-list message for arrays, where Minecraft has its own
                // message for a mixed array.
                throw ERROR_MIXED_LIST.createWithContext(reader, value.getId());
            }
            values.add(((NumericTag) value).getAsNumber());
            if (!hasElementSeparator()) {
                break;
            }
        }
        reader.skipWhitespace();
        reader.expect(']');
        if (wanted == Tag.TAG_BYTE) {
            byte[] data = new byte[values.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = values.get(i).byteValue();
            }
            return new ByteArrayTag(data);
        }
        if (wanted == Tag.TAG_INT) {
            return new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
        }
        return new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
    }
}
