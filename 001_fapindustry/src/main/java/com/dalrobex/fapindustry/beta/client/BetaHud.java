/*
 * Draws up to three stacked warning lines above the hotbar on each GUI frame, after first giving
 * the map integration hooks a turn. onRenderGui packs the player's chunk into a long. Only when
 * that key changes does it look the chunk up in the synced territory map, set the blacklist flag
 * and start a timed arrival message for another base's chunk. The world-border check and the
 * action-bar check then decide how many lines are drawn and where the stack begins. All state is
 * held in private static fields used only by this render path, and every exception is swallowed so
 * the HUD cannot break rendering.
 */
package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.BetaPayloads;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Клиентский HUD: предупреждение о чёрном списке базы, предупреждение у
 * границы мира и короткое оповещение при входе в чанк чужой базы.
 * Строки выводятся над ванильным ActionBar и сдвигаются выше, если он занят.
 */
public final class BetaHud {
    /** Расстояние до границы мира, с которого показывается предупреждение. */
    private static final double FOG_WARN_BLOCKS = 18.0D;

    /* ====== оповещение при входе в чужой чанк базы ====== */
    private static final long BASE_MSG_MS = 3500L;
    /**
     * Fully opaque ARGB colour for the world-border line.
     */
    private static final int COLOR_FOG = 0xFFFF5555;

    /**
     * Epoch milliseconds until which the arrival message stays on screen; 0 means nothing is
     * pending.
     */
    private static long baseMsgUntil = 0L;
    /**
     * An empty text also stops the message from drawing, even before the deadline.
     */
    private static String baseMsgText = "";
    private static int baseMsgColor = 0xFFFFFF;
    /**
     * This sentinel can never equal a real key, because block coordinates shifted right by 4 keep
     * chunk X within 28 bits, so the first frame always does a lookup.
     */
    private static long lastChunkKey = Long.MIN_VALUE;
    /**
     * Recomputed only when the chunk changes, and kept between frames in the meantime.
     */
    private static boolean onBlacklistedTerritory;

    private static Field fOverlayTime;
    private static Field fOverlayMsg;
    /**
     * Set before the lookups run, so a lookup is attempted only once.
     */
    private static boolean reflectDone = false;

    private BetaHud() {}

