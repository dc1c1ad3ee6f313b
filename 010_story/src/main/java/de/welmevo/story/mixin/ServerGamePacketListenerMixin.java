/*
 * Patches the server's movement packet handling so that players in a cutscene are not rejected for
 * moving too fast, using two entity tags as the switch.
 */
package de.welmevo.story.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerMixin {
    /**
     * Shadowed so the injected method can read this connection's player.
     */
    @Shadow
    public ServerPlayer player;

    /**
     * Lifts the moved-too-quickly limit while the player or their camera is
     * tagged as part of an active cutscene.
     */
    @ModifyConstant(
            method = "handleMovePlayer",
            constant = @Constant(floatValue = 100.0F))
    private float welmevo$cutsceneMovementLimit(float original) {
        // Either tag is enough: the player's own tag, or the tag on the entity they are viewing
        // through. With neither, the vanilla limit is kept.
        return player.getTags().contains("welmevo_cutscene_active")
                || player.getCamera().getTags().contains("welmevo_cutscene_camera")
                ? Float.MAX_VALUE
                : original;
    }
}
