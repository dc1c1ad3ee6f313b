/*
 * On a main-hand use press while the crosshair hits a ferryman within 7 blocks (squared distance
 * 49), this asks the server to open that ferryman's screen by entity id. It then cancels the
 * event, so the normal use action does not run.
 */
package de.welmevo.ferryman.client;

import de.welmevo.ferryman.entity.FerrymanEntity;
import de.welmevo.ferryman.network.RequestOpenFerrymanPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FerrymanInteraction {
	public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
		if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND) {
			return;
		}
		Minecraft minecraft = Minecraft.getInstance();
		if (!(minecraft.hitResult instanceof EntityHitResult hit) || !(hit.getEntity() instanceof FerrymanEntity ferryman)) {
			return;
		}
		if (minecraft.player == null || minecraft.player.distanceToSqr(ferryman) > 49.0) {
			return;
		}
		PacketDistributor.sendToServer(new RequestOpenFerrymanPayload(ferryman.getId()));
		event.setCanceled(true);
	}

	private FerrymanInteraction() {
	}
}