    public static void onRenderGui(RenderGuiEvent.Post e) {
        try {
            BetaXaeroIntegration.onClientTick();
            BetaXaeroWaypoints.onFrame();
        } catch (Throwable ignored) {}
        // Each integration call sits in its own try block, so a throwing hook does not stop the
        // HUD below from drawing.
        try { BetaXaeroOverlayAdapter.onRenderGuiPost(e); } catch (Throwable ignored) {}
        try {
            Minecraft mc = Minecraft.getInstance();
            LocalPlayer player = mc.player;
            // Without a player or a level, nothing is drawn and no chunk state changes.
            if (player == null || mc.level == null) return;
            GuiGraphics g = e.getGuiGraphics();
            Font font = mc.font;

            // ключ чанка: X в старших 32 битах, Z в младших
            long chunkKey = ((long)(player.blockPosition().getX() >> 4) << 32)
                    | (((long)(player.blockPosition().getZ() >> 4)) & 0xFFFFFFFFL);
            // The 0xFFFFFFFF mask keeps a negative Z from sign-extending over X: block (-17, 33)
            // gives chunk (-2, 2) and key 0xFFFFFFFE00000002. Comparing keys makes the map lookup
            // run once per chunk crossing, not once per frame.
            if (chunkKey != lastChunkKey) {
                lastChunkKey = chunkKey;
                BetaPayloads.TerritoryEntry entry = BetaClientPayloads.Data.territories.get(chunkKey);
                onBlacklistedTerritory = entry != null && entry.bl();
                // оповещение только при входе на территорию чужой базы
                if (entry != null && !entry.mine() && !entry.bl()) {
                    baseMsgText = capitalize(entry.name());
                    // Forces full alpha and keeps only the low 24 RGB bits, so a textColor of
                    // 0x12ABCDEF becomes 0xFFABCDEF.
                    baseMsgColor = 0xFF000000 | (entry.textColor() & 0xFFFFFF);
                    // The 3.5 s timer restarts on every entry into such a chunk, including a step
                    // between two chunks of the same base.
                    baseMsgUntil = System.currentTimeMillis() + BASE_MSG_MS;
                }
            }

            boolean fogNear = isNearFog(mc, player);
            boolean busyBar = actionBarBusy(mc);
            long now = System.currentTimeMillis();

            int sw = mc.getWindow().getGuiScaledWidth();
            int sh = mc.getWindow().getGuiScaledHeight();

            // Example: with a scaled height of 240, a busy action bar, and both blacklist and
            // border lines, y = 240 - 59 - 13 - 13 = 155 and the second line goes at 168. The
            // lowest line sits at sh - 59, or 13 px higher while the action bar shows.
            int lines = 0;
            if (fogNear) lines = 1;
            if (now < baseMsgUntil && !baseMsgText.isEmpty()) lines++;
            if (onBlacklistedTerritory) lines++;
            // верхняя строка стопки; каждая следующая идёт на 13 пикс. ниже
            int y = sh - 59 - (busyBar ? 13 : 0) - 13 * Math.max(0, lines - 1);

            // Lines are drawn in a fixed order (blacklist, border, arrival), and each one moves y
            // down 13 px.
            if (onBlacklistedTerritory) {
                String w = "\u0412\u042b \u041d\u0410\u0425\u041e\u0414\u0418\u0422\u0415\u0421\u042c \u0412 \u0427\u0415\u0420\u041d\u041e\u041c \u0421\u041f\u0418\u0421\u041a\u0415 \u042d\u0422\u041e\u0419 \u0411\u0410\u0417\u042b";
                int tw = font.width(w);
                int y2 = y;
                // фон-рамка (тёмно-красная, с пульсацией)
                double pulse = 0.6 + 0.4 * Math.sin(now / 260.0);
                int frame = 0xFF6E0000;
                // pulse swings between 0.2 and 1.0, so textRed swings between 111 and 255 and is
                // used as the text's red channel. One cycle takes about 1.63 s.
                int textRed = (int)(180 * pulse) + 75;
                // A translucent backdrop spans the text width plus 6 px on each side, from 4 px
                // above y to 12 px below it. The next four fills draw a 2 px frame along its top,
                // bottom, left and right edges.
                g.fill(sw / 2 - tw / 2 - 6, y2 - 4, sw / 2 + tw / 2 + 6, y2 + 12, 0x5A000000);
                g.fill(sw / 2 - tw / 2 - 6, y2 - 4, sw / 2 + tw / 2 + 6, y2 - 2, frame);
                g.fill(sw / 2 - tw / 2 - 6, y2 + 10, sw / 2 + tw / 2 + 6, y2 + 12, frame);
                g.fill(sw / 2 - tw / 2 - 6, y2 - 4, sw / 2 - tw / 2 - 4, y2 + 12, frame);
                g.fill(sw / 2 + tw / 2 + 4, y2 - 4, sw / 2 + tw / 2 + 6, y2 + 12, frame);
                // The dark copy one pixel lower is drawn first, so the pulsing text lands on top
                // of it.
                g.drawCenteredString(font, w, sw / 2, y2 + 1, 0xFF1A0000); // тень
                // Only the red channel varies; green and blue stay at 0.
                g.drawCenteredString(font, w, sw / 2, y2, 0xFF000000 | ((textRed & 0xFF) << 16));
                y += 13;
            }
            if (fogNear) {
                g.drawCenteredString(font, "\u0443\u0436\u0430\u0441\u043d\u044b\u0439 \u0437\u0430\u043f\u0430\u0445 \u043f\u0440\u043e\u0437\u043d\u0430\u0435\u0442 \u0432\u0430\u0441", sw / 2, y, COLOR_FOG);
                y += 13;
            }
            if (now < baseMsgUntil && !baseMsgText.isEmpty()) {
                g.drawCenteredString(font, baseMsgText, sw / 2, y, baseMsgColor);
            }
        } catch (Throwable ignored) {}
    }

    private static boolean isNearFog(Minecraft mc, LocalPlayer p) {
        try {
            WorldBorder wb = mc.level.getWorldBorder();
            double d = wb.getDistanceToBorder(p.getX(), p.getZ());
            // True outside the border or within 18 blocks of it. Any exception returns false,
            // which hides the line.
            return !wb.isWithinBounds(p.getX(), p.getZ()) || d <= FOG_WARN_BLOCKS;
        } catch (Throwable t) { return false; }
    }

    /** Занят ли ванильный ActionBar. Приватные поля
     *  Gui.overlayMessageTime/overlayMessage читаются рефлексией. */
    private static boolean actionBarBusy(Minecraft mc) {
        try {
            Gui gui = mc.gui;
            if (gui == null) return false;
            if (!reflectDone) {
                // If a lookup throws, the fields stay null. Every later getInt then throws and is
                // caught, so the check reports false from then on.
                reflectDone = true;
                fOverlayTime = Gui.class.getDeclaredField("overlayMessageTime");
                fOverlayTime.setAccessible(true);
                fOverlayMsg = Gui.class.getDeclaredField("overlayMessage");
                fOverlayMsg.setAccessible(true);
            }
            int t = fOverlayTime.getInt(gui);
            Object m = fOverlayMsg.get(gui);
            // Busy only while the remaining-time counter is positive and a message is set.
            return t > 0 && m != null;
        } catch (Throwable t) { return false; }
    }

    private static String capitalize(String s) {
        // Null and empty names are returned unchanged; otherwise only the first character is
        // uppercased, so "north" becomes "North".
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

}
