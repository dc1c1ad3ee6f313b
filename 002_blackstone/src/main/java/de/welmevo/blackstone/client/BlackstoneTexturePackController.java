/*
 * Switches the bundled client texture pack on at login when the loaded level is the Blackstone
 * dimension, and off at logout. Both events go through setActive, which queues applySelection on
 * the client's main thread. applySelection compares the desired state with the pack repository's
 * current selection and only changes it, and reloads resources, when the two differ. The pack is
 * found by the id that the pack registration class assigns.
 */
package de.welmevo.blackstone.client;

import de.welmevo.blackstone.BlackstoneWorld;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.PackRepository;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(modid = BlackstoneWorld.MOD_ID, value = Dist.CLIENT)
public final class BlackstoneTexturePackController {
    private BlackstoneTexturePackController() {
    }

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        setActive(BlackstoneClientEffects.isBlackstone(Minecraft.getInstance().level));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        setActive(false);
    }

    private static void setActive(boolean active) {
        Minecraft minecraft = Minecraft.getInstance();
        // Minecraft.execute runs the change on the client's main thread, where the pack repository
        // and resource reloads are handled.
        minecraft.execute(() -> applySelection(minecraft, active));
    }

    // Selects or deselects the embedded pack and reloads resources only when the selection changes.
    private static void applySelection(Minecraft minecraft, boolean active) {
        PackRepository repository = minecraft.getResourcePackRepository();
        boolean selected = repository.getSelectedPacks().stream()
            .anyMatch(pack -> BlackstoneTexturePackRegistration.PACK_ID.equals(pack.getId()));
        // This skips an expensive reload, for example when logging out with the pack already off.
        if (selected == active) {
            return;
        }
        // If the pack was never registered, the error is logged and the selection is left
        // unchanged.
        if (!repository.isAvailable(BlackstoneTexturePackRegistration.PACK_ID)) {
            BlackstoneWorld.LOGGER.error("Embedded Blackstone texture pack is unavailable");
            return;
        }
        boolean changed = active
            ? repository.addPack(BlackstoneTexturePackRegistration.PACK_ID)
            : repository.removePack(BlackstoneTexturePackRegistration.PACK_ID);
        // If addPack or removePack reports no change, the error is logged and no reload happens.
        if (!changed) {
            BlackstoneWorld.LOGGER.error("Could not {} embedded Blackstone texture pack", active ? "activate" : "deactivate");
            return;
        }
        BlackstoneWorld.LOGGER.info("{} embedded Blackstone texture pack", active ? "Activating" : "Deactivating");
        // The reload is asynchronous, so a failure is only logged and swallowed by returning null.
        minecraft.reloadResourcePacks().exceptionally(error -> {
            BlackstoneWorld.LOGGER.error("Blackstone texture reload failed", error);
            return null;
        });
    }
}
