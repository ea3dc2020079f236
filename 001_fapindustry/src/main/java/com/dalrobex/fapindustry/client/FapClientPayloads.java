/*
 * Client handlers for four server payloads. Each one only queues its work with enqueueWork, so it
 * runs on the main client thread rather than the network thread, and then forwards the payload's
 * fields to the screen, snapshot or fog code.
 */
package com.dalrobex.fapindustry.client;

import com.dalrobex.fapindustry.client.fog.FogPass;
import com.dalrobex.fapindustry.network.FapStageClearPromptPayload;
import com.dalrobex.fapindustry.network.FogControlPayload;
import com.dalrobex.fapindustry.network.FogTuningPayload;
import com.dalrobex.fapindustry.network.UnbreakableBlockSyncPayload;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class FapClientPayloads {
    private FapClientPayloads() {
    }

    public static void handleStageClearPrompt(FapStageClearPromptPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> FapClientEvents.openStageClearConfirm(payload.anvilPos(), payload.collectorPos()));
    }

    public static void handleUnbreakableSnapshot(UnbreakableBlockSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> UnbreakableBlockClient.replaceSnapshot(payload.positions()));
    }

    public static void handleFogControl(FogControlPayload payload, IPayloadContext context) {
        // The flag is inverted: a payload with fogEnabled false turns suppression on, and true
        // turns it off.
        context.enqueueWork(() -> FogPass.setSuppressed(!payload.fogEnabled()));
    }

    public static void handleFogTuning(FogTuningPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> FogPass.applyServerTuning(payload.heightUp()));
    }
}
