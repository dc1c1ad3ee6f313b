// Stand-in for Minecraft's LightTexture (host, not rebuilt): packed light values (block light in the low, sky light in
// the high half, each 0 to 15 times 16).
package net.minecraft.client.renderer;

public final class LightTexture {
    public static final int FULL_BRIGHT = pack(15, 15);

    private LightTexture() {
    }

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
