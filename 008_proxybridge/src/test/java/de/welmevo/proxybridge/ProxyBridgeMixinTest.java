/*
 * Checks how client networking and settings react to the kind of server connection, against a Host
 * started once with an options file written beforehand. Sending a mod payload is checked on a
 * connection of type OTHER and one of type NEOFORGE. Recipe book settings are read from buffers
 * built by a helper that writes one entry per recipe book type. Finally, the chat test puts chat
 * visibility to HIDDEN and expects it back at FULL.
 */
package de.welmevo.proxybridge;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.RecipeBookSettings;
import net.minecraft.world.inventory.RecipeBookType;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.minecraft.world.entity.player.ChatVisiblity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class ProxyBridgeMixinTest {
    @TempDir
    static Path directory;

    @BeforeAll
    static void start() throws IOException {
        // The options file has to exist before Host.start reads the client options; the chat test
        // depends on the value written here.
        Files.writeString(directory.resolve("options.txt"), "lang:de_de\nchatVisibility:0\n");
        Host.start(directory);
    }

    /**
     * A payload with no content and its own type id, which no server has agreed to receive.
     */
    private record ProbePayload() implements CustomPacketPayload {
        static final Type<ProbePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("welmevo_test", "probe"));

        @Override
        public Type<ProbePayload> type() {
            return TYPE;
        }
    }

    /**
     * For each of the first `types` recipe book types this writes open=true and filtering=false,
     * two booleans per type, so 4 types give 8 bytes. The connection type is kept in the buffer so
     * that read() can see which kind of server sent it.
     */
    private static RegistryFriendlyByteBuf recipeBook(ConnectionType connection, int types) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, connection);
        for (int i = 0; i < types; i++) {
            buffer.writeBoolean(true);
            buffer.writeBoolean(false);
        }
        return buffer;
    }

    @Test
    void unnegotiatedModPayloadIsNotSentToVanillaServer() {
        ServerPlayer player = Host.get().login("Pendler", false);
        ServerboundCustomPayloadPacket packet = new ServerboundCustomPayloadPacket(new ProbePayload());

        // Over an OTHER connection the send must finish quietly, while the same payload over a
        // NEOFORGE connection must raise IllegalStateException.
        assertDoesNotThrow(() -> new ClientPacketListener(new ServerGamePacketListenerImpl(player, ConnectionType.OTHER)).send(packet));
        assertThrows(IllegalStateException.class, () -> new ClientPacketListener(new ServerGamePacketListenerImpl(player, ConnectionType.NEOFORGE)).send(packet));
        // Logging out keeps the player from staying in the shared host.
        Host.get().logout(player);
    }

    @Test
    void recipeBookFromVanillaServerGetsDefaultsForModTypes() {
        int vanilla = RecipeBookType.getExtensionInfo().vanillaCount();
        RegistryFriendlyByteBuf fromVanilla = recipeBook(ConnectionType.OTHER, vanilla);
        RecipeBookSettings settings = RecipeBookSettings.read(fromVanilla);

        // No bytes left shows that read() took only the vanilla entries and did not try to read
        // the mod-added types.
        assertEquals(0, fromVanilla.readableBytes());
        assertTrue(settings.isOpen(RecipeBookType.CRAFTING));
        // MOD_ADDED has no entry in this buffer, so it keeps its default, closed.
        assertFalse(settings.isOpen(RecipeBookType.MOD_ADDED));
        // This buffer holds an entry for every type, so MOD_ADDED is read as open.
        RegistryFriendlyByteBuf fromNeoForge = recipeBook(ConnectionType.NEOFORGE, RecipeBookType.values().length);
        assertTrue(RecipeBookSettings.read(fromNeoForge).isOpen(RecipeBookType.MOD_ADDED));
    }

    @Test
    void hiddenChatIsRepairedFromOptionsFile() {
        Minecraft client = Minecraft.getInstance();
        // After HIDDEN is set, the client must report chat as ENABLED, hold FULL again and have
        // sent only FULL.
        client.options.chatVisibility().set(ChatVisiblity.HIDDEN);

        assertEquals(Minecraft.ChatStatus.ENABLED, client.getChatStatus());
        assertEquals(ChatVisiblity.FULL, client.options.chatVisibility().get());
        assertEquals(List.of(ChatVisiblity.FULL), client.options.sentChatVisibilities());
    }
}
