// Stand-in for blaze3d's VertexConsumer (host, not rebuilt): takes vertices one attribute at a time; the renderer's
// consumers draw nothing.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    // Nothing is drawn, so a vertex's other attributes are taken and dropped.
    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setUv1(int u, int v) {
        return this;
    }

    default VertexConsumer setUv2(int u, int v) {
        return this;
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    /** The vertex at the pose's transform of (x, y, z). */
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        org.joml.Vector3f position = pose.pose().transformPosition(x, y, z, new org.joml.Vector3f());
        return addVertex(position.x(), position.y(), position.z());
    }

    /** The vertex at the matrix's transform of (x, y, z). */
    default VertexConsumer addVertex(org.joml.Matrix4f matrix, float x, float y, float z) {
        org.joml.Vector3f position = matrix.transformPosition(x, y, z, new org.joml.Vector3f());
        return addVertex(position.x(), position.y(), position.z());
    }

    /** Colour components from 0 to 1. */
    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    /** Packed ARGB. */
    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    default VertexConsumer setOverlay(int packedOverlay) {
        return setUv1(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF);
    }

    default VertexConsumer setLight(int packedLight) {
        return setUv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        org.joml.Vector3f normal = pose.normal().transform(x, y, z, new org.joml.Vector3f());
        return setNormal(normal.x(), normal.y(), normal.z());
    }
}
