/*
 * Network entry points for the Burmalda client payloads. Each handler defers its matching
 * BurmaldaClientActions call through the context's enqueueWork, so screen changes run on the game
 * thread instead of the network thread.
 */
package com.dalrobex.fapindustry.burmalda.client;

import com.dalrobex.fapindustry.burmalda.BurmaldaPayloads;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Диспатч клиентских пейлоадов Бурмальды: payload → enqueueWork(actions).
 * Все ссылки на net.minecraft.client.* живут в BurmaldaClientActions.
 */
public final class BurmaldaClientPayloads {

    private BurmaldaClientPayloads() {}

    /**
     * The lambda captures only the payload; the context is not used after the work is queued.
     */
    public static void handleOpen(BurmaldaPayloads.Open p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> BurmaldaClientActions.openScreen(p));
    }

    public static void handleCatalog(BurmaldaPayloads.Catalog p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> BurmaldaClientActions.forwardCatalog(p));
    }

    public static void handleValue(BurmaldaPayloads.Value p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> BurmaldaClientActions.forwardValue(p));
    }

    public static void handleResult(BurmaldaPayloads.Result p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> BurmaldaClientActions.forwardResult(p));
    }

    // ----- Menu handlers -----

    public static void handleMenu(BurmaldaPayloads.Menu p, IPayloadContext ctx) {
        // Whether this opens a new menu or refreshes an open one is decided later, on the game
        // thread, from the screen current at that time.
        ctx.enqueueWork(() -> BurmaldaClientActions.forwardMenu(p));
    }

    public static void handleMenuSettings(BurmaldaPayloads.MenuSettings p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> BurmaldaClientActions.openMenuSettings(p));
    }
}
