/*
 * Emits the vertices of an animated four-legged figure into a caller-supplied vertex consumer,
 * driven by a time value. render derives several sine waves from time, scales the whole figure,
 * then draws a body, a head and four legs. Each part pushes its own pose so its transforms are
 * undone afterwards, while within a leg each segment is placed relative to the one before. Parts
 * are built from axis-aligned boxes and one flat plane, split into quads and then single vertices;
 * each face shares one UV rectangle per part and one normal.
 */
package de.welmevo.story.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

public final class RoadCrawlerModel {
    /**
     * Each wave has its own frequency, so body pulse, head roll, head tilt and gait drift in and
     * out of phase, while amplitudes stay fixed: shoulderRoll stays within ±4.5 degrees and
     * glassPulse within ±0.035.
     */
    public static void render(PoseStack pose, VertexConsumer vertices, float time, int color, int light) {
        float glassPulse = Mth.sin(time * 0.12F) * 0.035F;
        float shoulderRoll = Mth.sin(time * 0.055F) * 4.5F;
        float headTilt = Mth.sin(time * 0.09F) * 5.0F;
        float gait = Mth.sin(time * 0.32F);
        float scale = 1.18F;
        pose.pushPose();
        pose.scale(scale, scale, scale);
        body(pose, vertices, color, light, glassPulse);
        head(pose, vertices, color, light, shoulderRoll, headTilt);
        // Legs move in diagonal pairs: front-left and back-right take gait, front-right and
        // back-left take -gait, so the two pairs always have opposite swing values.
        leg(pose, vertices, color, light, true, true, gait);
        leg(pose, vertices, color, light, false, true, -gait);
        leg(pose, vertices, color, light, true, false, -gait);
        leg(pose, vertices, color, light, false, false, gait);
        pose.popPose();
    }

    private static void body(PoseStack pose, VertexConsumer vertices, int color, int light, float glassPulse) {
        pose.pushPose();
        pose.translate(0.0F, 0.58F, 0.0F);
        // Only height is scaled, about the translated origin at 0.58; the box spans -0.24 to 0.30
        // in y, so a glassPulse of 0.035 stretches it 3.5% both upward and downward.
        pose.scale(1.0F, 1.0F + glassPulse, 1.0F);
        box(pose, vertices, -0.42F, -0.24F, -0.58F, 0.42F, 0.30F, 0.55F, 0.36F, 0.16F, 0.69F, 0.58F,
                color, light, 0xB2, 0xB8, 0xBA);
        pose.popPose();
    }

    private static void head(
            PoseStack pose,
            VertexConsumer vertices,
            int color,
            int light,
            float shoulderRoll,
            float headTilt
    ) {
        pose.pushPose();
        // The head pivot sits above and just past the body's front face at z 0.55; the 12 degree
        // pitch plus tilt and the roll all act about this pivot.
        pose.translate(0.0F, 0.68F, 0.58F);
        pose.mulPose(Axis.XP.rotationDegrees(12.0F + headTilt));
        pose.mulPose(Axis.ZP.rotationDegrees(shoulderRoll));
        box(pose, vertices, -0.31F, -0.32F, -0.12F, 0.31F, 0.38F, 0.42F, 0.63F, 0.02F, 0.84F, 0.61F,
                color, light, 0xCD, 0xD3, 0xD3);
        // The plane lies at z 0.425, just in front of the head box's front face at 0.42, and is
        // 0.01 wider on each side, so it covers that face with its own lighter colour and UVs.
        plane(pose, vertices, -0.32F, -0.32F, 0.425F, 0.32F, 0.38F, 0.63F, 0.04F, 0.84F, 0.60F,
                color, light, 0xEE, 0xEE, 0xEE);
        pose.popPose();
    }

    private static void leg(PoseStack pose, VertexConsumer vertices, int color, int light,
            boolean left, boolean front, float swing) {
        // side mirrors the leg: it flips the sign of the x offset and of both Z rotations, so at
        // swing 1 a left leg splays to -51 degrees and a right one to +51.
        float side = left ? -1.0F : 1.0F;
        float z = front ? 0.34F : -0.34F;
        pose.pushPose();
        pose.translate(side * 0.37F, 0.64F, z);
        pose.mulPose(Axis.ZP.rotationDegrees(side * (42.0F + swing * 9.0F)));
        pose.mulPose(Axis.XP.rotationDegrees((front ? -18.0F : 20.0F) + swing * 7.0F));
        box(pose, vertices, -0.105F, -0.78F, -0.11F, 0.105F, 0.03F, 0.11F, 0.25F, 0.20F, 0.54F, 0.77F,
                color, light, 0xAE, 0xB5, 0xB7);

        // From here translations are in the rotated frame of the upper segment, so the knee
        // follows it; -0.73 is just above the upper box's end at -0.78, so the two segments
        // overlap slightly.
        pose.translate(0.0F, -0.73F, 0.0F);
        // The knee turns the opposite way around Z from the hip; a positive swing adds up to 9
        // degrees at the hip and removes up to 7 here.
        pose.mulPose(Axis.ZP.rotationDegrees(-side * (46.0F - swing * 7.0F)));
        pose.mulPose(Axis.XP.rotationDegrees((front ? 25.0F : -18.0F) - swing * 6.0F));
        box(pose, vertices, -0.085F, -0.72F, -0.09F, 0.085F, 0.04F, 0.09F, 0.18F, 0.37F, 0.52F, 0.88F,
                color, light, 0xA1, 0xAA, 0xAD);

        pose.translate(0.0F, -0.69F, 0.03F);
        // The foot's pitch is a fixed -66 degrees, independent of swing.
        pose.mulPose(Axis.XP.rotationDegrees(-66.0F));
        box(pose, vertices, -0.17F, -0.08F, -0.10F, 0.17F, 0.10F, 0.34F, 0.04F, 0.62F, 0.35F, 0.98F,
                color, light, 0x8F, 0x99, 0x9D);
        pose.popPose();
    }

