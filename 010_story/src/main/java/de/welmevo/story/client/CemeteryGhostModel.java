/*
 * Builds a translucent ghost figure as textured quads written straight into a caller-supplied
 * VertexConsumer, animated by age in ticks and an eruption progress value. render pushes a
 * slightly enlarged pose, then draws the gown and torso, both arms, the head, the hair and veil,
 * and the mist. Each part is drawn in its own pushed pose, so its transforms do not leak into the
 * next part, and every pushPose is matched by a popPose so the caller's stack is left as it was.
 * All shapes reduce to box, plane or taperedGown, which feed quad, which emits four vertices
 * through vertex.
 */
package de.welmevo.story.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

public final class CemeteryGhostModel {
    /**
     * eruptionProgress works as a 0-to-1 blend: at 1 the arms are raised and the head tilted, and
     * the idle sway is gone; at 0 only the idle motion plays. Nothing here clamps it. Per-part
     * alpha is scaled with integer division and clamped later in vertex.
     */
    public static void render(PoseStack pose, VertexConsumer vertices, float ageInTicks, int alpha,
                              float eruptionProgress) {
        // Breathing swings between 0.982 and 1.018 with a period of about 74 ticks (2π/0.085). It
        // scales only the torso's width and depth.
        float breathing = 1.0F + Mth.sin(ageInTicks * 0.085F) * 0.018F;
        // Drift stays within -1..1 and turns the gown and its overlay by up to ±3.2 degrees about
        // Y.
        float drift = Mth.sin(ageInTicks * 0.105F);
        pose.pushPose();
        // This uniform 2% enlargement applies to every part drawn below, including the mist.
        pose.scale(1.02F, 1.02F, 1.02F);

        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(drift * 3.2F));
        // The gown is a ten-sided frustum from y 0.28 to 2.12, with a radius of 0.82 at the bottom
        // narrowing to 0.39 at the top. Texture V runs from 0.43 at the top to 0.98 at the bottom.
        taperedGown(pose, vertices, 0.28F, 2.12F, 0.82F, 0.39F, 0.43F, 0.98F, alpha, 210, 224, 226);
        // A flat overlay sits just in front of the gown at z 0.235 at three-quarter alpha; for
        // example, alpha 200 becomes 150.
        plane(pose, vertices, -0.72F, 0.24F, 0.235F, 0.72F, 2.22F, 0.16F, 0.43F, 0.84F, 0.94F,
                alpha * 3 / 4, 235, 244, 248);
        pose.popPose();

        pose.pushPose();
        // The torso starts where the gown ends (2.12). Scaling after the translate keeps its base
        // fixed while breathing widens it.
        pose.translate(0.0F, 2.12F, 0.0F);
        pose.scale(breathing, 1.0F, breathing);
        box(pose, vertices, -0.39F, 0.0F, -0.22F, 0.39F, 0.86F, 0.22F, 0.23F, 0.25F, 0.77F, 0.58F,
                alpha, 222, 231, 230);
        plane(pose, vertices, -0.44F, -0.04F, 0.235F, 0.44F, 0.94F, 0.27F, 0.22F, 0.73F, 0.52F,
                alpha * 4 / 5, 238, 246, 249);
        pose.popPose();

