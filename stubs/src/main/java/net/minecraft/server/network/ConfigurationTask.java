// Stand-in for Minecraft's ConfigurationTask (host, not rebuilt): one step of the configuration phase; it sends its
// packets when started and is finished by the listener once the client has answered.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;

public interface ConfigurationTask {
    void start(Consumer<Packet<?>> sender);

    Type type();

    record Type(String id) {
    }
}
