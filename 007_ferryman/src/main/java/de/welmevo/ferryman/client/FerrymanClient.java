/*
 * Sets up the client side on the mod bus. At setup it adds the departure tick and ferryman
 * interaction handlers to the game event bus. It also registers the ferryman model layer, the
 * entity renderer, and a departure overlay.
 */
package de.welmevo.ferryman.client;

import de.welmevo.ferryman.FerrymanContent;
import de.welmevo.ferryman.client.model.FerrymanModel;
import de.welmevo.ferryman.client.render.FerrymanRenderer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;

@EventBusSubscriber(modid = "blackstone_ferryman", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class FerrymanClient {
	/**
	 * This is the key under which registerLayers stores FerrymanModel's body layer.
	 */
	public static final ModelLayerLocation MODEL_LAYER = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("blackstone_ferryman", "ferryman"), "main");

	@SubscribeEvent
	public static void setup(FMLClientSetupEvent event) {
		// Without these game-bus listeners, the departure fade would never advance and
		// right-clicking a ferryman would not request the screen.
		event.enqueueWork(() -> {
			NeoForge.EVENT_BUS.addListener(FerrymanDeparture::tick);
			NeoForge.EVENT_BUS.addListener(FerrymanInteraction::onInteraction);
		});
	}

	@SubscribeEvent
	public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
		event.registerLayerDefinition(MODEL_LAYER, FerrymanModel::createBodyLayer);
	}

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(FerrymanContent.FERRYMAN.get(), FerrymanRenderer::new);
	}

	@SubscribeEvent
	public static void registerGuiLayers(RegisterGuiLayersEvent event) {
		// Registering above all layers puts the black fade and caption over every other GUI
		// overlay.
		event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("blackstone_ferryman", "departure"), FerrymanDeparture::render);
	}

	private FerrymanClient() {
	}
}