        // Arms are drawn from shoulders at height 2.78 and ±0.46 on X, before the head so the head
        // and hair overlap them.
        renderArm(pose, vertices, ageInTicks, eruptionProgress, true, alpha);
        renderArm(pose, vertices, ageInTicks, eruptionProgress, false, alpha);
        renderHead(pose, vertices, ageInTicks, eruptionProgress, alpha);
        renderHairAndVeil(pose, vertices, ageInTicks, eruptionProgress, alpha);
        renderMist(pose, vertices, ageInTicks, alpha);
        pose.popPose();
    }

    /**
     * The upper arm hangs down from the shoulder pivot. The forearm and hand are drawn after
     * moving to the elbow, so the elbow rotation composes with the shoulder rotation.
     */
    private static void renderArm(PoseStack pose, VertexConsumer vertices, float ageInTicks,
                                  float eruption, boolean left, int alpha) {
        float side = left ? -1.0F : 1.0F;
        // The right arm's phase is offset by 2.2 radians so the two arms do not swing in step.
        // Sway spans ±4.5 degrees.
        float sway = Mth.sin(ageInTicks * 0.11F + (left ? 0.0F : 2.2F)) * 4.5F;
        // At full eruption the arm is pitched by -82 degrees about X; at half eruption the pitch
        // is -41.
        float lift = -82.0F * eruption;

        pose.pushPose();
        pose.translate(side * 0.46F, 2.78F, 0.0F);
        // The outward tilt is 8 degrees plus sway, mirrored by side. Sway fades linearly with
        // eruption; eruption 0.5 halves it.
        pose.mulPose(Axis.ZP.rotationDegrees(side * (8.0F + sway * (1.0F - eruption))));
        pose.mulPose(Axis.XP.rotationDegrees(lift));
        // Left and right arms sample different horizontal strips of the texture (U 0.02–0.31
        // versus 0.68–0.97).
        box(pose, vertices, -0.115F, -0.92F, -0.13F, 0.115F, 0.0F, 0.13F,
                left ? 0.02F : 0.68F, 0.27F, left ? 0.31F : 0.97F, 0.66F, alpha, 206, 219, 220);
        plane(pose, vertices, -0.17F, -0.95F, 0.145F, 0.17F, 0.04F,
                left ? 0.18F : 0.60F, 0.27F, left ? 0.40F : 0.82F, 0.61F,
                alpha * 2 / 3, 224, 236, 240);

        // Moves to the elbow, 0.90 below the shoulder. The forearm box hangs from here, and the
        // hand box spans 0.70 to 0.91 below the elbow.
        pose.translate(0.0F, -0.90F, 0.0F);
        // The elbow bob uses side (±1) as a phase offset and has an amplitude of 5 degrees, damped
        // by eruption like the shoulder sway.
        pose.mulPose(Axis.XP.rotationDegrees(Mth.sin(ageInTicks * 0.08F + side) * 5.0F * (1.0F - eruption)));
        box(pose, vertices, -0.095F, -0.72F, -0.105F, 0.095F, 0.0F, 0.105F,
                left ? 0.04F : 0.72F, 0.47F, left ? 0.27F : 0.95F, 0.77F, alpha, 196, 213, 216);
        box(pose, vertices, -0.13F, -0.91F, -0.08F, 0.13F, -0.70F, 0.08F,
                0.39F, 0.17F, 0.61F, 0.31F, alpha, 190, 210, 214);
        pose.popPose();
    }

    /**
     * Rotations apply in pose order Z, X, then Y. Eruption adds 10 degrees of roll and 13 more
     * degrees of pitch, while the ±6 degree look-around fades out.
     */
    private static void renderHead(PoseStack pose, VertexConsumer vertices, float ageInTicks,
                                   float eruption, int alpha) {
        pose.pushPose();
        pose.translate(0.0F, 3.04F, 0.0F);
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin(ageInTicks * 0.045F) * 4.0F + eruption * 10.0F));
        pose.mulPose(Axis.XP.rotationDegrees(-5.0F - eruption * 13.0F));
        pose.mulPose(Axis.YP.rotationDegrees(Mth.sin(ageInTicks * 0.035F) * 6.0F * (1.0F - eruption)));
        box(pose, vertices, -0.285F, 0.0F, -0.23F, 0.285F, 0.68F, 0.23F,
                0.27F, 0.04F, 0.73F, 0.31F, alpha, 216, 225, 225);
        // The face plane is slightly larger than the head and sits at z 0.245, just in front of
        // the box's front face at 0.23, at 90% alpha.
        plane(pose, vertices, -0.35F, -0.03F, 0.245F, 0.35F, 0.73F,
                0.28F, 0.025F, 0.72F, 0.255F, alpha * 9 / 10, 245, 249, 250);
        pose.popPose();
    }

    private static void renderHairAndVeil(PoseStack pose, VertexConsumer vertices,
                                          float ageInTicks, float eruption, int alpha) {
        // Flutter stays within ±0.10. It drives a ±1.8 degree roll of the whole hair group and
        // adds up to ±2 degrees to the turn of each side panel.
        float flutter = Mth.sin(ageInTicks * 0.12F) * 0.10F;
        pose.pushPose();
        // The hair pivot sits at 3.20, slightly behind centre. The back panel hangs 1.28 below the
        // pivot and reaches 0.18 above it.
        pose.translate(0.0F, 3.20F, -0.02F);
        pose.mulPose(Axis.ZP.rotationDegrees(flutter * 18.0F));
        plane(pose, vertices, -0.44F, -1.28F, 0.18F, 0.44F, 0.18F,
                0.08F, 0.02F, 0.92F, 0.49F, alpha * 2 / 3, 168, 183, 187);

        pose.pushPose();
        // The side panels are turned ±58 degrees about Y. They are nested inside the group, so
        // they inherit its roll, and are drawn at half alpha.
        pose.mulPose(Axis.YP.rotationDegrees(58.0F + flutter * 20.0F));
        plane(pose, vertices, -0.38F, -1.20F, 0.0F, 0.38F, 0.0F,
                0.10F, 0.02F, 0.90F, 0.50F, alpha / 2, 154, 171, 177);
        pose.popPose();

        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(-58.0F + flutter * 20.0F));
        plane(pose, vertices, -0.38F, -1.20F, 0.0F, 0.38F, 0.0F,
                0.10F, 0.02F, 0.90F, 0.50F, alpha / 2, 154, 171, 177);
        pose.popPose();
        // This second pop closes the group pushed at the start of the method.
        pose.popPose();
    }

    /**
     * Four mist planes orbit on ellipses: the X radius starts at 0.20 and grows by 0.035 per
     * index, and the Z radius is 0.12. Each plane is a little faster and higher than the last, and
     * all are drawn at quarter alpha.
     */
    private static void renderMist(PoseStack pose, VertexConsumer vertices, float ageInTicks,
                                   int alpha) {
        for (int i = 0; i < 4; i++) {
            pose.pushPose();
            // For example, i = 2 gives an angular speed of 0.071 radians per tick and a phase of
            // 3.4.
            float orbit = ageInTicks * (0.055F + i * 0.008F) + i * 1.7F;
            pose.translate(Mth.sin(orbit) * (0.20F + i * 0.035F),
                    0.12F + i * 0.05F,
                    Mth.cos(orbit) * 0.12F);
            pose.mulPose(Axis.YP.rotationDegrees(i * 47.0F + ageInTicks * 0.35F));
            plane(pose, vertices, -0.30F, -0.52F, 0.0F, 0.30F, 0.0F,
                    0.18F, 0.70F, 0.82F, 0.99F, alpha / 4, 155, 181, 190);
            pose.popPose();
        }
    }

    /**
     * Each of the ten sides spans 36 degrees of the frustum, and U runs from 0.18 to 0.82 around
     * the circumference. The normal points out at the side's middle angle, tilted upward by a
     * fixed 0.12 Y component.
     */
    private static void taperedGown(PoseStack pose, VertexConsumer vertices, float bottomY,
                                    float topY, float bottomRadius, float topRadius,
                                    float topV, float bottomV, int alpha, int red, int green, int blue) {
        int sides = 10;
        for (int i = 0; i < sides; i++) {
            // Angle 0 points along +Z because x uses sine and z uses cosine; side 0 covers 0 to 36
            // degrees.
            double angle0 = Math.PI * 2.0D * i / sides;
            double angle1 = Math.PI * 2.0D * (i + 1) / sides;
            float xb0 = (float) Math.sin(angle0) * bottomRadius;
            float zb0 = (float) Math.cos(angle0) * bottomRadius;
            float xb1 = (float) Math.sin(angle1) * bottomRadius;
            float zb1 = (float) Math.cos(angle1) * bottomRadius;
            float xt0 = (float) Math.sin(angle0) * topRadius;
            float zt0 = (float) Math.cos(angle0) * topRadius;
            float xt1 = (float) Math.sin(angle1) * topRadius;
            float zt1 = (float) Math.cos(angle1) * topRadius;
            // For side i = 0, U runs from 0.18 to 0.244.
            float u0 = 0.18F + 0.64F * i / sides;
            float u1 = 0.18F + 0.64F * (i + 1) / sides;
            float nx = (float) Math.sin((angle0 + angle1) * 0.5D);
            float nz = (float) Math.cos((angle0 + angle1) * 0.5D);
            quad(pose, vertices,
                    xb0, bottomY, zb0, u0, bottomV,
                    xb1, bottomY, zb1, u1, bottomV,
                    xt1, topY, zt1, u1, topV,
                    xt0, topY, zt0, u0, topV,
                    nx, 0.12F, nz, alpha, red, green, blue);
        }
    }

    /**
     * Emits six axis-aligned faces with outward normals. Every face reuses the same UV rectangle,
     * with v1 on the lower edge and v0 on the upper edge.
     */
    private static void box(PoseStack pose, VertexConsumer vertices, float minX, float minY,
                            float minZ, float maxX, float maxY, float maxZ, float u0, float v0,
                            float u1, float v1, int alpha, int red, int green, int blue) {
        quad(pose, vertices, minX, minY, maxZ, u0, v1, maxX, minY, maxZ, u1, v1,
                maxX, maxY, maxZ, u1, v0, minX, maxY, maxZ, u0, v0,
                0.0F, 0.0F, 1.0F, alpha, red, green, blue);
        quad(pose, vertices, maxX, minY, minZ, u0, v1, minX, minY, minZ, u1, v1,
                minX, maxY, minZ, u1, v0, maxX, maxY, minZ, u0, v0,
                0.0F, 0.0F, -1.0F, alpha, red, green, blue);
        quad(pose, vertices, minX, minY, minZ, u0, v1, minX, minY, maxZ, u1, v1,
                minX, maxY, maxZ, u1, v0, minX, maxY, minZ, u0, v0,
                -1.0F, 0.0F, 0.0F, alpha, red, green, blue);
        quad(pose, vertices, maxX, minY, maxZ, u0, v1, maxX, minY, minZ, u1, v1,
                maxX, maxY, minZ, u1, v0, maxX, maxY, maxZ, u0, v0,
                1.0F, 0.0F, 0.0F, alpha, red, green, blue);
        quad(pose, vertices, minX, maxY, maxZ, u0, v1, maxX, maxY, maxZ, u1, v1,
                maxX, maxY, minZ, u1, v0, minX, maxY, minZ, u0, v0,
                0.0F, 1.0F, 0.0F, alpha, red, green, blue);
        quad(pose, vertices, minX, minY, minZ, u0, v1, maxX, minY, minZ, u1, v1,
                maxX, minY, maxZ, u1, v0, minX, minY, maxZ, u0, v0,
                0.0F, -1.0F, 0.0F, alpha, red, green, blue);
    }

    /**
     * Emits a single quad in the XY plane at depth z with a +Z normal, mapped the same way as a
     * box's front face.
     */
    private static void plane(PoseStack pose, VertexConsumer vertices, float x0, float y0,
                              float z, float x1, float y1, float u0, float v0, float u1,
                              float v1, int alpha, int red, int green, int blue) {
        quad(pose, vertices, x0, y0, z, u0, v1, x1, y0, z, u1, v1,
                x1, y1, z, u1, v0, x0, y1, z, u0, v0, 0.0F, 0.0F, 1.0F,
                alpha, red, green, blue);
    }

    /**
     * Vertices are emitted in the order a, b, c, d and share one normal and colour. Each one reads
     * the current top of the pose stack.
     */
    private static void quad(PoseStack pose, VertexConsumer vertices, float ax, float ay,
                             float az, float au, float av, float bx, float by, float bz,
                             float bu, float bv, float cx, float cy, float cz, float cu,
                             float cv, float dx, float dy, float dz, float du, float dv,
                             float nx, float ny, float nz, int alpha, int red, int green,
                             int blue) {
        vertex(vertices, pose.last(), ax, ay, az, au, av, nx, ny, nz, alpha, red, green, blue);
        vertex(vertices, pose.last(), bx, by, bz, bu, bv, nx, ny, nz, alpha, red, green, blue);
        vertex(vertices, pose.last(), cx, cy, cz, cu, cv, nx, ny, nz, alpha, red, green, blue);
        vertex(vertices, pose.last(), dx, dy, dz, du, dv, nx, ny, nz, alpha, red, green, blue);
    }

    /**
     * Position and normal are both transformed by the given pose entry before they are written.
     */
    private static void vertex(VertexConsumer vertices, PoseStack.Pose pose, float x, float y,
                               float z, float u, float v, float nx, float ny, float nz,
                               int alpha, int red, int green, int blue) {
        // Alpha is clamped here, so callers may pass scaled or out-of-range alpha. FULL_BRIGHT is
        // maximum block and sky light.
        vertices.addVertex(pose, x, y, z)
                .setColor(red, green, blue, Mth.clamp(alpha, 0, 255))
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, nx, ny, nz);
    }

    private CemeteryGhostModel() {
    }
}
