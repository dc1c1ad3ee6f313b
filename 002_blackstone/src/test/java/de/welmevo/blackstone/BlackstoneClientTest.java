package de.welmevo.blackstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferUploader;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import standin.Host;

class BlackstoneClientTest {
    private static final String PACK = "mod/blackstone_world:texturepacks/blackstone_world";

    @Test
    void blackstoneDimensionGetsItsSkyAndFogAndTheTexturePackWhileThePlayerIsIn() {
        Host host = BlackstoneHost.start();
        ServerLevel blackstone = host.server().createLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("blackstone_world", "blackstone")),
            new DimensionType(ResourceLocation.fromNamespaceAndPath("blackstone_world", "blackstone")));
        Minecraft client = host.client();
        ServerPlayer player = host.login("Nachtwanderer", false, blackstone);
        host.tick(1);

        assertTrue(client.getResourcePackRepository().getSelectedPacks().stream().anyMatch(pack -> pack.getId().equals(PACK)));
        DimensionSpecialEffects effects = DimensionSpecialEffects.forType(client.level.dimensionType());
        Vec3 fog = effects.getBrightnessDependentFogColor(new Vec3(1.0D, 1.0D, 1.0D), 1.0F);
        assertEquals(0.084D, fog.x, 1.0E-9D);
        assertEquals(0.0105D, fog.y, 1.0E-9D);
        assertTrue(effects.isFoggyAt(0, 0));
        assertNull(effects.getSunriseColor(0.0F, 0.0F));
        assertTrue(effects.renderSky(client.level, 0, 0.0F, new Matrix4f(), new Camera(), new Matrix4f(), true, () -> { }));
        assertEquals(40, BufferUploader.lastDrawn().vertexCount());

        host.logout(player);
        host.tick(1);
        assertFalse(client.getResourcePackRepository().getSelectedPacks().stream().anyMatch(pack -> pack.getId().equals(PACK)));
        assertEquals(2, client.resourceReloads());
    }
}
