// Stand-in for NeoForge's PermissionGatherEvent (host, not rebuilt): the host posts Nodes on the game bus when the server
// starts; the nodes the mods add are the ones PermissionAPI answers for.
package net.neoforged.neoforge.server.permission.events;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public abstract class PermissionGatherEvent extends Event {
    public static class Nodes extends PermissionGatherEvent {
        private final Map<String, PermissionNode<?>> nodes = new LinkedHashMap<>();

        public void addNodes(PermissionNode<?>... added) {
            for (PermissionNode<?> node : added) {
                if (nodes.putIfAbsent(node.getNodeName(), node) != null) {
                    throw new IllegalArgumentException("Tried to register duplicate PermissionNode '" + node.getNodeName() + "'");
                }
            }
        }

        public Collection<PermissionNode<?>> getNodes() {
            return nodes.values();
        }
    }
}
