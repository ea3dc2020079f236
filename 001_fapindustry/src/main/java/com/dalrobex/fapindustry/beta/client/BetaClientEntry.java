/*
 * Client-only mod entry point that wires the client UI into the game's event buses. It registers
 * the prices menu screen on the mod bus, and the HUD and in-world chunk label renderers on the
 * game bus. Failures are logged, not thrown.
 */
package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.Beta;
import com.dalrobex.fapindustry.beta.menu.BetaPricesMenu;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Loaded only on the physical client, so client classes are never touched on a dedicated server.
 */
@Mod(value = "fapindustry", dist = Dist.CLIENT)
public final class BetaClientEntry {

    public BetaClientEntry(IEventBus bus) {
        try {
            // The screen binding runs later, when the mod bus fires the event; its own try keeps
            // that failure separate from the setup logged below.
            bus.addListener((RegisterMenuScreensEvent e) -> {
                try {
                    e.register(BetaPricesMenu.type(), BetaPricesScreen::new);
                } catch (Throwable t) {
                    Beta.LOGGER.error("[{}] регистрация экрана цен провалилась", "burmalda-beta", t);
                }
            });
            // HUD территории.
            NeoForge.EVENT_BUS.addListener(BetaHud::onRenderGui);
            // Рендеринг текста территории прямо в мир
            NeoForge.EVENT_BUS.addListener(BetaChunkTextRenderer::onRenderLevelStage);
            Beta.LOGGER.info("[{}] клиентский вход готов (экран цен, карта, HUD баз и тумана, рендер чанков)",
                    "burmalda-beta");
        } catch (Throwable t) {
            // Catching here keeps a client setup failure from aborting mod loading; only the log
            // records it.
            Beta.LOGGER.error("[{}] клиентский вход провалился", "burmalda-beta", t);
        }
    }
}
