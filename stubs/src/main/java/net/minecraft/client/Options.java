// Stand-in for Minecraft's Options (host, not rebuilt): the client options, loaded from <gameDirectory>/options.txt
// ("key:value" lines; chatVisibility and soundCategory_<source> are known here). Sending the client information to the server is recorded.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.player.ChatVisiblity;

public class Options {
    private final OptionInstance<ChatVisiblity> chatVisibility = new OptionInstance<>("options.chat.visibility", ChatVisiblity.FULL);
    private final File optionsFile;
    private final List<ChatVisiblity> sentChatVisibilities = new CopyOnWriteArrayList<>();
    private final java.util.Map<net.minecraft.sounds.SoundSource, Float> soundSourceVolumes = new java.util.EnumMap<>(net.minecraft.sounds.SoundSource.class);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    public boolean hideGui;
    /** F5 (GLFW key 294). */
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", 294, "key.categories.misc");
    public final KeyMapping[] keyMappings = {keyTogglePerspective};

    public Options(Minecraft minecraft, File gameDirectory) {
        this.optionsFile = new File(gameDirectory, "options.txt");
        load();
    }

    public void load() {
        if (!optionsFile.isFile()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(optionsFile.toPath())) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.startsWith("soundCategory_")) {
                    try {
                        soundSourceVolumes.put(net.minecraft.sounds.SoundSource.valueOf(line.substring(14, colon).toUpperCase(java.util.Locale.ROOT)),
                            Float.parseFloat(line.substring(colon + 1).trim()));
                    } catch (IllegalArgumentException ignored) {
                        // an unknown source or a broken value keeps the current one
                    }
                }
                if (colon > 0 && line.substring(0, colon).equals("chatVisibility")) {
                    try {
                        chatVisibility.set(ChatVisiblity.byId(Integer.parseInt(line.substring(colon + 1).trim())));
                    } catch (NumberFormatException ignored) {
                        // a broken value keeps the current one
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    /** The volume of a sound source ("soundCategory_<source>:<0..1>" in options.txt, 1 when not set). */
    public float getSoundSourceVolume(net.minecraft.sounds.SoundSource source) {
        return soundSourceVolumes.getOrDefault(source, 1.0F);
    }

    public OptionInstance<ChatVisiblity> chatVisibility() {
        return chatVisibility;
    }

    /** Sends the client information (here: the chat visibility) to the server. */
    public void broadcastOptions() {
        sentChatVisibilities.add(chatVisibility.get());
    }

    /** The chat visibility of every sending of the client information, oldest first (the stand-in's record). */
    public List<ChatVisiblity> sentChatVisibilities() {
        return sentChatVisibilities;
    }
}
