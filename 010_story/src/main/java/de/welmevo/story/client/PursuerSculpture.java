/*
 * Builds a robed figure from raw quads. Every part is a frustum, ellipsoid, tube or flat panel,
 * and each one ends in quad, which writes four vertices to the given VertexConsumer. Shapes are
 * authored in pixel units and divided by 16 only when the pose is translated or a vertex is
 * emitted. renderBody and renderEyes each push a pose, call orient, and apply the same head yaw,
 * pitch and sine idle sway. The glowing eyes from renderEyes line up with the head's dark sockets
 * only when both calls get the same age, yaw and pitch.
 */
package de.welmevo.story.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Stylized procedural figure: a robed, head-dominant apparition with root fingers.
 */
final class PursuerSculpture {
    /**
     * All colours are ARGB with full alpha. shade scales only the RGB channels.
     */
    private static final int VOID = 0xFF090B0E, CLOTH = 0xFF11151A, EDGE = 0xFF232A30;
    private static final int METAL = 0xFF2B3032, WOUND = 0xFF3B1115;

    static void renderBody(PoseStack p, VertexConsumer o, int light, int overlay, float age,
            float swing, float speed, float yaw, float pitch) {
        // Walk-cycle swing scaled by speed, so a speed of 0 keeps the limbs still. The legs get
        // opposite signs, and the arms follow at 0.17 of the value.
        float legSwing = Mth.cos(swing * 0.72F) * speed;
        // Idle head sway of at most ±0.025 rad, recomputed from age.
        float idleSpread = Mth.sin(age * 0.31F) * 0.025F;
        p.pushPose();
        orient(p);

        p.pushPose();
        // The forward tilt of 0.13 rad applies only to the two robe frustums and is popped before
        // the panels are drawn.
        p.mulPose(Axis.XP.rotation(0.13F));
        frustum(p, o, 0, -28F, -10F, 5.6F, 3.7F, 4.6F, 3.2F, 9, CLOTH, light, overlay);
        frustum(p, o, 0, -12F, -5F, 4.7F, 3.3F, 5.4F, 3.8F, 9, VOID, light, overlay);
        p.popPose();
        panel(p, o, -5.0F, -13F, -5.8F, -1F, -3F, CLOTH, light, overlay);
        panel(p, o, -1.8F, -13F, -1.0F, -0.2F, -3.6F, EDGE, light, overlay);
        panel(p, o, 0.6F, -13F, 1.7F, -1.8F, -3.5F, VOID, light, overlay);
        panel(p, o, 3.1F, -13F, 5.9F, -0.6F, -3.1F, CLOTH, light, overlay);
        leg(p, o, -2.2F, -7F, legSwing, light, overlay);
        leg(p, o, 2.2F, -7F, -legSwing, light, overlay);
        ellipsoid(p, o, 0, -25F, 0.6F, 7.1F, 3.4F, 4.3F, 10, 3, EDGE, light, overlay);
        arm(p, o, -5.2F, -24.8F, 0.19F + legSwing * 0.17F, 0.18F, false, light, overlay);
        arm(p, o, 5.2F, -24.8F, -0.19F - legSwing * 0.17F, -0.18F, true, light, overlay);

        p.pushPose();
        // The head transform covers the head, eyes, sockets and shoulder yoke until the pop below.
        // Yaw is converted from degrees, and pitch is damped to 35% around a -0.15 rad base tilt.
        p.mulPose(Axis.YP.rotation(yaw * Mth.DEG_TO_RAD + idleSpread));
        p.mulPose(Axis.XP.rotation(-0.15F + pitch * Mth.DEG_TO_RAD * 0.35F));
        ellipsoid(p, o, 0, -31F, -0.6F, 4.1F, 5.2F, 3.6F, 10, 5, VOID, light, overlay);
        // Dark eye sockets centred at z -4 with depth radius 0.22, so their front surface is at
        // -4.22. renderEyes places its glow at -4.34 with radius 0.08, spanning -4.26 to -4.42,
        // just in front of the sockets.
        ellipsoid(p, o, -1.55F, -32F, -4F, 1.25F, 0.82F, 0.22F, 8, 3, 0xFF020304, light, overlay);
        ellipsoid(p, o, 1.55F, -32F, -4F, 1.25F, 0.82F, 0.22F, 8, 3, 0xFF020304, light, overlay);
        tube(p, o, -3.1F, -33.0F, -4.0F, -0.25F, -32.55F, -4.25F, 0.28F, 6, EDGE, light, overlay);
        tube(p, o, 3.1F, -33.0F, -4.0F, 0.25F, -32.55F, -4.25F, 0.28F, 6, EDGE, light, overlay);

        // Shoulder yoke: high side plates across the robe shoulders, a
        // recessed central chest plate, and tiny wound accents.
        tube(p, o, -4.0F, -35.5F, -3.2F, -4.0F, -27.5F, -3.6F, 0.34F, 6, METAL, light, overlay);
        tube(p, o, 4.0F, -35.5F, -3.2F, 4.0F, -27.5F, -3.6F, 0.34F, 6, METAL, light, overlay);
        tube(p, o, -3.9F, -35.4F, -3.3F, 3.9F, -35.4F, -3.3F, 0.34F, 6, METAL, light, overlay);
        tube(p, o, -4.1F, -28.3F, -3.6F, 4.1F, -28.3F, -3.6F, 0.34F, 6, METAL, light, overlay);
        tube(p, o, -3.8F, -31.8F, -3.8F, 3.8F, -31.8F, -3.8F, 0.26F, 6, METAL, light, overlay);
        frustum(p, o, 0F, -30.0F, -26.8F, 3.2F, 2.5F, 2.7F, 2.2F, 8, VOID, light, overlay);
        tube(p, o, -2.4F, -28.2F, -3.75F, 2.4F, -28.2F, -3.75F, 0.18F, 5, WOUND, light, overlay);
        p.popPose();

        // These torso straps come after the pop, so they stay in body space and do not turn with
        // the head.
        tube(p, o, -4.2F, -27F, -3.3F, -2.8F, -12F, -3.7F, 0.46F, 6, METAL, light, overlay);
        tube(p, o, 4.2F, -27F, -3.3F, 2.8F, -12F, -3.7F, 0.46F, 6, METAL, light, overlay);
        tube(p, o, -4.0F, -19F, -3.8F, 4.0F, -19F, -3.8F, 0.42F, 6, WOUND, light, overlay);
        tube(p, o, -5.2F, -25.5F, 3.5F, 5.2F, -25.5F, 3.5F, 0.36F, 6, METAL, light, overlay);
        tube(p, o, -5.2F, -14.0F, 3.7F, 5.2F, -14.0F, 3.7F, 0.36F, 6, METAL, light, overlay);
        tube(p, o, -5.1F, -25.5F, 3.5F, -5.1F, -14.0F, 3.7F, 0.36F, 6, METAL, light, overlay);
        tube(p, o, 5.1F, -25.5F, 3.5F, 5.1F, -14.0F, 3.7F, 0.36F, 6, METAL, light, overlay);
        p.popPose();
    }

