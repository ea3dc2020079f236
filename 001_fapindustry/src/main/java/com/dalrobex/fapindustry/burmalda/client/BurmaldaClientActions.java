/*
 * Client-side reactions to the Burmalda payloads. An Open payload creates a BurmaldaScreen.
 * Catalog parts, value responses and spin results are then handed to that screen if it is the
 * current one. Menu and settings payloads decode a gzipped BurmaldaMenuConfig and show a menu
 * screen. Failures are logged rather than thrown, and each successful screen opening plays a UI
 * pling.
 */
package com.dalrobex.fapindustry.burmalda.client;

import com.dalrobex.fapindustry.burmalda.Burmalda;
import com.dalrobex.fapindustry.burmalda.BurmaldaMenuConfig;
import com.dalrobex.fapindustry.burmalda.BurmaldaPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Клиентская обработка пейлоадов Бурмальды. Все ссылки на
 * net.minecraft.client.* вынесены сюда из BurmaldaClientPayloads.
 */
final class BurmaldaClientActions {

    private BurmaldaClientActions() {}

    /**
     * The screen is set before the sound plays, so if building the screen fails, no sound plays
     * and the error is logged.
     */
    static void openScreen(BurmaldaPayloads.Open p) {
        try {
            Minecraft.getInstance().setScreen(new BurmaldaScreen(p));
            play(SoundEvents.NOTE_BLOCK_PLING, 1.2F, 0.7F);
        } catch (Throwable t) {
            Burmalda.LOGGER.error("[Burmaldrop] Открытие экрана провалилось", t);
        }
    }

    /**
     * Catalog parts that arrive before the screen exists are buffered in BurmaldaScreen rather
     * than dropped, so an early batch is not lost.
     */
    static void forwardCatalog(BurmaldaPayloads.Catalog p) {
        if (Minecraft.getInstance().screen instanceof BurmaldaScreen s) {
            s.onCatalogPart(p);
        } else {
            BurmaldaScreen.bufferCatalogPart(p);
        }
    }

    /**
     * With no BurmaldaScreen open, the value response is silently discarded; the same holds for
     * spin results below.
     */
    static void forwardValue(BurmaldaPayloads.Value p) {
        if (Minecraft.getInstance().screen instanceof BurmaldaScreen s) {
            s.onValueResponse(p);
        }
    }

    static void forwardResult(BurmaldaPayloads.Result p) {
        if (Minecraft.getInstance().screen instanceof BurmaldaScreen s) {
            s.onSpinResult(p);
        }
    }

    static void forwardMenu(BurmaldaPayloads.Menu p) {
        try {
            var mc = Minecraft.getInstance();
            // The config is decoded before any screen check, so a corrupt payload only logs an
            // error and leaves the current screen untouched.
            BurmaldaMenuConfig cfg = BurmaldaMenuConfig.fromGzip(p.data());
            if (mc.screen instanceof BurmaldaMenuScreen openMenu) {
                openMenu.onMenuUpdate(cfg);              // меню уже открыто — обновить на месте
            } else if (mc.screen == null || mc.screen instanceof BurmaldaScreen) {
                // Меню открывается поверх пустого экрана или БУРМЫ;
                // любой другой экран не трогаем.
                mc.setScreen(new BurmaldaMenuScreen(cfg));
                play(SoundEvents.NOTE_BLOCK_PLING, 0.8F, 0.8F);
            }
        } catch (Throwable t) {
            Burmalda.LOGGER.error("[Burmalda] Открытие меню провалилось", t);
        }
    }

    /**
     * Unlike forwardMenu, this replaces whatever screen is currently open.
     */
    static void openMenuSettings(BurmaldaPayloads.MenuSettings p) {
        try {
            var mc = Minecraft.getInstance();
            BurmaldaMenuConfig cfg = BurmaldaMenuConfig.fromGzip(p.data());
            mc.setScreen(new BurmaldaMenuSettingsScreen(cfg, p.gallery()));
            play(SoundEvents.NOTE_BLOCK_PLING, 0.6F, 0.8F);
        } catch (Throwable t) {
            Burmalda.LOGGER.error("[Burmalda] Открытие редактора меню провалилось", t);
        }
    }

    /**
     * The arguments go to forUI as pitch then volume. Sound errors are swallowed here, so a failed
     * sound never reaches the callers' error logs.
     */
    private static void play(Holder<SoundEvent> sound, float pitch, float volume) {
        try {
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(sound.value(), pitch, volume));
        } catch (Throwable ignored) {}
    }
}
