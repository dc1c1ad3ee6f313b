/*
 * Patches Minecraft so that each call to getChatStatus first compares a runtime chat visibility of
 * HIDDEN with options.txt in the game directory. If that file holds the exact trimmed line
 * chatVisibility:0, the runtime option is set to FULL and broadcast before the original method
 * computes its status. Otherwise nothing changes.
 */
package de.welmevo.proxybridge.mixin;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.ChatVisiblity;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class ChatVisibilityStateMixin {

    private static final Logger WELMEVO_PROXY_BRIDGE$LOGGER = LogUtils.getLogger();

    @Inject(method = "getChatStatus", at = @At("HEAD"))
    private void welmevo$restorePersistedChatVisibility(CallbackInfoReturnable<Minecraft.ChatStatus> callback) {
        Minecraft minecraft = (Minecraft) (Object) this;

        // The file is read only while the runtime value is HIDDEN; if the file does not match, it
        // is read again on every later call while chat stays hidden.
        if (minecraft.options.chatVisibility().get() != ChatVisiblity.HIDDEN) {
            return;
        }

        Path optionsFile = minecraft.gameDirectory.toPath().resolve("options.txt");
        if (!welmevo$isPersistedChatVisible(optionsFile)) {
            return;
        }

        minecraft.options.chatVisibility().set(ChatVisiblity.FULL);
        // Sends the changed options to the server, so the server also sees the visible setting and
        // not only the local client.
        minecraft.options.broadcastOptions();
        WELMEVO_PROXY_BRIDGE$LOGGER.warn(
                "Reparierter Chatstatus nach Proxy-Serverwechsel: Laufzeit=HIDDEN, options.txt=FULL.");
    }

    /**
     * Lines are trimmed before the exact comparison, so surrounding whitespace is ignored but any
     * other spelling does not match. A missing or unreadable file is logged and treated as not
     * visible, which leaves the runtime value unchanged.
     */
    private static boolean welmevo$isPersistedChatVisible(Path optionsFile) {
        try {
            return Files.readAllLines(optionsFile).stream()
                    .map(String::trim)
                    .anyMatch("chatVisibility:0"::equals);
        } catch (IOException exception) {
            WELMEVO_PROXY_BRIDGE$LOGGER.warn(
                    "Chatstatus konnte nicht mit options.txt abgeglichen werden: {}",
                    exception.getMessage());
            return false;
        }
    }
}
