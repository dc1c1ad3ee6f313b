/*
 * Plays a two-phase ending: scrolling credits with music over a cover image, followed by a timed
 * cliffhanger scene with a portrait, captions and two sound cues. `tick` advances `elapsedTicks`,
 * and that counter drives everything: `render` picks the phase by comparing it with
 * `REVEAL_TICKS`, the scroll position is interpolated from it, and `cliffText` maps ticks after
 * the reveal to captions. Two buttons send a transfer command. Every sound started here is tracked
 * so it can be stopped on transfer or when the screen is removed. Space jumps straight to the
 * cliffhanger.
 */
package de.welmevo.story.client;

import de.welmevo.story.content.StoryContent;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public final class WelmevoCreditsScreen extends Screen {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("welmevo_story", "textures/gui/credits_background.png");
    private static final ResourceLocation ELIAS_PORTRAIT = ResourceLocation.fromNamespaceAndPath("welmevo_story", "textures/gui/elias_portrait.png");
    /**
     * Both constants are 4692, so the credits scroll ends exactly when the cliffhanger scene
     * begins.
     */
    private static final int REVEAL_TICKS = 4692;
    private static final int CLIFFHANGER_START_TICKS = 4692;
    /**
     * Cues are scheduled relative to the cliffhanger start: the knocks at scene tick 580 (absolute
     * 5272) and the voice at scene tick 690 (absolute 5382).
     */
    private static final int KNOCKS_TICK = CLIFFHANGER_START_TICKS + 580;
    private static final int VOICE_TICK = CLIFFHANGER_START_TICKS + 690;
    /**
     * Thirty keys, story.1 through story.30, listed in scroll order.
     */
    private static final List<String> STORY_KEYS = IntStream.rangeClosed(1, 30)
            .mapToObj(index -> "credits.welmevo_story.story." + index)
            .toList();

    private final List<FormattedCharSequence> lines = new ArrayList<>();
    private SimpleSoundInstance music;
    private boolean musicStarted;
    /**
     * Every cue started is kept here so `stopAllSounds` can stop it.
     */
    private final List<SimpleSoundInstance> cliffhangerSounds = new ArrayList<>();
    private Button blackstoneButton;
    private Button lobbyButton;
    private int elapsedTicks;
    private int contentHeight;
    private boolean knocksPlayed;
    private boolean voicePlayed;

    public WelmevoCreditsScreen() {
        super(Component.translatable("credits.welmevo_story.title"));
    }

    @Override
    protected void init() {
        ChurchHorrorAmbience.setActive(false);
        Minecraft.getInstance().getSoundManager().stop(null, SoundSource.WEATHER);
        if (Minecraft.getInstance().level != null) {
            Minecraft.getInstance().level.setRainLevel(0.0F);
            Minecraft.getInstance().level.setThunderLevel(0.0F);
        }
        lines.clear();
        // Wrap width is clamped to the range 220 to 520; on a 400-wide screen it is 400 - 72 =
        // 328.
        int textWidth = Math.min(520, Math.max(220, width - 72));
        lines.add(Component.translatable("credits.welmevo_story.heading")
                .withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD).getVisualOrderText());
        lines.add(FormattedCharSequence.EMPTY);
        for (String key : STORY_KEYS) {
            lines.addAll(font.split(Component.translatable(key), textWidth));
            lines.add(FormattedCharSequence.EMPTY);
        }
        // Each row takes the font height plus 3 pixels, the same step `render` uses, so this is
        // the full scroll height.
        contentHeight = lines.size() * (font.lineHeight + 3);

        int gap = 8;
        // Two buttons share a row with an 8-pixel gap, each at most 170 wide; on a 300-wide screen
        // each one is (300 - 36 - 8) / 2 = 128.
        int buttonWidth = Math.min(170, (width - 36 - gap) / 2);
        int rowWidth = buttonWidth * 2 + gap;
        blackstoneButton = addRenderableWidget(Button.builder(Component.translatable("credits.welmevo_story.to_blackstone"), ignored -> transfer("blackrock"))
                .bounds((width - rowWidth) / 2, height - 34, buttonWidth, 22).build());
        lobbyButton = addRenderableWidget(Button.builder(Component.translatable("credits.welmevo_story.to_lobby"), ignored -> transfer("lobby"))
                .bounds((width - rowWidth) / 2 + buttonWidth + gap, height - 34, buttonWidth, 22).build());
        // init runs again on resize, and the flag makes the music start only once per screen.
        if (!musicStarted) {
            musicStarted = true;
            // Kept in a field so `stopMusic` can stop exactly this instance.
            music = SimpleSoundInstance.forUI(StoryContent.THE_DESCENT.get(), 1.0F, 0.82F);
            Minecraft.getInstance().getSoundManager().play(music);
        }
    }

    @Override
    public void tick() {
        elapsedTicks++;
        // `stopMusic` clears the field, so calls after the first one do nothing.
        if (elapsedTicks >= REVEAL_TICKS) stopMusic();
        // Each flag makes its cue play only once. A Space skip only moves the counter to the
        // reveal, so both cues still play after their normal delays.
        if (!knocksPlayed && elapsedTicks >= KNOCKS_TICK) {
            knocksPlayed = true;
            playCliffhangerSound(StoryContent.BLACKSTONE_CLIFFHANGER_KNOCKS.get(), 0.9F);
        }
        if (!voicePlayed && elapsedTicks >= VOICE_TICK) {
            voicePlayed = true;
            playCliffhangerSound(StoryContent.BLACKSTONE_CLIFFHANGER_VOICE.get(), 1.0F);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        drawCoverBackground(graphics);
        if (elapsedTicks >= REVEAL_TICKS) {
            renderCliffhanger(graphics, mouseX, mouseY, partialTick);
            return;
        }

        graphics.fill(0, 0, width, height, 0x5F090707);
        int panelWidth = Math.min(610, width - 24);
        graphics.fill(width / 2 - panelWidth / 2, 0, width / 2 + panelWidth / 2, height, 0x66000000);

        // Progress runs from 0 to 1 across the credits phase, with `partialTick` smoothing motion
        // between ticks. The first row moves from just above the button strip up to
        // `contentHeight` above the screen middle, so the last row ends just above the middle.
        float progress = Mth.clamp((elapsedTicks + partialTick) / (float) REVEAL_TICKS, 0.0F, 1.0F);
        float startY = height - 38.0F;
        float finalY = height / 2.0F - contentHeight;
        int y = Math.round(Mth.lerp(progress, startY, finalY));
        int lineStep = font.lineHeight + 3;
        for (FormattedCharSequence line : lines) {
            // Rows are drawn only between just above the top edge and just above the button strip;
            // all other rows are skipped.
            if (y > -lineStep && y < height - 42) {
                graphics.drawCenteredString(font, line, width / 2, y, 0xFFF3E7D1);
            }
            y += lineStep;
        }

        // Drawn after the text so it covers any row that reaches behind the buttons.
        graphics.fill(0, height - 44, width, height, 0x99000000);
        blackstoneButton.render(graphics, mouseX, mouseY, partialTick);
        lobbyButton.render(graphics, mouseX, mouseY, partialTick);
        if (elapsedTicks < REVEAL_TICKS) {
            graphics.drawCenteredString(font, Component.translatable("credits.welmevo_story.skip"), width / 2, height - 55, 0x99D7C6AD);
        }
    }

    private void renderCliffhanger(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Ticks elapsed since the cliffhanger began.
        int sceneTick = Math.max(0, elapsedTicks - CLIFFHANGER_START_TICKS);
        graphics.fill(0, 0, width, height, 0xE9000000);

        // The portrait side is the smaller of 46% of width and 48% of height, capped at 420. On
        // 854×480 this is min(392, 230) = 230, and `portraitY` becomes max(12, 125 - 64) = 61.
        int enlargedPortrait = Math.min(420, Math.min((int) (width * 0.46F), (int) (height * 0.48F)));
        int portraitX = (width - enlargedPortrait) / 2;
        int portraitY = Math.max(12, (height - enlargedPortrait) / 2 - 64);
        int portraitEnd = 835;
        if (sceneTick < portraitEnd) {
            // Alpha fades in over 55 ticks starting at scene tick 18, fades out over the last 45
            // ticks before tick 835, and peaks at 0.82. At scene tick 46 it is 28/55 × 0.82 ≈
            // 0.42.
            float fadeInPortrait = Mth.clamp((sceneTick - 18) / 55.0F, 0.0F, 1.0F);
            float fadeOutPortrait = Mth.clamp((portraitEnd - sceneTick) / 45.0F, 0.0F, 1.0F);
            float alpha = Math.min(fadeInPortrait, fadeOutPortrait) * 0.82F;
            graphics.setColor(0.72F, 0.64F, 0.53F, alpha);
            graphics.blit(ELIAS_PORTRAIT, portraitX, portraitY, 0.0F, 0.0F, enlargedPortrait, enlargedPortrait, enlargedPortrait, enlargedPortrait);
            // The tint is reset before the frame is drawn so the frame and later drawing use full
            // color.
            graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            // Four 2-pixel strips frame the portrait: top, bottom, left and right.
            graphics.fill(portraitX - 2, portraitY - 2, portraitX + enlargedPortrait + 2, portraitY, 0x997A6241);
            graphics.fill(portraitX - 2, portraitY + enlargedPortrait, portraitX + enlargedPortrait + 2, portraitY + enlargedPortrait + 2, 0x997A6241);
            graphics.fill(portraitX - 2, portraitY, portraitX, portraitY + enlargedPortrait, 0x997A6241);
            graphics.fill(portraitX + enlargedPortrait, portraitY, portraitX + enlargedPortrait + 2, portraitY + enlargedPortrait, 0x997A6241);
        }

        CliffText cliffText = cliffText(sceneTick);
        if (cliffText != null) {
            int textWidth = Math.min(620, Math.max(220, width - 48));
            List<FormattedCharSequence> wrapped = font.split(cliffText.text().copy().withStyle(cliffText.style()), textWidth);
            int lineStep = font.lineHeight + 4;
            // The caption block is anchored 54 pixels above the screen bottom, so longer wrapped
            // text grows upward.
            int textY = height - 54 - wrapped.size() * lineStep;
            graphics.fill(width / 2 - textWidth / 2 - 10, textY - 9, width / 2 + textWidth / 2 + 10, height - 45, 0xB8000000);
            for (FormattedCharSequence line : wrapped) {
                graphics.drawCenteredString(font, line, width / 2, textY, cliffText.color());
                textY += lineStep;
            }
        }

        graphics.fill(0, height - 44, width, height, 0xC9000000);
        blackstoneButton.render(graphics, mouseX, mouseY, partialTick);
        lobbyButton.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Walks fixed scene-tick thresholds: six italic captions up to tick 550, the bold name until
     * the knocks at 580, no text until the voice at 690, caption 7 until 790, a gap until 850,
     * then caption 8 for the rest of the scene.
     */
    private CliffText cliffText(int tick) {
        if (tick < 95) return new CliffText(Component.translatable("credits.welmevo_story.cliff.1"), ChatFormatting.ITALIC, 0xFFE7DCC7);
        if (tick < 180) return new CliffText(Component.translatable("credits.welmevo_story.cliff.2"), ChatFormatting.ITALIC, 0xFFE7DCC7);
        if (tick < 300) return new CliffText(Component.translatable("credits.welmevo_story.cliff.3"), ChatFormatting.ITALIC, 0xFFE7DCC7);
        if (tick < 390) return new CliffText(Component.translatable("credits.welmevo_story.cliff.4"), ChatFormatting.ITALIC, 0xFFE7DCC7);
        if (tick < 480) return new CliffText(Component.translatable("credits.welmevo_story.cliff.5"), ChatFormatting.ITALIC, 0xFFE7DCC7);
        if (tick < 550) return new CliffText(Component.translatable("credits.welmevo_story.cliff.6"), ChatFormatting.ITALIC, 0xFFE7DCC7);
        if (tick < KNOCKS_TICK - CLIFFHANGER_START_TICKS) return new CliffText(Component.literal("ELIAS"), ChatFormatting.BOLD, 0xFFFFC65C);
        if (tick < VOICE_TICK - CLIFFHANGER_START_TICKS) return null;
        if (tick < 790) return new CliffText(Component.translatable("credits.welmevo_story.cliff.7"), ChatFormatting.BOLD, 0xFFEEE7DC);
        if (tick < 850) return null;
        return new CliffText(Component.translatable("credits.welmevo_story.cliff.8"), ChatFormatting.BOLD, 0xFFFFB632);
    }

    private void playCliffhangerSound(SoundEvent sound, float volume) {
        SimpleSoundInstance instance = SimpleSoundInstance.forUI(sound, 1.0F, volume);
        cliffhangerSounds.add(instance);
        Minecraft.getInstance().getSoundManager().play(instance);
    }

    private void drawCoverBackground(GuiGraphics graphics) {
        // Cover-fits a 2560×1441 image: the larger scale fills the screen and the overflow is
        // centered off-screen. For 854×480 the scale is max(0.3336, 0.3331), so the image is drawn
        // at 854×481 with top (480 - 481) / 2 = 0.
        float scale = Math.max(width / 2560.0F, height / 1441.0F);
        int drawWidth = Math.round(2560.0F * scale);
        int drawHeight = Math.round(1441.0F * scale);
        int left = (width - drawWidth) / 2;
        int top = (height - drawHeight) / 2;
        graphics.blit(BACKGROUND, left, top, 0.0F, 0.0F, drawWidth, drawHeight, drawWidth, drawHeight);
    }

    /**
     * Audio stops first; the command is sent only when a server connection exists, and without one
     * the click only silences audio.
     */
    private void transfer(String target) {
        stopAllSounds();
        if (Minecraft.getInstance().getConnection() != null) {
            Minecraft.getInstance().getConnection().sendCommand(target);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Space skips the scrolling credits straight to the cliffhanger.
        if (keyCode == 32 && elapsedTicks < REVEAL_TICKS) {
            // Jumping the counter switches `render` to the cliffhanger at once, and the music
            // stops on the next tick.
            elapsedTicks = REVEAL_TICKS;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    @Override public boolean isPauseScreen() { return false; }
    /**
     * The screen cannot be dismissed with Escape.
     */
    @Override public boolean shouldCloseOnEsc() { return false; }

    @Override
    public void removed() {
        // Stops the music and cues whenever the screen is replaced or closed, not only on
        // transfer.
        stopAllSounds();
        super.removed();
    }

    private void stopMusic() {
        if (music != null) {
            Minecraft.getInstance().getSoundManager().stop(music);
            music = null;
        }
    }

    private void stopAllSounds() {
        stopMusic();
        for (SimpleSoundInstance sound : cliffhangerSounds) {
            Minecraft.getInstance().getSoundManager().stop(sound);
        }
        cliffhangerSounds.clear();
    }

    /**
     * Caption text, the style applied before wrapping, and the ARGB color used to draw it.
     */
    private record CliffText(Component text, ChatFormatting style, int color) {
    }
}