    static void renderEyes(PoseStack p, VertexConsumer o, int overlay, float age,
            float yaw, float pitch) {
        float idleSpread = Mth.sin(age * 0.31F) * 0.025F;
        p.pushPose();
        orient(p);
        p.mulPose(Axis.YP.rotation(yaw * Mth.DEG_TO_RAD + idleSpread));
        p.mulPose(Axis.XP.rotation(-0.15F + pitch * Mth.DEG_TO_RAD * 0.35F));
        // Drawn with LightTexture.FULL_BRIGHT instead of scene light, so the eyes keep the same
        // brightness in darkness. That is why renderEyes takes no light argument.
        ellipsoid(p, o, -1.55F, -32F, -4.34F, 0.48F, 0.2F, 0.08F, 8, 2,
                0xFF9AB8B1, LightTexture.FULL_BRIGHT, overlay);
        ellipsoid(p, o, 1.55F, -32F, -4.34F, 0.48F, 0.2F, 0.08F, 8, 2,
                0xFF9AB8B1, LightTexture.FULL_BRIGHT, overlay);
        p.popPose();
    }

    private static void orient(PoseStack p) {
        // Lifts the model 0.94475 blocks, about 15.1 px, and then turns it 180° about Y. All part
        // coordinates are expressed in this turned frame.
        p.translate(0, 0.94475F, 0);
        p.mulPose(Axis.YP.rotationDegrees(180F));
    }

    private static void arm(PoseStack p, VertexConsumer o, float sx, float sy,
            float swing, float spread, boolean mirrored, int light, int overlay) {
        p.pushPose();
        // Moves the origin to the shoulder, converting pixels to blocks, so the spread and swing
        // rotations pivot there and the arm pieces can start at y 0.
        p.translate(sx / 16F, sy / 16F, 0);
        p.mulPose(Axis.ZP.rotation(spread));
        p.mulPose(Axis.XP.rotation(swing));
        frustum(p, o, 0, 0.0F, 10.5F, 2.8F, 3.0F, 2.15F, 2.35F, 8, CLOTH, light, overlay);
        frustum(p, o, 0, 9.0F, 17.0F, 2.2F, 2.35F, 1.65F, 1.75F, 7, shade(VOID, 1.06F), light, overlay);
        ellipsoid(p, o, 0, 17.3F, -0.25F, 1.75F, 2.2F, 1.45F, 7, 3, VOID, light, overlay);
        // Three fingers at x -1.05, 0 and 1.05. The outer two end at 21.5 instead of 21. Each tip
        // leans 0.2 px sideways, and the direction flips for the mirrored arm.
        for (int finger = -1; finger <= 1; finger++) {
            float tip = finger * 1.05F;
            float out = 18.2F;
            float length = 21.0F + Math.abs(finger) * 0.5F;
            tube(p, o, tip, out, -0.8F, tip + (mirrored ? 0.2F : -0.2F), length, -1.15F,
                    0.28F, 5, VOID, light, overlay);
        }
        p.popPose();
    }

