// Stand-in for NeoForge's RegisterGuiLayersEvent (host, not rebuilt): the client collects the mods' HUD layers, in
// drawing order, before its first frame.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, LayeredDraw.Layer> layers;

    /** layers: the HUD's layers in drawing order (an insertion-ordered map), filled by this event. */
    public RegisterGuiLayersEvent(Map<ResourceLocation, LayeredDraw.Layer> layers) {
        this.layers = layers;
    }

    /** Adds the layer on top of every layer registered so far. */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        if (layers.containsKey(id)) {
            throw new IllegalArgumentException("Layer already registered: " + id);
        }
        layers.put(id, layer);
    }
}
