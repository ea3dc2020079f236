/*
 * Client-only mod entry that registers every client listener when the loader constructs it. The
 * menu-screen hook goes on the mod event bus handed to the constructor. The fog render pass, fog
 * particles, logout reset, collector text renderer and both diagnostics classes go on the NeoForge
 * game bus. Each registration is wrapped by step, which logs success or failure under its name,
 * and diagnostics lines mark the start and end of the whole sequence.
 */
package com.dalrobex.fapindustry.client;

import com.dalrobex.fapindustry.FapDiag;
import com.dalrobex.fapindustry.FapIndustry;
import com.dalrobex.fapindustry.client.fog.FapFogParticles;
import com.dalrobex.fapindustry.client.fog.FogPass;
import com.dalrobex.fapindustry.server.FapDiagServer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client entry point. Each registration step is isolated, so a failing step
 * (for example a render registration) does not take the menu screens or the
 * other features down with it.
 */
@Mod(value = "fapindustry", dist = Dist.CLIENT)
public final class FapClientEntry {

    public FapClientEntry(IEventBus bus) {
        FapDiag.bootEnvironment("FapClientEntry-construct");
        FapDiag.diag("client", "FapClientEntry construct START (v2.0.12)");
        // RegisterMenuScreensEvent is fired on the mod event bus, so this listener uses the
        // constructor's bus rather than NeoForge.EVENT_BUS.
        step("menu-screens", () -> bus.addListener(FapClientEvents::registerScreens));
        step("border-fog-shader-pass", () -> NeoForge.EVENT_BUS.addListener(FogPass::render));
        // Registering a Class subscribes its static @SubscribeEvent methods, as FapDiagClient's
        // onClientTick is subscribed.
        step("border-fog-particles", () -> NeoForge.EVENT_BUS.register(FapFogParticles.class));
        step("border-fog-logout-reset", () -> NeoForge.EVENT_BUS.addListener(FogPass::onLoggedOut));
        step("collector-text-billboard", () -> NeoForge.EVENT_BUS.register(CollectorTextRenderer.class));
        step("diag-client-sampler", () -> NeoForge.EVENT_BUS.register(FapDiagClient.class));
        step("diag-server-watchdog", () -> NeoForge.EVENT_BUS.register(FapDiagServer.class));
        FapDiag.diag("client", "FapClientEntry construct END (all steps attempted)");
        FapIndustry.LOGGER.info("FAP Industry client active (v2.0.12: fog 'soft smoke' + denser wall edge (visibility 2.0, maxOpacity 0.995; untouched legacy config auto-migrated in-memory - no file edits); wide soft haze, animated wisps, top = camY+60; vanilla smoke puffs fly out of the fog (FapFogParticles); /fapindustry fog off kills the visual and the effects; collector text on AFTER_WEATHER (rotates around itself); collector icons flat-lit; stage-clear in the /fapindustry window; every shader GLSL-validated offline before build)");
    }

    private void step(String name, Runnable r) {
        try {
            r.run();
            FapDiag.diag("client", "register OK: " + name);
        } catch (Throwable t) {
            FapDiag.error("client", "register FAILED: " + name
                    + " (this step is DISABLED, the rest still register)", t);
        }
    }
}
