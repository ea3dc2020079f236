package com.dalrobex.fapindustry.server;

import com.dalrobex.fapindustry.FapDiag;
import com.dalrobex.fapindustry.border.FapFogWall;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Server-side hook of the fog wall: forwards server start and stopping to
 * {@link FapFogWall}. It places no wall blocks itself.
 */
public final class FapFogEntryServer {
    /**
     * The handlers are instance methods, so they fire only if an instance of this class is
     * registered on the event bus.
     */
    public FapFogEntryServer() {
        FapDiag.diag("fog", "construct: FapFogEntryServer (clean-only migration, no wall blocks are placed)");
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Only forwards the event. All fog wall work at start and stop lives in FapFogWall.
        FapFogWall.serverStarted(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        FapFogWall.serverStopping(event.getServer());
    }
}
