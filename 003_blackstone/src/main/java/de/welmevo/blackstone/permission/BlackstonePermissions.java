/*
 * Defines one boolean admin permission node and checks it for command sources. The node is added
 * during permission node gathering, and isAdmin then resolves it through the permission API, which
 * may apply the node's default resolver.
 */
package de.welmevo.blackstone.permission;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

public final class BlackstonePermissions {
	/**
	 * The default resolver grants access only to a non-null player with operator level 2 or
	 * higher.
	 */
	public static final PermissionNode<Boolean> ADMIN = new PermissionNode<>("blackstone_world", "admin", PermissionTypes.BOOLEAN, (player, uuid, contexts) -> player != null && player.hasPermissions(2));

	private BlackstonePermissions() {}

	/**
	 * Adds ADMIN during node gathering so the permission handler knows it before isAdmin queries
	 * it.
	 */
	public static void register(PermissionGatherEvent.Nodes event) {
		event.addNodes(ADMIN);
	}

	public static boolean isAdmin(CommandSourceStack source) {
		if (source.getEntity() == null) {
			return true; // Sources without an entity, such as the server console, are always allowed.
		}

		// Entities that are not server players, such as mobs running commands, are denied.
		return source.getEntity() instanceof ServerPlayer player && PermissionAPI.getPermission(player, ADMIN);
	}
}
