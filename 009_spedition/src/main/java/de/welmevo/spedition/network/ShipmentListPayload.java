/*
 * Server-to-client snapshot of a player's shipments, sent together with a status message, the
 * number of oboli the player can send, a flag for opening the menu, and a send target string. The
 * server builds it with of(), which flattens each Shipment into an Entry. The codec writes the
 * entry count, then the entries, then the trailing fields in a fixed order.
 */
package de.welmevo.spedition.network;

import de.welmevo.spedition.Shipment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ShipmentListPayload(List<Entry> shipments, String message, int sendableOboli, boolean openMenu, String sendTarget) implements CustomPacketPayload {
    public static final Type<ShipmentListPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("welmevo_spedition", "shipments"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShipmentListPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ShipmentListPayload decode(RegistryFriendlyByteBuf buffer) {
            // The count comes first so that decode knows how many entries to read. Fields are read
            // in exactly the order that encode writes them, and any mismatch would misalign every
            // later field.
            int size = buffer.readVarInt();
            List<Entry> entries = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // The 128-character limit matches the limit used by writeUtf in encode, so an item
                // key longer than that fails on either side.
                entries.add(new Entry(buffer.readUUID(), buffer.readUtf(128), buffer.readVarInt()));
            }
            return new ShipmentListPayload(List.copyOf(entries), buffer.readUtf(512), buffer.readVarInt(), buffer.readBoolean(),
                    buffer.readUtf(32));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, ShipmentListPayload value) {
            buffer.writeVarInt(value.shipments.size());
            for (Entry entry : value.shipments) {
                buffer.writeUUID(entry.id());
                buffer.writeUtf(entry.itemKey(), 128);
                buffer.writeVarInt(entry.amount());
            }
            buffer.writeUtf(value.message(), 512);
            buffer.writeVarInt(value.sendableOboli);
            buffer.writeBoolean(value.openMenu);
            buffer.writeUtf(value.sendTarget, 32);
        }
    };

    /**
     * Normalises the input before it is sent. A null message or target becomes an empty string, so
     * writeUtf never receives null, and a negative balance is clamped, so -5 goes out as 0.
     */
    public static ShipmentListPayload of(List<Shipment> shipments, String message, int sendableOboli, boolean openMenu,
            String sendTarget) {
        return new ShipmentListPayload(shipments.stream().map(shipment -> new Entry(shipment.id(), shipment.itemKey(), shipment.amount())).toList(),
                message == null ? "" : message, Math.max(0, sendableOboli), openMenu, sendTarget == null ? "" : sendTarget);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public record Entry(UUID id, String itemKey, int amount) {}
}