    /**
     * Builds six faces, each with a unit axis-aligned normal and the same u0..u1, v0..v1
     * rectangle; on side faces v1 maps to the lower y0 edge and v0 to the upper y1 edge. Bounds
     * must be given lower then upper, since the normals are fixed and swapped bounds would put
     * each face on the opposite side from its normal.
     */
    private static void box(PoseStack pose, VertexConsumer vertices, float x0, float y0, float z0,
            float x1, float y1, float z1, float u0, float v0, float u1, float v1,
            int color, int light, int red, int green, int blue) {
        quad(pose, vertices, x0, y0, z1, u0, v1, x1, y0, z1, u1, v1, x1, y1, z1, u1, v0, x0, y1, z1, u0, v0, 0, 0, 1, color, light, red, green, blue);
        quad(pose, vertices, x1, y0, z0, u0, v1, x0, y0, z0, u1, v1, x0, y1, z0, u1, v0, x1, y1, z0, u0, v0, 0, 0, -1, color, light, red, green, blue);
        quad(pose, vertices, x0, y0, z0, u0, v1, x0, y0, z1, u1, v1, x0, y1, z1, u1, v0, x0, y1, z0, u0, v0, -1, 0, 0, color, light, red, green, blue);
        quad(pose, vertices, x1, y0, z1, u0, v1, x1, y0, z0, u1, v1, x1, y1, z0, u1, v0, x1, y1, z1, u0, v0, 1, 0, 0, color, light, red, green, blue);
        quad(pose, vertices, x0, y1, z1, u0, v1, x1, y1, z1, u1, v1, x1, y1, z0, u1, v0, x0, y1, z0, u0, v0, 0, 1, 0, color, light, red, green, blue);
        quad(pose, vertices, x0, y0, z0, u0, v1, x1, y0, z0, u1, v1, x1, y0, z1, u1, v0, x0, y0, z1, u0, v0, 0, -1, 0, color, light, red, green, blue);
    }

    private static void plane(PoseStack pose, VertexConsumer vertices, float x0, float y0, float z,
            float x1, float y1, float u0, float v0, float u1, float v1, int color, int light, int red, int green, int blue) {
        // A single quad at depth z with normal +z, laid out like the box's +z face.
        quad(pose, vertices, x0, y0, z, u0, v1, x1, y0, z, u1, v1, x1, y1, z, u1, v0, x0, y1, z, u0, v0, 0, 0, 1, color, light, red, green, blue);
    }

    private static void quad(
            PoseStack pose,
            VertexConsumer vertices,
            float x1,
            float y1,
            float z1,
            float u1,
            float v1,
            float x2,
            float y2,
            float z2,
            float u2,
            float v2,
            float x3,
            float y3,
            float z3,
            float u3,
            float v3,
            float x4,
            float y4,
            float z4,
            float u4,
            float v4,
            float normalX,
            float normalY,
            float normalZ,
            int color,
            int light,
            int red,
            int green,
            int blue) {
        // Each vertex reads pose.last() at call time, so the quad uses whatever transform is on
        // top of the stack when it is emitted.
        vertex(vertices, pose.last(), x1, y1, z1, u1, v1, normalX, normalY, normalZ, color, light, red, green, blue);
        vertex(vertices, pose.last(), x2, y2, z2, u2, v2, normalX, normalY, normalZ, color, light, red, green, blue);
        vertex(vertices, pose.last(), x3, y3, z3, u3, v3, normalX, normalY, normalZ, color, light, red, green, blue);
        vertex(vertices, pose.last(), x4, y4, z4, u4, v4, normalX, normalY, normalZ, color, light, red, green, blue);
    }

    private static void vertex(VertexConsumer vertices, PoseStack.Pose pose, float x, float y, float z, float u, float v,
            float normalX, float normalY, float normalZ, int color, int light, int red, int green, int blue) {
        // The color argument becomes only the alpha, clamped to 0..255 so 300 becomes 255; red,
        // green and blue come from each part's constants. The normal is passed with the pose so it
        // is transformed along with the positions.
        vertices.addVertex(pose, x, y, z)
                .setColor(red, green, blue, Mth.clamp(color, 0, 255))
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, normalX, normalY, normalZ);
    }

    private RoadCrawlerModel() {
    }
}
