package com.dalrobex.fapindustry;

import com.dalrobex.fapindustry.border.FapFogWall;
import com.dalrobex.fapindustry.registry.FapFogBlocks;
import com.dalrobex.fapindustry.server.FapFogEntryServer;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Entry point for the fog wall: registers the legacy fog blocks and the fog
 * event handlers.
 */
public final class FapFogEntry {
	/**
	 * Runs during mod construction, when the fog block register can still attach to the mod bus.
	 * Both handlers go on the game bus. FapFogWall is registered as a class, so only its static
	 * subscriber methods receive events.
	 */
	public FapFogEntry(IEventBus bus) {
		FapDiag.diag("fog", "v2.0.5 construct: FapFogEntry (legacy fog blocks stay registered only for id compat; wall is client-side layered curtains + clean-only server)");
		FapFogBlocks.BLOCKS.register(bus);
		// Server-side border lifecycle handler.
		NeoForge.EVENT_BUS.register(new FapFogEntryServer());
		// Static subscriber that handles leftover legacy fog wall blocks.
		NeoForge.EVENT_BUS.register(FapFogWall.class);
		FapIndustry.LOGGER.info(
				"FAP Industry fog wall blocks registered (v2.0.5; never placed, legacy v1.4.10-1.4.23 walls are migrated away automatically)");
	}
}