    private static void leg(PoseStack p, VertexConsumer o, float sx, float sy,
            float swing, int light, int overlay) {
        p.pushPose();
        p.translate(sx / 16F, sy / 16F, 0);
        // Legs swing at 32% of the walk value, which is less than the arms.
        p.mulPose(Axis.XP.rotation(swing * 0.32F));
        frustum(p, o, 0, 0.0F, 8.0F, 2.5F, 2.6F, 2.05F, 2.2F, 8, CLOTH, light, overlay);
        frustum(p, o, 0, 7.0F, 14.5F, 2.05F, 2.2F, 1.65F, 1.85F, 7, VOID, light, overlay);
        p.pushPose();
        // Moves the pivot to the bottom of the shin at 14.5 px and turns it 180° before the two
        // foot ellipsoids are placed.
        p.translate(0, 14.5F / 16F, 0);
        p.mulPose(Axis.YP.rotationDegrees(180F));
        ellipsoid(p, o, 0, 0, -1.55F, 2.3F, 1.4F, 3.5F, 8, 3, VOID, light, overlay);
        ellipsoid(p, o, 0, 0.15F, -4.1F, 2.05F, 1.15F, 1.8F, 8, 3, shade(VOID, 1.12F), light, overlay);
        p.popPose();
        p.popPose();
    }

    private static void panel(PoseStack p, VertexConsumer o, float topL, float top, float bottomL,
            float bottom, float depth, int color, int light, int overlay) {
        // The flap is 3.5 px wide at the top and 3.8 at the bottom, so it flares. The front
        // corners are nudged slightly in depth. The back face sits 0.9 px behind at 72%
        // brightness, and its corners run in the opposite order so its normal points the other
        // way.
        float topR = topL + 3.5F;
        float bottomR = bottomL + 3.8F;
        quad(p, o, new Vector3f(topL, top, depth), new Vector3f(topR, top, depth - 0.15F),
                new Vector3f(bottomR, bottom, depth), new Vector3f(bottomL, bottom, depth + 0.12F),
                color, light, overlay);
        quad(p, o, new Vector3f(topR, top, depth + 0.9F), new Vector3f(topL, top, depth + 0.9F),
                new Vector3f(bottomL, bottom, depth + 0.9F), new Vector3f(bottomR, bottom, depth + 0.9F),
                shade(color, 0.72F), light, overlay);
    }

    private static void frustum(PoseStack p, VertexConsumer o, float cx, float topY, float bottomY,
            float topX, float topZ, float bottomX, float bottomZ, int slices, int color,
            int light, int overlay) {
        // Each slice emits a side quad plus two cap quads. The caps repeat the centre point, so
        // each is really a triangle. Side brightness is 0.78 plus up to 0.25 where the slice's
        // mid-angle has a negative cosine. For 8 slices, i=4 has a mid-angle of 1.125π, cos
        // -0.924, which gives a shade of about 1.011.
        for (int i = 0; i < slices; i++) {
            double a0 = Math.PI * 2.0D * i / slices;
            double a1 = Math.PI * 2.0D * (i + 1) / slices;
            Vector3f t0 = ring(cx, topY, topX, topZ, a0), t1 = ring(cx, topY, topX, topZ, a1);
            Vector3f b0 = ring(cx, bottomY, bottomX, bottomZ, a0), b1 = ring(cx, bottomY, bottomX, bottomZ, a1);
            float shade = 0.78F + 0.25F * (float) Math.max(0, -Math.cos((a0 + a1) * 0.5D));
            quad(p, o, t0, t1, b1, b0, shade(color, shade), light, overlay);
            Vector3f c0 = new Vector3f(cx, topY, 0), c1 = new Vector3f(cx, bottomY, 0);
            quad(p, o, c0, t1, t0, c0, shade(color, 1.08F), light, overlay);
            quad(p, o, c1, b0, b1, c1, shade(color, 0.62F), light, overlay);
        }
    }

