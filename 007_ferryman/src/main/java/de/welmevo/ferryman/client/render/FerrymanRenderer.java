/*
 * Renders the ferryman as a mob whose model is baked from the client's registered model layer,
 * with a shadow radius of 0.62 blocks. The eyes and obolus layers are added, in that order, and
 * drawn after the base model.
 */
package de.welmevo.ferryman.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import de.welmevo.ferryman.client.FerrymanClient;
import de.welmevo.ferryman.client.model.FerrymanModel;
import de.welmevo.ferryman.entity.FerrymanEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class FerrymanRenderer extends MobRenderer<FerrymanEntity, FerrymanModel> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");

    public FerrymanRenderer(EntityRendererProvider.Context context) {
        super(context, new FerrymanModel(context.bakeLayer(FerrymanClient.MODEL_LAYER)), 0.62F);
        addLayer(new FerrymanEyesLayer(this));
        addLayer(new FerrymanObolusLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(FerrymanEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(FerrymanEntity entity, PoseStack poseStack, float partialTickTime) {
        // Scales the model and its layers up by a quarter on every axis before any of them are
        // drawn.
        poseStack.scale(1.25F, 1.25F, 1.25F);
    }
}
