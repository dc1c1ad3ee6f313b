/*
 * Builds the ferryman procedurally from frusta, ellipsoids, tubes, trapezoid panels, a hood ring
 * and a textured disc, each broken into quads written straight to a VertexConsumer. Shapes are
 * given in model pixels and divided by 16 only in vertex, while pose translations divide by 16
 * themselves because PoseStack works in blocks. Three entry points draw separate passes: the lit
 * body, a full-bright pass for eyes and lantern glow, and the coin. Each pass begins with ground,
 * and renderEyes repeats renderBody's head transform so the eyes stay inside the hood. Light and
 * shade are baked into vertex colors by shade.
 */
package de.welmevo.ferryman.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class FerrymanSculpture {
  /**
   * Colors are packed ARGB with opaque alpha, and shade keeps that alpha unchanged.
   */
  private static final int CLOTH = 0xFF171523, CLOTH_2 = 0xFF242033, LEATHER = 0xFF49372F;
  private static final int METAL = 0xFF725737, SKIN = 0xFF554849;

  static void renderBody(
      PoseStack p,
      VertexConsumer o,
      int light,
      int overlay,
      float age,
      float headYaw,
      float headPitch) {
    // breathe swings in [-1, 1] with a period of 2π/0.045 ≈ 140 ticks; it lifts the head by at
    // most 0.004 blocks and rolls the arms by ±0.01 rad.
    float breathe = Mth.sin(age * 0.045F);
    p.pushPose();
    ground(p);
    // Negative Y is up in this space: the legs start near 0, the hood sits near -30 and the
    // lantern near -40.
    frustum(p, o, 0, -24.5F, 0, 5.4F, 3.6F, 7.7F, 5.1F, 10, CLOTH, light, overlay);
    frustum(p, o, 0, -26.0F, -20.0F, 7.8F, 4.4F, 6.2F, 4.0F, 10, CLOTH_2, light, overlay);
    frustum(p, o, 0, -14.0F, -0.2F, 6.0F, 3.9F, 8.4F, 5.5F, 12, CLOTH_2, light, overlay);
    leg(p, o, -2.550F, false, light, overlay);
    leg(p, o, 2.550F, true, light, overlay);
    // Robe folds in relief.
    panel(p, o, -5.8F, -14, -7.7F, -0.2F, -3.6F, CLOTH_2, light, overlay);
    // shade(CLOTH, 1.15F) gives 0xFF1A1828 (23→26, 21→24, 35→40), a lighter fold beside a darker
    // one at 0.82.
    panel(p, o, -2.4F, -14, -3.2F, -1.4F, -4.2F, shade(CLOTH, 1.15F), light, overlay);
    panel(p, o, 1.0F, -14, 2.4F, -0.5F, -4.25F, shade(CLOTH, 0.82F), light, overlay);
    panel(p, o, 4.0F, -14, 7.8F, -1.8F, -3.7F, CLOTH_2, light, overlay);
    ellipsoid(p, o, 0, -23.7F, 0.8F, 8.0F, 3.5F, 4.5F, 12, 4, CLOTH_2, light, overlay);
    // Head follows the look direction.
    p.pushPose(); p.translate(0, breathe * -0.004F, 0);
    p.mulPose(Axis.YP.rotation(headYaw * Mth.DEG_TO_RAD));
    // Pitch is damped to 45%, so a 40° look down tilts the hood only 18°.
    p.mulPose(Axis.XP.rotation(headPitch * Mth.DEG_TO_RAD * 0.45F));
    hood(p, o, 0, -30.2F, -0.5F, 6.300F, 8.0F, 3.7F, 5.2F, CLOTH_2, light, overlay);
    // A near-black ellipsoid inside the hood forms the shadowed face opening that the eyes sit in
    // front of.
    ellipsoid(p, o, 0, -29.6F, -1.2F, 3.3F, 4.7F, 2.4F, 10, 4, 0xFF08070C, light, overlay);
    frustum(p, o, 0, -31.5F, -27.2F, 0.750F, 0.800F, 0.450F, 0.550F, 6, SKIN, light, overlay);
    p.popPose();
    // The arms get opposite pitch and roll signs so they mirror each other; breathing adds a small
    // roll that grows on both sides together.
    arm(p, o, -6.4F, -23.2F, 0.2F, 0.130F, 0.120F + breathe * 0.01F, false, CLOTH_2, SKIN, light, overlay);
    arm(p, o, 6.4F, -23.2F, 0.2F, -0.130F, -0.120F - breathe * 0.01F, true, CLOTH_2, SKIN, light, overlay);
    frustum(p, o, 0, -14.6F, -12.6F, 6.150F, 4.0F, 6.400F, 4.200F, 12, LEATHER, light, overlay);
    ellipsoid(p, o, 0, -13.5F, -4.35F, 2.450F, 2.450F, 0.58F, 12, 3, shade(METAL, 0.72F), light,
        overlay);
    tube(p, o, -4.4F, -18.0F, -4.0F, -3.3F, -12.2F, -4.4F, 0.28F, 6, METAL, light, overlay);
    tube(p, o, 4.3F, -19.2F, -4.0F, 3.2F, -12.0F, -4.4F, 0.28F, 6, METAL, light, overlay);
    // The staff runs at x = -10 from below the feet (8) up to -40, where the lantern body is
    // centred.
    tube(p, o, -10.0F, 8.0F, 0.0F, -10.0F, -40.0F, 0.0F, 0.620F, 8, LEATHER, light, overlay);
    // Lantern frame at the top of the staff.
    tube(p, o, -15.0F, -44.0F, 0.0F, -5.0F, -44.0F, 0.0F, 0.420F, 8, METAL,
        light, overlay);
    tube(p, o, -15.0F, -36.5F, 0.0F, -5.0F, -36.5F, 0.0F, 0.420F, 8, METAL,
        light, overlay);
    tube(p, o, -14.7F, -44.0F, 0.0F, -14.7F, -36.5F, 0.0F, 0.420F, 8, METAL, light,
        overlay);
    tube(p, o, -5.3F, -44.0F, 0.0F, -5.3F, -36.5F, 0.0F, 0.420F, 8, METAL, light,
        overlay);
    ellipsoid(p, o, -10.0F, -40.2F, 0.0F, 3.400F, 3.2F, 1.7F, 8, 3, 0xFF75311F,
        light, overlay);
    tube(p, o, -10.0F, -44.0F, 0.0F, -10.0F, -47.5F, 0.0F, 0.350F, 7, METAL, light, overlay);
    p.popPose();
  }

  // Full-bright pass for the eyes and the lantern glow.
  static void renderEyes(
      PoseStack p,
      VertexConsumer o,
      int overlay,
      float age,
      float headYaw,
      float headPitch) {
    // Two pushes: the outer one holds ground for the glow, and the inner one carries the head
    // transform, which must match renderBody exactly or the eyes drift off the face.
    p.pushPose(); ground(p); p.pushPose();
    p.translate(0, Mth.sin(age * 0.045F) * -0.004F, 0);
    p.mulPose(Axis.YP.rotation(headYaw * Mth.DEG_TO_RAD));
    p.mulPose(Axis.XP.rotation(headPitch * Mth.DEG_TO_RAD * 0.45F));
    ellipsoid(p, o, -1.75F, -30.6F, -3.580F, 0.720F, 0.270F, 0.18F, 8, 2, 0xFFFF3A18,
        LightTexture.FULL_BRIGHT, overlay);
    ellipsoid(p, o, 1.75F, -30.6F, -3.580F, 0.720F, 0.270F, 0.18F, 8, 2, 0xFFFF3A18,
        LightTexture.FULL_BRIGHT, overlay);
    p.popPose();
    // Drawn after the inner pop so the glow stays on the lantern rather than turning with the
    // head; it sits at the front face of the lantern body, whose depth is 1.7.
    ellipsoid(p, o, -10.0F, -40.2F, -1.65F, 2.100F, 2.0F, 0.15F, 8, 3, 0xFFD74418, LightTexture.FULL_BRIGHT,
        overlay);
    p.popPose();
  }

  static void renderObolus(PoseStack p, VertexConsumer o, int light, int overlay) {
    // The disc at z = -4.96 lies just in front of the buckle ellipsoid, whose front reaches -4.35
    // - 0.58 = -4.93.
    p.pushPose(); ground(p); texturedDisc(p, o, 0, -13.5F, -4.96F, 2.2F, 2.2F, light, overlay); p.popPose();
  }

  private static void ground(PoseStack p) {
    // Net offset is 1.4885 - 15/32 = 1.4885 - 0.46875 = 1.01975 blocks along +Y; every pass must
    // apply it identically.
    p.translate(0, 1.4885F, 0); p.translate(0, -15.0F / 32.0F, 0);
  }

  private static void leg(PoseStack p, VertexConsumer o, float x, boolean mirrored, int light, int overlay) {
    // The mirrored flag flips the roll so the two legs splay in opposite directions.
    p.pushPose(); p.translate(x / 16, 0, 0); p.mulPose(Axis.ZP.rotation(mirrored ? -0.035F : 0.035F));
    // Leg shapes are in pixels relative to the translated, rolled hip.
    frustum(p, o, 0, 0, 6.3F, 2.0F, 2.25F, 1.65F, 1.85F, 8, shade(CLOTH, .88F), light, overlay);
    ellipsoid(p, o, 0, 6.25F, -1.35F, 2.35F, 1.45F, 3.25F, 8, 3, 0xFF211B20, light, overlay);
    frustum(p, o, 0, 4.8F, 6.0F, 1.9F, 2.05F, 2.15F, 2.45F, 8, LEATHER, light, overlay); p.popPose();
  }

  private static void arm(PoseStack p, VertexConsumer o, float x, float y, float z, float pitch,
      float roll, boolean mirrored, int sleeve, int hand, int light, int overlay) {
    // Roll is applied before pitch, so the pitch axis is the already-rolled X axis.
    p.pushPose(); p.translate(x / 16, y / 16, z / 16); p.mulPose(Axis.ZP.rotation(roll));
    p.mulPose(Axis.XP.rotation(pitch));
    frustum(p, o, 0, 0, 10.5F, 2.8F, 3.0F, 2.15F, 2.35F, 8, sleeve, light, overlay);
    // Forearm, hand and three fingers.
    frustum(p, o, 0, 9, 17, 2.20f, 2.35f, 1.65f, 1.75f, 7, shade(hand, 1.06f), light, overlay);
    ellipsoid(p, o, 0, 17.3f, -.25f, 1.75f, 2.2f, 1.45f, 7, 3, hand, light, overlay);
    // The outer fingers (i = ±1) reach 0.5 px past the middle one, and mirrored bends the tips toward its
    // own side.
    for (int i = -1; i <= 1; i++)
      tube(p, o, i * 1.05f, 18.2f, -.80f, i * 1.05f + (mirrored ? .2f : -.2f), 21.0F + Math.abs(i) * .5F,
          -1.15F, 0.28F, 5, hand, light, overlay);
    p.popPose();
  }

  private static void hood(PoseStack p, VertexConsumer o, float cx, float cy, float z, float rxOut,
      float ryOut, float rxIn, float ryIn, int color, int light, int overlay) {
    final int s = 16;
    // The outer ring spans z - 3.1 to z + 3.0, and the inner front ring sits 0.1 further forward
    // so the rolled rim does not sit flush with the outer one.
    float outerFront = z - 3.1F, outerBack = z + 3.0F, innerFront = outerFront - 0.1F;
    for (int i = 0; i < s; i++) {
      // Sixteen segments around a full ellipse; each one emits one rim quad and one skirt quad.
      double a0 = Math.PI * 2 * i / s, a1 = Math.PI * 2 * (i + 1) / s;
      Vector3f ofl = new Vector3f(cx + (float) Math.cos(a0) * rxOut,
          cy + (float) Math.sin(a0) * ryOut, outerFront);
      Vector3f ofr = new Vector3f(cx + (float) Math.cos(a1) * rxOut,
          cy + (float) Math.sin(a1) * ryOut, outerFront);
      Vector3f obl = new Vector3f(ofl.x, ofl.y, outerBack);
      Vector3f obr = new Vector3f(ofr.x, ofr.y, outerBack);
      Vector3f ifl = new Vector3f(cx + (float) Math.cos(a0) * rxIn,
          cy + (float) Math.sin(a0) * ryIn, innerFront);
      Vector3f ifr = new Vector3f(cx + (float) Math.cos(a1) * rxIn,
          cy + (float) Math.sin(a1) * ryIn, innerFront);
      quad(p, o, ofl, ofr, ifr, ifl, shade(color, 1.12f), light, overlay); // rolled front edge is lit
      // This band joins the front and back outer rings at the same radius, with reversed order
      // relative to the rim so it faces outward.
      quad(p, o, ofr, ofl, obl, obr, color, light, overlay); // outer skirt and crown
    }
    // Darker back of the hood.
    ellipsoid(p, o, cx, cy, outerBack - 1.2f, rxOut * .92f, ryOut * .96f, 3.0f, 12, 5,
        shade(color, .82f), light, overlay);
  }

  private static void panel(PoseStack p, VertexConsumer o, float x0, float y0, float x1, float y1,
      float z, int color, int light, int overlay) {
    float topWidth = 3.5F;
    // The panel is a trapezoid: the top edge runs x0 to x0 + 3.5 at y0 and the bottom runs x1 to
    // x1 + 3.8 at y1; for the second fold that gives -2.4..1.1 at -14 and -3.2..0.6 at -1.4.
    float x2 = x0 + topWidth, x3 = x1 + 3.8F, y3 = y1;
    quad(p, o, new Vector3f(x0, y0, z), new Vector3f(x2, y0, z - .15f), new Vector3f(x3, y3, z),
        new Vector3f(x1, y1, z + .12f), color, light, overlay);
    // A darker copy 0.9 behind the front face with reversed winding, so the fold is visible from
    // behind.
    quad(p, o, new Vector3f(x2, y0, z + 0.9F), new Vector3f(x0, y0, z + 0.9F),
        new Vector3f(x1, y1, z + 0.9F), new Vector3f(x3, y3, z + 0.9F), shade(color, .72f), light, overlay);
  }

  private static void texturedDisc(PoseStack pose, VertexConsumer out, float cx, float cy, float z,
      float rx, float ry, int light, int overlay) {
    int segments = 20;
    Vector3f normal = new Vector3f(0, 0, -1), center = new Vector3f(cx, cy, z);
    for (int i = 0; i < segments; i++) {
      // Angles start at -π/2 and decrease, which reverses the winding so the disc faces -Z to
      // match its normal.
      double a0 = -Math.PI / 2 - Math.PI * 2 * i / segments, a1 = -Math.PI / 2
          - Math.PI * 2 * (i + 1) / segments;
      Vector3f p0 = new Vector3f(cx + (float) Math.cos(a0) * rx, cy + (float) Math.sin(a0) * ry, z);
      Vector3f p1 = new Vector3f(cx + (float) Math.cos(a1) * rx, cy + (float) Math.sin(a1) * ry, z);
      // Each slice is a triangle sent as a quad by repeating the centre, with UVs mapped from the
      // unit circle around (0.5, 0.5).
      vertex(pose, out, center, normal, 0xFFFFFFFF, light, overlay, .5f, .5f);
      vertex(pose, out, p0, normal, 0xFFFFFFFF, light, overlay, .5f + (float) Math.cos(a0) * .5f,
          .5f + (float) Math.sin(a0) * .5f);
      vertex(pose, out, p1, normal, 0xFFFFFFFF, light, overlay, .5f + (float) Math.cos(a1) * .5f,
          .5f + (float) Math.sin(a1) * .5f);
      vertex(pose, out, center, normal, 0xFFFFFFFF, light, overlay, .5f, .5f);
    }
  }

  // Elliptic frustum along local Y, capped at both ends.
  private static void frustum(PoseStack p, VertexConsumer o, float cx, float yTop, float yBottom,
      float rxTop, float rzTop, float rxBottom, float rzBottom, int sides, int base, int light, int overlay) {
    for (int i = 0; i < sides; i++) {
      double a0 = Math.PI * 2 * i / sides, a1 = Math.PI * 2 * (i + 1) / sides;
      Vector3f t0 = ring(cx, yTop, rxTop, rzTop, a0), t1 = ring(cx, yTop, rxTop, rzTop, a1);
      Vector3f b1 = ring(cx, yBottom, rxBottom, rzBottom, a1), b0 = ring(cx, yBottom, rxBottom,
          rzBottom, a0);
      // Only the -X half darkens less: a side centred at angle π gets 0.78 + 0.25 = 1.03, while
      // every side on the +X half stays at 0.78.
      float curve = 0.78F + 0.25F * (float) Math.max(0, -Math.cos((a0 + a1) * 0.5));
      quad(p, o, t0, t1, b1, b0, shade(base, curve), light, overlay);
      // ring has no Z centre, so the caps also sit at z = 0; frustum assumes the axis runs through
      // z = 0.
      Vector3f ct = new Vector3f(cx, yTop, 0), cb = new Vector3f(cx, yBottom, 0);
      // Caps are triangles sent as quads with the centre repeated; the top is lightened by 1.08
      // and the bottom darkened to 0.62.
      quad(p, o, ct, t1, t0, ct, shade(base, 1.08f), light, overlay);
      quad(p, o, cb, b0, b1, cb, shade(base, .62f), light, overlay);
    }
  }

  private static void ellipsoid(PoseStack p, VertexConsumer o, float cx, float cy, float cz,
      float rx, float ry, float rz, int sides, int stacks, int base, int light, int overlay) {
    for (int i = 0; i < stacks; i++) {
      // Latitude runs from -π/2 to π/2 in equal bands; at the poles cos(p) is 0, so a band edge
      // collapses to a single point.
      double p0 = -Math.PI / 2 + Math.PI * i / stacks, p1 = -Math.PI / 2
          + Math.PI * (i + 1) / stacks;
      for (int j = 0; j < sides; j++) {
        double a0 = Math.PI * 2 * j / sides, a1 = Math.PI * 2 * (j + 1) / sides;
        // Same side shading as frustum, ranging from 0.8 to 1.02.
        float curve = 0.8F + 0.22F * (float) Math.max(0, -Math.cos((a0 + a1) * 0.5));
        quad(p, o, ell(cx, cy, cz, rx, ry, rz, p0, a0), ell(cx, cy, cz, rx, ry, rz, p0, a1),
            ell(cx, cy, cz, rx, ry, rz, p1, a1), ell(cx, cy, cz, rx, ry, rz, p1, a0),
            shade(base, curve), light, overlay);
      }
    }
  }

  private static void tube(PoseStack p, VertexConsumer o, float x0, float y0, float z0, float x1,
      float y1, float z1, float r, int sides, int base, int light, int overlay) {
    Vector3f d = new Vector3f(x1 - x0, y1 - y0, z1 - z0);
    float len = d.length();
    // A near-zero length would make normalize and rotationTo undefined, so the tube is skipped.
    if (len < .001f)
      return;
    d.normalize();
    p.pushPose();
    p.translate(x0 / 16, y0 / 16, z0 / 16);
    // Rotates local +Y onto the direction, so the constant-radius frustum grows from the start
    // point to length len.
    p.mulPose(new Quaternionf().rotationTo(new Vector3f(0, 1, 0), d));
    frustum(p, o, 0, 0, len, r, r, r, r, sides, base, light, overlay);
    p.popPose();
  }

  private static Vector3f ring(float cx, float y, float rx, float rz, double a) {
    return new Vector3f(cx + (float) Math.cos(a) * rx, y, (float) Math.sin(a) * rz);
  }

  private static Vector3f ell(float cx, float cy, float cz, float rx, float ry, float rz, double p,
      double a) {
    float cp = (float) Math.cos(p);
    return new Vector3f(cx + cp * (float) Math.cos(a) * rx, cy + (float) Math.sin(p) * ry,
        cz + cp * (float) Math.sin(a) * rz);
  }

  private static void quad(PoseStack p, VertexConsumer o, Vector3f a, Vector3f b, Vector3f c,
      Vector3f d, int color, int light, int overlay) {
    // The normal is (b - a) × (c - a); at ellipsoid poles a and b coincide, the product is zero,
    // and the normal falls back to +Y instead of normalising a zero vector.
    Vector3f n = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
    if (n.lengthSquared() < 1.0e-6f)
      n.set(0, 1, 0); else n.normalize();
    // UVs are the unit-square corners, so the texture maps once across every quad.
    vertex(p, o, a, n, color, light, overlay, 0, 0);
    vertex(p, o, b, n, color, light, overlay, 1, 0);
    vertex(p, o, c, n, color, light, overlay, 1, 1);
    vertex(p, o, d, n, color, light, overlay, 0, 1);
  }

  private static void vertex(PoseStack p, VertexConsumer o, Vector3f position, Vector3f normal,
      int color, int light, int overlay, float u, float v) {
    // Pixel coordinates become blocks here; the position uses the current pose matrix and the
    // normal uses the pose's normal transform.
    o.addVertex(p.last(), position.x / 16, position.y / 16, position.z / 16).setColor(color)
        .setUv(u, v).setOverlay(overlay).setLight(light).setNormal(p.last(), normal.x, normal.y, normal.z);
  }

  private static int shade(int c, float f) {
    // Each RGB channel is scaled and capped at 255, while alpha passes through unchanged.
    int a = c >>> 24, r = Math.min(255, Math.round(((c >>> 16) & 255) * f)), g = Math.min(255,
        Math.round(((c >>> 8) & 255) * f));
    int b = Math.min(255, Math.round((c & 255) * f));
    return (a << 24) | (r << 16) | (g << 8) | b;
  }

  private FerrymanSculpture() {
  }
}
