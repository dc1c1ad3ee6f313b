// Stand-in for Minecraft's EntitySelector (host, not rebuilt): which entities a command argument names. The stand-in
// reads @s, @p, @r, @a and @e (with the options tag, limit and sort), a player's name, or an entity's UUID.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND = new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.entity"));
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY = new SimpleCommandExceptionType(Component.translatable("argument.entity.toomany"));

    /** What the selector starts from. */
    public enum Kind {
        SELF,
        NEAREST_PLAYER,
        RANDOM_PLAYER,
        ALL_PLAYERS,
        ALL_ENTITIES,
        NAME,
        UUID
    }

    private final Kind kind;
    private final String value;
    private final List<String> tags;
    private final int limit;
    private final String sort;

    public EntitySelector(Kind kind, String value, List<String> tags, int limit, String sort) {
        this.kind = kind;
        this.value = value;
        this.tags = List.copyOf(tags);
        this.limit = limit;
        this.sort = sort;
    }

    public int getMaxResults() {
        return limit;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> entities = findEntities(source);
        if (entities.isEmpty()) {
            throw NO_ENTITIES_FOUND.create();
        }
        if (entities.size() > 1) {
            throw ERROR_NOT_SINGLE_ENTITY.create();
        }
        return entities.get(0);
    }

    /**
     * No permission check is made here; Minecraft's findEntities throws when a source below
     * permission level 2 uses an @ selector.
     */
    public List<? extends Entity> findEntities(CommandSourceStack source) {
        List<Entity> found = new ArrayList<>();
        switch (kind) {
            case SELF -> {
                if (source.getEntity() != null) {
                    found.add(source.getEntity());
                }
            }
            case NAME -> {
                ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(value);
                if (player != null) {
                    found.add(player);
                }
            }
            case UUID -> {
                UUID uuid = java.util.UUID.fromString(value);
                for (ServerLevel level : source.getServer().getAllLevels()) {
                    Entity entity = level.getEntity(uuid);
                    if (entity != null) {
                        found.add(entity);
                    }
                }
            }
            case NEAREST_PLAYER, RANDOM_PLAYER, ALL_PLAYERS -> found.addAll(source.getServer().getPlayerList().getPlayers());
            case ALL_ENTITIES -> {
                for (ServerLevel level : source.getServer().getAllLevels()) {
                    level.getAllEntities().forEach(found::add);
                }
            }
        }
        found.removeIf(entity -> !entity.isAlive() || !entity.getTags().containsAll(tags));
        if (kind == Kind.NEAREST_PLAYER || kind == Kind.RANDOM_PLAYER || sort != null) {
            found.removeIf(entity -> entity.level() != source.getLevel() && kind != Kind.ALL_ENTITIES);
            Comparator<Entity> byDistance = Comparator.comparingDouble(entity -> entity.distanceToSqr(source.getPosition()));
            if (kind == Kind.RANDOM_PLAYER || "random".equals(sort)) {
                java.util.Collections.shuffle(found);
            } else if ("furthest".equals(sort)) {
                found.sort(byDistance.reversed());
            } else if (kind == Kind.NEAREST_PLAYER || "nearest".equals(sort)) {
                found.sort(byDistance);
            }
        }
        return found.size() > limit ? found.subList(0, limit) : found;
    }
}
