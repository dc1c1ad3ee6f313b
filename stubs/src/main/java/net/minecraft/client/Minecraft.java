// Stand-in for Minecraft's client (host, not rebuilt): the local player, its level and connection, and the client tick.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.ChatVisiblity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public final File gameDirectory;
    public final Options options;
    private ClientPacketListener connection;
    private final SoundManager soundManager = new SoundManager();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.options = new Options(this, gameDirectory);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Joins the client to a world (the host calls it when the local player logs in, with nulls when it leaves). */
    public void join(ClientPacketListener connection, ClientLevel level, LocalPlayer player) {
        this.connection = connection;
        this.level = level;
        this.player = player;
    }

    /** Whether the player may chat, from the chat visibility option. */
    public ChatStatus getChatStatus() {
        return options.chatVisibility().get() == ChatVisiblity.HIDDEN ? ChatStatus.DISABLED_BY_OPTIONS : ChatStatus.ENABLED;
    }

    public enum ChatStatus {
        ENABLED,
        DISABLED_BY_OPTIONS
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** One client tick: the pre event, the local player's position from its server side, the post event. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) {
            player.syncFromServer();
            player.tickCount++;
        }
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
