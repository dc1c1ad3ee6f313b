/*
 * Draws the pursuer's eye geometry in a second pass with an eyes render type, which typically
 * draws at full brightness whatever the light level. The geometry comes from the parent model's
 * renderEyes, using the animation state stored by setupAnim in the same frame.
 */
package de.welmevo.story.client;

import com.mojang.blaze3d.vertex.PoseStack;

import de.welmevo.story.entity.SanatoriumPursuerEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Renders the pursuer's eyes as a separate glowing layer. */
public final class SanatoriumPursuerEyesLayer extends RenderLayer<SanatoriumPursuerEntity, SanatoriumPursuerModel> {
    /**
     * Built once from the white concrete block texture, the same texture the renderer uses for the
     * body.
     */
    private static final RenderType EYES = RenderType.eyes(ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png"));

    public SanatoriumPursuerEyesLayer(RenderLayerParent<SanatoriumPursuerEntity, SanatoriumPursuerModel> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, SanatoriumPursuerEntity pursuer,
                       float walkAnimation, float walkSpeed, float partialTick, float age, float headYaw, float headPitch) {
        // packedLight and the per-call animation arguments are not passed on; the model uses the
        // values it already stored.
        getParentModel().renderEyes(poseStack, buffer.getBuffer(EYES), OverlayTexture.NO_OVERLAY);
    }
}
