// Stand-in for Minecraft's DimensionSpecialEffects (host, not rebuilt, with NeoForge's renderSky hook): how the client
// shows a dimension's sky and fog. The effects registered with RegisterDimensionSpecialEffectsEvent are found by a
// dimension type's effects location.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public abstract class DimensionSpecialEffects {
    private static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new ConcurrentHashMap<>();
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    /** The effects registered for the type's effects location, or null when none is (the host falls back to the overworld's). */
    public static DimensionSpecialEffects forType(DimensionType type) {
        return EFFECTS.get(type.effectsLocation());
    }

    /** The host's registration (RegisterDimensionSpecialEffectsEvent). */
    public static void register(ResourceLocation location, DimensionSpecialEffects effects) {
        EFFECTS.put(location, effects);
    }

    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness);

    public abstract boolean isFoggyAt(int x, int z);

    public float[] getSunriseColor(float timeOfDay, float partialTicks) {
        return null;
    }

    /** NeoForge: draws the sky itself and returns true, or returns false for the vanilla sky. */
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelViewMatrix, Camera camera, Matrix4f projectionMatrix,
            boolean isFoggy, Runnable setupFog) {
        return false;
    }

    public enum SkyType {
        NORMAL
    }
}
