// Stand-in for Minecraft's Font: text widths with a fixed glyph width.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;

public class Font {
    private static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    // Every glyph is GLYPH_WIDTH wide; section-sign format codes take no room, as in the game.
    public int width(String text) {
        if (text == null) return 0;
        int glyphs = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else if (!Character.isLowSurrogate(c)) {
                glyphs++;
            }
        }
        return glyphs * GLYPH_WIDTH;
    }

    // World-space text: nothing drawn, the text kept by a BufferSource; returns the x after the text.
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor, int packedLightCoords) {
        if (bufferSource instanceof MultiBufferSource.BufferSource source) source.drawnText().add(text);
        return (int) x + width(text);
    }

    public enum DisplayMode {
        NORMAL
    }
}
