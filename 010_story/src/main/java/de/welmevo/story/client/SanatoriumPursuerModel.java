/*
 * Stores the animation values that setupAnim receives each frame, and both render methods pass
 * them to PursuerSculpture, so setupAnim must run before either render call. The baked mesh has no
 * parts, so PursuerSculpture supplies all of the geometry.
 */
package de.welmevo.story.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.welmevo.story.entity.SanatoriumPursuerEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

/** Model that stores the animation state and hands body and eye rendering to PursuerSculpture. */
public final class SanatoriumPursuerModel extends HierarchicalModel<SanatoriumPursuerEntity> {
    private final ModelPart root;
    private float age;
    private float walk;
    private float speed;
    private float headYaw;
    private float headPitch;

    public SanatoriumPursuerModel(ModelPart root) {
        this.root = root;
    }

    public static LayerDefinition createBodyLayer() {
        // An empty mesh with a 16 by 16 texture size; the root part exists only to meet
        // HierarchicalModel's requirements.
        return LayerDefinition.create(new MeshDefinition(), 16, 16);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(SanatoriumPursuerEntity pursuer, float walk, float speed, float age, float headYaw, float headPitch) {
        this.age = age;
        this.walk = walk;
        this.speed = speed;
        this.headYaw = headYaw;
        this.headPitch = headPitch;
    }

    /**
     * Draws the body from the stored animation values; the color argument and the root's parts are
     * not used.
     */
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        PursuerSculpture.renderBody(poseStack, buffer, light, overlay, age, walk, speed, headYaw, headPitch);
    }

    /**
     * Takes no light value, unlike renderToBuffer, and uses only age, head yaw and head pitch.
     */
    public void renderEyes(PoseStack poseStack, VertexConsumer buffer, int overlay) {
        PursuerSculpture.renderEyes(poseStack, buffer, overlay, age, headYaw, headPitch);
    }
}
