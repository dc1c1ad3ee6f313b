/*
 * The model holds no geometry of its own: createBodyLayer builds an empty mesh, and the render
 * methods hand off to FerrymanSculpture, which emits the vertices procedurally. setupAnim only
 * records age, head yaw and head pitch into fields. renderToBuffer and renderEyes read those
 * fields, so setupAnim must run before them each frame, or they draw the previous frame's pose.
 * renderObolus uses none of that state.
 */
package de.welmevo.ferryman.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.welmevo.ferryman.entity.FerrymanEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

public final class FerrymanModel extends HierarchicalModel<FerrymanEntity> {
  private final ModelPart root;
  private float age;
  private float headYaw;
  private float headPitch;

  public FerrymanModel(ModelPart root) {
    this.root = root;
  }

  public static LayerDefinition createBodyLayer() {
    // The mesh is empty, so the root part has no children; the 16×16 texture size is never sampled
    // by the body geometry.
    return LayerDefinition.create(new MeshDefinition(), 16, 16);
  }

  public ModelPart root() {
    return this.root;
  }

  @Override
  public void setupAnim(
      FerrymanEntity entity,
      float limbSwing,
      float limbSwingAmount,
      float ageInTicks,
      float netHeadYaw,
      float headPitch) {
    this.age = ageInTicks;
    this.headYaw = netHeadYaw;
    this.headPitch = headPitch;
  }

  public void renderToBuffer(
      PoseStack pose,
      VertexConsumer buffer,
      int packedLight,
      int packedOverlay,
      int color) {
    // The color argument is ignored, because the sculpture bakes its own colors into each vertex.
    FerrymanSculpture.renderBody(pose, buffer, packedLight, packedOverlay, this.age, this.headYaw, this.headPitch);
  }

  public void renderEyes(
      PoseStack pose,
      VertexConsumer buffer,
      int packedOverlay) {
    FerrymanSculpture.renderEyes(pose, buffer, packedOverlay, this.age, this.headYaw, this.headPitch);
  }

  public void renderObolus(
      PoseStack pose,
      VertexConsumer buffer,
      int packedLight,
      int packedOverlay) {
    FerrymanSculpture.renderObolus(pose, buffer, packedLight, packedOverlay);
  }
}
