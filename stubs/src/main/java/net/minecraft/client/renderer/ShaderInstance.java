// Stand-in for Minecraft's ShaderInstance (host, not rebuilt): a GPU shader program by name (no GPU here).
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }
}
