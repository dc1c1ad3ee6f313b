/*
 * Draws the ferryman model's eye parts a second time with the eyes render type, so they glow at
 * full brightness whatever the surrounding light level is.
 */
package de.welmevo.ferryman.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import de.welmevo.ferryman.client.model.FerrymanModel;
import de.welmevo.ferryman.entity.FerrymanEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class FerrymanEyesLayer extends RenderLayer<FerrymanEntity, FerrymanModel> {
    /**
     * The render type is built once when the class loads. The eyes type ignores world light, which
     * is why render never passes packedLight on to the model.
     */
    private static final RenderType EYES = RenderType.eyes(ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png"));

    public FerrymanEyesLayer(RenderLayerParent<FerrymanEntity, FerrymanModel> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, FerrymanEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // With no overlay, the eyes also never take the red hurt tint.
        getParentModel().renderEyes(poseStack, buffer.getBuffer(EYES), OverlayTexture.NO_OVERLAY);
    }
}
