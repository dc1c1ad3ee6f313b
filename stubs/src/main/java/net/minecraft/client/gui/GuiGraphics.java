// Stand-in for Minecraft's GuiGraphics (host, not rebuilt): the drawing surface of one GUI frame. Drawing is a
// renderer's: every call does nothing, except that it remembers the text drawn and the rectangles filled on it (a HUD's or
// screen's only visible result) and keeps the pose.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawnTexts = new ArrayList<>();
    private final List<int[]> fills = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawnTexts.add(text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawnTexts.add(text.getString());
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawnTexts.add(text);
    }

    /** The text drawn in this frame, in drawing order (the stand-in's record). */
    public List<String> drawnTexts() {
        return drawnTexts;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[] {x1, y1, x2, y2, color});
    }

    /** The rectangles filled in this frame as {x1, y1, x2, y2, argb}, in drawing order (the stand-in's record). */
    public List<int[]> fills() {
        return fills;
    }

    public void hLine(int x1, int x2, int y, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        drawString(font, text.text(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, text.text(), x, y, color);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    /** The tint of later blits. */
    public void setColor(float red, float green, float blue, float alpha) {
    }

    public void renderItem(net.minecraft.world.item.ItemStack stack, int x, int y) {
    }
}
