/*
 * Has the parent model draw its obolus parts with a texture from the mod's own namespace. It uses
 * the cutout render type without back-face culling, so both faces of the coin stay visible.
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

public final class FerrymanObolusLayer extends RenderLayer<FerrymanEntity, FerrymanModel> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("blackstone_ferryman", "textures/entity/obolus_front.png");

    public FerrymanObolusLayer(RenderLayerParent<FerrymanEntity, FerrymanModel> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, FerrymanEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Unlike the eyes layer, this passes packedLight through, so the coin is shaded by the
        // light at the entity's position. NO_OVERLAY keeps the hurt tint away.
        getParentModel().renderObolus(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), packedLight, OverlayTexture.NO_OVERLAY);
    }
}
