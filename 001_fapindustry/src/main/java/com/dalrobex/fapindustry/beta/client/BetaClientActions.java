/*
 * Client-side reactions to server payloads, each called on the client thread. They either open a
 * screen from payload values or update the shared client store and forward the change to whichever
 * screen is open.
 */
package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.BetaPayloads;

import net.minecraft.client.Minecraft;

public final class BetaClientActions {
    private BetaClientActions() {}

    public static void openMap(BetaPayloads.OpenMap payload) {
        Minecraft.getInstance().setScreen(new BetaMapScreen(
                payload.centerChunkX(), payload.centerChunkZ(), payload.radius()));
    }

    public static void openColorPicker(BetaPayloads.OpenColorPicker payload) {
        Minecraft.getInstance().setScreen(new BetaColorWheelScreen(payload.currentColor()));
    }

    public static void openSettings(BetaPayloads.OpenSettings payload) {
        // The quota counters are stored globally before any screen sees them, so screens may read
        // them from the store.
        BetaClientPayloads.Data.defensiveUsed = payload.defensiveUsed();
        BetaClientPayloads.Data.defensiveTotal = payload.defensiveTotal();
        BetaClientPayloads.Data.territorialUsed = payload.territorialUsed();
        BetaClientPayloads.Data.territorialTotal = payload.territorialTotal();
        Minecraft mc = Minecraft.getInstance();
        // A settings screen already open is updated in place, not replaced, so its state is kept.
        if (mc.screen instanceof BetaSettingsScreen settings) {
            settings.onSettingsUpdate(payload);
        } else {
            mc.setScreen(new BetaSettingsScreen(payload));
        }
    }

    /**
     * Replaces the territory store, then asks the Xaero integration to refresh, swallowing any
     * error so the open map or settings screen is still notified.
     */
    public static void onTerritory(BetaPayloads.Territory payload) {
        BetaClientPayloads.Data.apply(payload);
        try { BetaXaeroIntegration.requestRefresh(); } catch (Throwable ignored) {}
        if (Minecraft.getInstance().screen instanceof BetaMapScreen map) {
            map.onTerritorySync();
        } else if (Minecraft.getInstance().screen instanceof BetaSettingsScreen settings) {
            settings.onTerritorySync();
        }
    }
}
