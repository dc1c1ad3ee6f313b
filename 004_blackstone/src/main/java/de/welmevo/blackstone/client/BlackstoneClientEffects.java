/*
 * Gives the mod's dimension its client-side look: a dark red fog and a hand-drawn sky. A mod-bus
 * listener registers one DimensionSpecialEffects under the id blackstone_world:blackstone, which a
 * dimension type selects through its effects field. The effects keep fog on in every column, drop
 * the sunrise band and derive the fog colour from brightness. In place of the vanilla sky they
 * draw a 200-block box of red gradients around the camera.
 */
package de.welmevo.blackstone.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import de.welmevo.blackstone.BlackstoneWorld;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = BlackstoneWorld.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class BlackstoneClientEffects {
    private static final ResourceLocation EFFECTS = ResourceLocation.fromNamespaceAndPath(BlackstoneWorld.MOD_ID, "blackstone");

    private BlackstoneClientEffects() { }

    @SubscribeEvent
    public static void registerDimensionEffects(final RegisterDimensionSpecialEffectsEvent event) {
        event.register(EFFECTS, new BlackstoneEffects());
    }

    private static final class BlackstoneEffects extends DimensionSpecialEffects {
        private BlackstoneEffects() {
            // Clouds at height 192, ground present, normal sky type, and neither a forced bright
            // lightmap nor constant ambient light.
            super(192.0F, true, SkyType.NORMAL, false, false);
        }

        @Override public Vec3 getBrightnessDependentFogColor(final Vec3 original, final float brightness) {
            // Strength runs from 0.12 in darkness to 0.30 at full brightness, where the colour is
            // (0.084, 0.0105, 0.0075). The incoming colour is ignored.
            double strength = 0.12 + brightness * 0.18;
            return new Vec3(0.28 * strength, 0.035 * strength, 0.025 * strength);
        }

        /**
         * Returning true for every column turns on the thick close-range fog everywhere.
         */
        @Override public boolean isFoggyAt(final int x, final int z) { return true; }
        /**
         * Null means no sunrise or sunset colour band is drawn.
         */
        @Override public float[] getSunriseColor(final float timeOfDay, final float partialTick) { return null; }

        // Replaces the vanilla sky with a dark red gradient box around the camera.
        @Override
        public boolean renderSky(final ClientLevel level, final int ticks, final float partialTick, final Matrix4f modelViewMatrix,
                                 final Camera camera, final Matrix4f projectionMatrix, final boolean isFoggy,
                                 final Runnable setupFog) {
            // Fog is set up first so the sky is drawn with the current fog. Depth writes are off
            // so terrain drawn later covers the sky, and culling is off because the faces are seen
            // from inside the box.
            setupFog.run();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::getPositionColorShader);
            // A white shader colour lets the vertex colours through unchanged.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            addSkySide(buffer, modelViewMatrix, -100.0F, -100.0F,  100.0F, -100.0F);
            addSkySide(buffer, modelViewMatrix,  100.0F, -100.0F,  100.0F,  100.0F);
            addSkySide(buffer, modelViewMatrix,  100.0F,  100.0F, -100.0F,  100.0F);
            addSkySide(buffer, modelViewMatrix, -100.0F,  100.0F, -100.0F, -100.0F);
            // The top cap at y = 100 uses the same dark red as the top edge of each wall, so no
            // seam shows.
            addVertex(buffer, modelViewMatrix, -100.0F, 100.0F, -100.0F, 0.12F, 0.002F, 0.001F);
            addVertex(buffer, modelViewMatrix, -100.0F, 100.0F,  100.0F, 0.12F, 0.002F, 0.001F);
            addVertex(buffer, modelViewMatrix,  100.0F, 100.0F,  100.0F, 0.12F, 0.002F, 0.001F);
            addVertex(buffer, modelViewMatrix,  100.0F, 100.0F, -100.0F, 0.12F, 0.002F, 0.001F);
            // The bottom cap at y = -100 is near black, matching the lowest wall colour.
            addVertex(buffer, modelViewMatrix, -100.0F, -100.0F,  100.0F, 0.025F, 0.0F, 0.0F);
            addVertex(buffer, modelViewMatrix, -100.0F, -100.0F, -100.0F, 0.025F, 0.0F, 0.0F);
            addVertex(buffer, modelViewMatrix,  100.0F, -100.0F, -100.0F, 0.025F, 0.0F, 0.0F);
            addVertex(buffer, modelViewMatrix,  100.0F, -100.0F,  100.0F, 0.025F, 0.0F, 0.0F);
            BufferUploader.drawWithShader(buffer.buildOrThrow());
            // The state changed above is undone after drawing so that later rendering starts from
            // defaults.
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            // Returning true tells the renderer to skip the vanilla sky.
            return true;
        }

        /**
         * Emits two quads for one wall from corner (x1, z1) to (x2, z2). The first fades from dark
         * red at y = 100 to the brightest red at the horizon y = 0, and the second runs from the
         * horizon down to near black at y = -100. The horizon vertices are repeated in reverse
         * order to start the second quad, so the four walls plus two caps give 10 quads.
         */
        private static void addSkySide(final BufferBuilder buffer, final Matrix4f matrix,
                                       final float x1, final float z1, final float x2, final float z2) {
            addVertex(buffer, matrix, x1, 100.0F, z1, 0.12F, 0.002F, 0.001F);
            addVertex(buffer, matrix, x2, 100.0F, z2, 0.12F, 0.002F, 0.001F);
            addVertex(buffer, matrix, x2,   0.0F, z2, 0.48F, 0.012F, 0.004F);
            addVertex(buffer, matrix, x1,   0.0F, z1, 0.48F, 0.012F, 0.004F);
            addVertex(buffer, matrix, x1,   0.0F, z1, 0.48F, 0.012F, 0.004F);
            addVertex(buffer, matrix, x2,   0.0F, z2, 0.48F, 0.012F, 0.004F);
            addVertex(buffer, matrix, x2, -100.0F, z2, 0.025F, 0.0F, 0.0F);
            addVertex(buffer, matrix, x1, -100.0F, z1, 0.025F, 0.0F, 0.0F);
        }

        private static void addVertex(final BufferBuilder buffer, final Matrix4f matrix, final float x, final float y, final float z,
                                      final float red, final float green, final float blue) {
            // Alpha is always 1, so the enabled blending still leaves the sky opaque.
            buffer.addVertex(matrix, x, y, z).setColor(red, green, blue, 1.0F);
        }
    }
}
