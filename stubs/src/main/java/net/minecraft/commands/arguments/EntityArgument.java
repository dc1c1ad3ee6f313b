// Stand-in for Minecraft's EntityArgument (host, not rebuilt): a command argument naming one entity (or several).
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY = EntitySelector.ERROR_NOT_SINGLE_ENTITY;
    public static final SimpleCommandExceptionType ERROR_UNKNOWN_SELECTOR = new SimpleCommandExceptionType(Component.translatable("argument.entity.selector.unknown"));
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME = new SimpleCommandExceptionType(Component.translatable("argument.entity.invalid"));
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument entity() {
        return new EntityArgument(true);
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSingleEntity(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char type = reader.canRead() ? reader.read() : ' ';
            EntitySelector.Kind kind = switch (type) {
                case 's' -> EntitySelector.Kind.SELF;
                case 'p' -> EntitySelector.Kind.NEAREST_PLAYER;
                case 'r' -> EntitySelector.Kind.RANDOM_PLAYER;
                case 'a' -> EntitySelector.Kind.ALL_PLAYERS;
                case 'e' -> EntitySelector.Kind.ALL_ENTITIES;
                default -> {
                    reader.setCursor(start);
                    throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader);
                }
            };
            List<String> tags = new ArrayList<>();
            int limit = kind == EntitySelector.Kind.SELF || kind == EntitySelector.Kind.NEAREST_PLAYER || kind == EntitySelector.Kind.RANDOM_PLAYER ? 1 : Integer.MAX_VALUE;
            String sort = null;
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                while (reader.canRead() && reader.peek() != ']') {
                    reader.skipWhitespace();
                    String key = reader.readUnquotedString();
                    reader.skipWhitespace();
                    reader.expect('=');
                    reader.skipWhitespace();
                    switch (key) {
                        // A negated tag such as tag=!x is not read: the empty word before '!'
                        // leads to a key-less entry whose expect('=') fails, while Minecraft's
                        // selector accepts negation.
                        case "tag" -> tags.add(reader.readUnquotedString());
                        // Any integer is kept, zero and negatives included; Minecraft rejects a
                        // limit below 1 while parsing.
                        case "limit" -> limit = reader.readInt();
                        // Any word is kept; Minecraft accepts only nearest, furthest, random and
                        // arbitrary.
                        case "sort" -> sort = reader.readUnquotedString();
                        // Other Minecraft options, such as distance or type, end here with the
                        // unknown-selector error.
                        default -> {
                            reader.setCursor(start);
                            throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader);
                        }
                    }
                    reader.skipWhitespace();
                    if (reader.canRead() && reader.peek() == ',') {
                        reader.skip();
                    }
                }
                reader.expect(']');
            }
            selector = new EntitySelector(kind, null, tags, limit, sort);
        } else {
            String text = readNameOrUuid(reader);
            if (text.isEmpty()) {
                throw ERROR_INVALID_NAME.createWithContext(reader);
            }
            boolean uuid = text.length() > 16;
            if (uuid) {
                try {
                    java.util.UUID.fromString(text);
                } catch (IllegalArgumentException exception) {
                    reader.setCursor(start);
                    throw ERROR_INVALID_NAME.createWithContext(reader);
                }
            }
            selector = new EntitySelector(uuid ? EntitySelector.Kind.UUID : EntitySelector.Kind.NAME, text, List.of(), 1, null);
        }
        if (single && selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw ERROR_NOT_SINGLE_ENTITY.createWithContext(reader);
        }
        return selector;
    }

    private static String readNameOrUuid(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }
}
