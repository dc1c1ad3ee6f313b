/*
 * Client-only visuals for the Blackstone dimension. On the mod bus, one effects object is
 * registered under blackstone_world:blackstone, and isBlackstone checks whether a level's
 * dimension type names that location. The effects keep fog on everywhere, draw no sunrise glow and
 * tint the fog dark red by brightness. They also replace the vanilla sky with a colour-graded box
 * drawn around the camera, with state set up before drawing and restored afterwards.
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
    /**
     * This is the shared key: a level gets these effects exactly when its dimension type's effects
     * location equals this id, and isBlackstone compares against the same value.
     */
    private static final ResourceLocation EFFECTS =
        ResourceLocation.fromNamespaceAndPath(BlackstoneWorld.MOD_ID, "blackstone");

    private BlackstoneClientEffects() {
    }

    @SubscribeEvent
    public static void registerDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(EFFECTS, new BlackstoneEffects());
    }

    public static boolean isBlackstone(ClientLevel level) {
        // Returns false for a null level, so callers can pass Minecraft's current level even when
        // none is loaded.
        return level != null && EFFECTS.equals(level.dimensionType().effectsLocation());
    }

    private static final class BlackstoneEffects extends DimensionSpecialEffects {
        private BlackstoneEffects() {
            // The arguments are: cloud level 192, has ground, normal sky type, no forced bright
            // lightmap and no constant ambient light.
            super(192.0F, true, DimensionSpecialEffects.SkyType.NORMAL, false, false);
        }

        @Override
        public Vec3 getBrightnessDependentFogColor(Vec3 original, float brightness) {
            // The incoming colour is ignored. At brightness 0, strength is 0.12 and the fog is
            // (0.0336, 0.0042, 0.003); at brightness 1, strength is 0.30 and the fog is (0.084,
            // 0.0105, 0.0075).
            double strength = 0.12D + brightness * 0.18D;
            return new Vec3(0.28D * strength, 0.035D * strength, 0.025D * strength);
        }

        @Override
        public boolean isFoggyAt(int x, int z) {
            // Returning true for every column applies thick fog across the whole dimension.
            return true;
        }

        @Override
        public float[] getSunriseColor(float timeOfDay, float partialTick) {
            // Null means no sunrise or sunset glow is drawn.
            return null;
        }

        // Draws a dark red gradient box around the camera instead of the vanilla sky.
        @Override
        public boolean renderSky(
            ClientLevel level,
            int ticks,
            float partialTick,
            Matrix4f modelViewMatrix,
            Camera camera,
            Matrix4f projectionMatrix,
            boolean isFoggy,
            Runnable setupFog
        ) {
            // Fog is set up first so the sky geometry is fogged like the rest of the scene.
            setupFog.run();
            // Depth writes are off so the box never hides terrain, and culling is off so every
            // face shows whatever its winding.
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::getPositionColorShader);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            // In QUADS mode each four consecutive vertices form one quad, so every addVertex group
            // below must come in fours.
            BufferBuilder buffer = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            // Four walls, each drawn as two quads running between corners of the square from -100
            // to 100.
            addSkySide(buffer, modelViewMatrix, -100.0F, -100.0F, 100.0F, -100.0F);
            addSkySide(buffer, modelViewMatrix, 100.0F, -100.0F, 100.0F, 100.0F);
            addSkySide(buffer, modelViewMatrix, 100.0F, 100.0F, -100.0F, 100.0F);
            addSkySide(buffer, modelViewMatrix, -100.0F, 100.0F, -100.0F, -100.0F);
            // The top cap at y 100 uses the wall-top colour, so it joins the walls seamlessly.
            addVertex(buffer, modelViewMatrix, -100.0F, 100.0F, -100.0F, 0.12F, 0.002F, 0.001F);
            addVertex(buffer, modelViewMatrix, -100.0F, 100.0F, 100.0F, 0.12F, 0.002F, 0.001F);
            addVertex(buffer, modelViewMatrix, 100.0F, 100.0F, 100.0F, 0.12F, 0.002F, 0.001F);
            addVertex(buffer, modelViewMatrix, 100.0F, 100.0F, -100.0F, 0.12F, 0.002F, 0.001F);
            // The bottom cap at y -100 uses the darkest colour, matching the lower wall edges.
            addVertex(buffer, modelViewMatrix, -100.0F, -100.0F, 100.0F, 0.025F, 0.0F, 0.0F);
            addVertex(buffer, modelViewMatrix, -100.0F, -100.0F, -100.0F, 0.025F, 0.0F, 0.0F);
            addVertex(buffer, modelViewMatrix, 100.0F, -100.0F, -100.0F, 0.025F, 0.0F, 0.0F);
            addVertex(buffer, modelViewMatrix, 100.0F, -100.0F, 100.0F, 0.025F, 0.0F, 0.0F);
            BufferUploader.drawWithShader(buffer.buildOrThrow());
            // Depth writes, culling, blending and shader colour are restored so the following
            // rendering is unaffected.
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            // Returning true tells the renderer the sky is handled and the vanilla sky is skipped.
            return true;
        }

        /**
         * Builds one wall from (x1,z1) to (x2,z2): an upper quad fading from 0.12 red at y 100 to
         * the brightest 0.48 at y 0, and a lower quad fading back to 0.025 at y -100.
         */
        private static void addSkySide(
            BufferBuilder buffer,
            Matrix4f matrix,
            float x1,
            float z1,
            float x2,
            float z2
        ) {
            addVertex(buffer, matrix, x1, 100.0F, z1, 0.12F, 0.002F, 0.001F);
            addVertex(buffer, matrix, x2, 100.0F, z2, 0.12F, 0.002F, 0.001F);
            addVertex(buffer, matrix, x2, 0.0F, z2, 0.48F, 0.012F, 0.004F);
            addVertex(buffer, matrix, x1, 0.0F, z1, 0.48F, 0.012F, 0.004F);
            // The horizon vertices are repeated because QUADS cannot share vertices, so the second
            // quad needs its own four.
            addVertex(buffer, matrix, x1, 0.0F, z1, 0.48F, 0.012F, 0.004F);
            addVertex(buffer, matrix, x2, 0.0F, z2, 0.48F, 0.012F, 0.004F);
            addVertex(buffer, matrix, x2, -100.0F, z2, 0.025F, 0.0F, 0.0F);
            addVertex(buffer, matrix, x1, -100.0F, z1, 0.025F, 0.0F, 0.0F);
        }

        private static void addVertex(
            BufferBuilder buffer,
            Matrix4f matrix,
            float x,
            float y,
            float z,
            float red,
            float green,
            float blue
        ) {
            // The matrix transforms the position, and alpha is always fully opaque.
            buffer.addVertex(matrix, x, y, z).setColor(red, green, blue, 1.0F);
        }
    }
}
