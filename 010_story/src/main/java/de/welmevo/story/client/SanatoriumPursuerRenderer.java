/*
 * Draws the pursuer with a SanatoriumPursuerModel baked from StoryClient.PURSUER_MODEL_LAYER and a
 * 0.62 shadow radius, adds the eyes layer on top, and scales the whole figure by 1.08.
 */
package de.welmevo.story.client;

import com.mojang.blaze3d.vertex.PoseStack;

import de.welmevo.story.entity.SanatoriumPursuerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class SanatoriumPursuerRenderer extends MobRenderer<SanatoriumPursuerEntity, SanatoriumPursuerModel> {
    /**
     * The white concrete block texture, which the eyes layer also uses.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");

    public SanatoriumPursuerRenderer(EntityRendererProvider.Context context) {
        super(context, new SanatoriumPursuerModel(context.bakeLayer(StoryClient.PURSUER_MODEL_LAYER)), 0.62F);
        addLayer(new SanatoriumPursuerEyesLayer(this));
    }

    @Override
    protected void scale(SanatoriumPursuerEntity pursuer, PoseStack poseStack, float partialTick) {
        // Enlarges the pursuer evenly by 8 percent on every axis.
        poseStack.scale(1.08F, 1.08F, 1.08F);
    }

    @Override
    public ResourceLocation getTextureLocation(SanatoriumPursuerEntity pursuer) {
        return TEXTURE;
    }
}