    private static void ellipsoid(PoseStack p, VertexConsumer o, float cx, float cy, float cz,
            float rx, float ry, float rz, int slices, int stacks, int color, int light, int overlay) {
        for (int stack = 0; stack < stacks; stack++) {
            // Latitude runs from -π/2 to π/2 in equal steps. Three stacks give bands at -90°,
            // -30°, 30° and 90°.
            double v0 = -Math.PI / 2D + Math.PI * stack / stacks;
            double v1 = -Math.PI / 2D + Math.PI * (stack + 1) / stacks;
            for (int slice = 0; slice < slices; slice++) {
                double u0 = Math.PI * 2D * slice / slices;
                double u1 = Math.PI * 2D * (slice + 1) / slices;
                quad(p, o, ell(cx, cy, cz, rx, ry, rz, v0, u0), ell(cx, cy, cz, rx, ry, rz, v0, u1),
                        ell(cx, cy, cz, rx, ry, rz, v1, u1), ell(cx, cy, cz, rx, ry, rz, v1, u0),
                        shade(color, 0.8F + 0.22F * (float) Math.max(0, -Math.cos((u0 + u1) * 0.5D))),
                        light, overlay);
            }
        }
    }

    private static void tube(PoseStack p, VertexConsumer o, float sx, float sy, float sz,
            float ex, float ey, float ez, float radius, int sides, int color, int light, int overlay) {
        // A tube is a frustum built along local +Y and rotated onto the start-to-end ray. Lengths
        // under 0.001 are skipped because the ray could not be normalized into a direction.
        Vector3f ray = new Vector3f(ex - sx, ey - sy, ez - sz);
        float length = ray.length();
        if (length < 0.001F) return;
        ray.normalize();
        p.pushPose();
        p.translate(sx / 16F, sy / 16F, sz / 16F);
        // rotationTo turns local +Y onto the ray. Only the translation was divided by 16, so the
        // frustum's height and radius stay in pixels and are scaled in vertex.
        p.mulPose(new Quaternionf().rotationTo(new Vector3f(0, 1, 0), ray));
        frustum(p, o, 0, 0, length, radius, radius, radius, radius, sides, color, light, overlay);
        p.popPose();
    }

    private static Vector3f ring(float cx, float y, float rx, float rz, double u) {
        // The ring's z is not offset by any centre, so every frustum axis passes through local z
        // 0. Tube relies on its translation to place it elsewhere.
        return new Vector3f(cx + (float) Math.cos(u) * rx, y, (float) Math.sin(u) * rz);
    }

    private static Vector3f ell(float cx, float cy, float cz, float rx, float ry, float rz,
            double v, double u) {
        // The cosine of the latitude scales the horizontal radii, so rings shrink to a point at
        // the poles.
        float y = (float) Math.cos(v);
        return new Vector3f(cx + y * (float) Math.cos(u) * rx, cy + (float) Math.sin(v) * ry,
                cz + y * (float) Math.sin(u) * rz);
    }

    private static void quad(PoseStack p, VertexConsumer o, Vector3f a, Vector3f b, Vector3f c,
            Vector3f d, int color, int light, int overlay) {
        // The face normal is the cross product of the edges a→b and a→c. Near-zero results fall
        // back to straight up instead of normalizing a zero vector.
        Vector3f n = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
        if (n.lengthSquared() < 0.000001F) n.set(0, 1, 0); else n.normalize();
        vertex(p, o, a, n, color, light, overlay, 0, 0);
        vertex(p, o, b, n, color, light, overlay, 1, 0);
        vertex(p, o, c, n, color, light, overlay, 1, 1);
        vertex(p, o, d, n, color, light, overlay, 0, 1);
    }

    private static void vertex(PoseStack p, VertexConsumer o, Vector3f position, Vector3f normal,
            int color, int light, int overlay, float u, float v) {
        // This is where pixel coordinates become block units. The normal is transformed by the
        // same pose entry.
        o.addVertex(p.last(), position.x / 16F, position.y / 16F, position.z / 16F).setColor(color)
                .setUv(u, v).setOverlay(overlay).setLight(light)
                .setNormal(p.last(), normal.x, normal.y, normal.z);
    }

    private static int shade(int color, float multiplier) {
        // Alpha is kept as-is, and each channel is rounded and capped at 255. For example, 0x23
        // (35) × 1.08 = 37.8, which becomes 38.
        int a = color >>> 24;
        int red = Math.min(255, Math.round(((color >>> 16) & 255) * multiplier));
        int green = Math.min(255, Math.round(((color >>> 8) & 255) * multiplier));
        int blue = Math.min(255, Math.round((color & 255) * multiplier));
        return a << 24 | red << 16 | green << 8 | blue;
    }

    private PursuerSculpture() {}
}
