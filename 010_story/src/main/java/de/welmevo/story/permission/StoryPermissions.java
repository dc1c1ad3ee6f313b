/*
 * Declares the story admin permission node and answers admin checks for command sources and
 * players. The node's default grants it to players with permission level 2 or higher. register
 * adds the node to the gather event so PermissionAPI can resolve it.
 */
package de.welmevo.story.permission;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

public final class StoryPermissions {
    public static final PermissionNode<Boolean> ADMIN = new PermissionNode<>(
            "welmevo_story",
            "admin",
            PermissionTypes.BOOLEAN,
            (player, uuid, contexts) -> player != null && player.hasPermissions(2)
    );

    private StoryPermissions() {
    }

    public static void register(PermissionGatherEvent.Nodes event) {
        event.addNodes(ADMIN);
    }

    /**
     * A source with no entity, such as the server console, counts as admin; a non-player entity
     * never does.
     */
    public static boolean isAdmin(CommandSourceStack source) {
        if (source.getEntity() == null) {
            return true;
        }
        return source.getEntity() instanceof ServerPlayer player && isAdmin(player);
    }

    /**
     * Server players go through PermissionAPI, so a permission handler can override the level-2
     * default. Other players are checked against level 2 directly.
     */
    public static boolean isAdmin(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return PermissionAPI.getPermission(serverPlayer, ADMIN);
        }
        return player.hasPermissions(2);
    }
}
