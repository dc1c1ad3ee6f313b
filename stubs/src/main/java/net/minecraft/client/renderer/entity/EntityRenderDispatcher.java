// Stand-in for Minecraft's EntityRenderDispatcher (host, not rebuilt): the renderer of each entity type, made from the
// registered providers and model layers when the client loads its resources; renders each entity with its own.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();

    /** Makes a renderer for each provider (replacing the previous ones). */
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers, Map<ModelLayerLocation, LayerDefinition> layers) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(Map.copyOf(layers));
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /** Renders the entity at its position relative to the camera (cameraX/Y/Z); entities without a renderer are skipped. */
    public <E extends Entity> void render(E entity, double cameraX, double cameraY, double cameraZ, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(entity.getX() - cameraX, entity.getY() - cameraY, entity.getZ() - cameraZ);
        renderer.render(entity, entity.getYRot(), partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
    }
}
