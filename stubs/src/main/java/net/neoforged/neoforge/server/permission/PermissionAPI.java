// Stand-in for NeoForge's PermissionAPI (host, not rebuilt): the default handler. It answers with a node's own resolver,
// for nodes that were registered through PermissionGatherEvent.Nodes; an unregistered node is an error.
package net.neoforged.neoforge.server.permission;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public final class PermissionAPI {
    private static final Set<PermissionNode<?>> REGISTERED = ConcurrentHashMap.newKeySet();

    private PermissionAPI() {
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (!REGISTERED.contains(node)) {
            throw new IllegalStateException("Attempted to query PermissionNode '" + node.getNodeName() + "' which was not registered");
        }
        return node.getDefaultResolver().resolve(player, player.getUUID(), context);
    }

    public static Collection<PermissionNode<?>> getRegisteredNodes() {
        return Set.copyOf(REGISTERED);
    }

    /** What the host does when the server starts: gathers the nodes of every mod. */
    public static void initializePermissionAPI() {
        PermissionGatherEvent.Nodes event = NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes());
        REGISTERED.clear();
        REGISTERED.addAll(event.getNodes());
    }
}
