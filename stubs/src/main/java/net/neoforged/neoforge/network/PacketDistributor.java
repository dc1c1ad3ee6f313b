// Stand-in for NeoForge's PacketDistributor (host, not rebuilt): sends payloads over the stand-in's connections.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.connection.send(payload);
        // Here each extra payload is sent on its own; NeoForge bundles them with the first into
        // one packet.
        for (CustomPacketPayload more : payloads) {
            player.connection.send(more);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(payload));
        for (CustomPacketPayload more : payloads) {
            Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(more));
        }
    }
}
