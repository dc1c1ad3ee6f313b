/*
 * Injects at the start of the client's per-category volume lookup and, while story gameplay is
 * active, returns the music volume from ClientOptionOverridePolicy instead of the stored option.
 */
package de.welmevo.story.mixin;

import de.welmevo.story.client.ClientOptionOverridePolicy;
import de.welmevo.story.client.StoryClientOptionOverrides;

import net.minecraft.client.Options;
import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Options.class)
public abstract class OptionsMixin {
    @Inject(
            method = "getSoundSourceVolume",
            at = @At("HEAD"),
            cancellable = true)
    private void welmevo$muteMusicDuringGameplay(
            SoundSource source,
            CallbackInfoReturnable<Float> callback) {
        // For any other category, or when gameplay is inactive, no return value is set and the
        // normal option value is used.
        if (source == SoundSource.MUSIC && StoryClientOptionOverrides.isGameplayActive()) {
            callback.setReturnValue(ClientOptionOverridePolicy.musicVolume(true, 1.0F));
        }
    }
}
