// Stand-in for Minecraft's MobEffect (host, not rebuilt): a kind of status effect, registered by id.
package net.minecraft.world.effect;

public class MobEffect {
}
