// Stand-in for Minecraft's ServerConfigurationPacketListenerImpl (host, not rebuilt): the server's end of one connection
// in the configuration phase. It runs its tasks one after the other and, when none is left, sends the finish packet;
// what it sends reaches the attached client end's handlers.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundUpdateTagsPacket;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ClientboundRegistryDataPacket;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.jetbrains.annotations.Nullable;

public class ServerConfigurationPacketListenerImpl implements ICommonPacketListener {
    private final ConnectionType connectionType;
    private final List<ConfigurationTask> tasks;
    private final Queue<ConfigurationTask> configurationTasks = new ConcurrentLinkedQueue<>();
    @Nullable
    private ConfigurationTask currentTask;
    private final List<Packet<?>> sentPackets = new CopyOnWriteArrayList<>();
    private ClientConfigurationPacketListenerImpl client;

    /** The tasks are the ones this connection runs, in order (the host's and the mods' configuration tasks). */
    public ServerConfigurationPacketListenerImpl(ConnectionType connectionType, List<ConfigurationTask> tasks) {
        this.connectionType = connectionType;
        this.tasks = new ArrayList<>(tasks);
    }

    /** Joins the local client's end to this one (single-player). */
    public void attachClient(ClientConfigurationPacketListenerImpl client) {
        this.client = client;
    }

    @Override
    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void startConfiguration() {
        configurationTasks.addAll(tasks);
        startNextTask();
    }

    private void startNextTask() {
        if (currentTask != null) {
            throw new IllegalStateException("Task " + currentTask.type().id() + " has not finished yet");
        }
        ConfigurationTask task = configurationTasks.poll();
        if (task == null) {
            send(ClientboundFinishConfigurationPacket.INSTANCE);
            return;
        }
        currentTask = task;
        task.start(this::send);
    }

    public void finishCurrentTask(ConfigurationTask.Type type) {
        ConfigurationTask.Type current = currentTask == null ? null : currentTask.type();
        if (!type.equals(current)) {
            throw new IllegalStateException("Unexpected request for task finish, current task: " + current + ", requested: " + type);
        }
        currentTask = null;
        startNextTask();
    }

    /** Sends a packet to the client; registry data, tags and the finish packet reach the attached client end's handlers. */
    public void send(Packet<?> packet) {
        sentPackets.add(packet);
        if (client == null) {
            return;
        }
        if (packet instanceof ClientboundRegistryDataPacket data) {
            client.handleRegistryData(data);
        } else if (packet instanceof ClientboundUpdateTagsPacket tags) {
            client.handleUpdateTags(tags);
        } else if (packet instanceof ClientboundFinishConfigurationPacket finish) {
            client.handleConfigurationFinished(finish);
        }
    }
}
