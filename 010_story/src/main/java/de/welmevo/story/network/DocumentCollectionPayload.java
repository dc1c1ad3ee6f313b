/*
 * Network message registered under welmevo_story:document_collection, carrying a list of document
 * ids.
 */
package de.welmevo.story.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Opens the client document collection with the given document ids. */
public record DocumentCollectionPayload(List<String> documentIds)
        implements CustomPacketPayload {
    public static final Type<DocumentCollectionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welmevo_story",
                    "document_collection"));
    /**
     * Writes a list of UTF-8 strings; list(64) caps it at 64 entries, and a longer list fails
     * rather than being truncated.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DocumentCollectionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(64)),
                    DocumentCollectionPayload::documentIds,
                    DocumentCollectionPayload::new);

    /**
     * Copies into an immutable list, so later changes to the caller's list don't reach the
     * payload; a null list or a null id makes List.copyOf throw.
     */
    public DocumentCollectionPayload {
        documentIds = List.copyOf(documentIds);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
