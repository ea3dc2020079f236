/*
 * Holds the client's copy of synced territory and quota state and receives the network payloads.
 * Each handler defers its work to the client thread through the payload context, where the actions
 * class updates the static store or opens screens. Renderers and screens read the static fields
 * directly.
 */
package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.BetaPayloads;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Клиентская сторона payload'ов: хранилище и обработчики. */
public final class BetaClientPayloads {
    private BetaClientPayloads() {}

    // ---- хранилище клиента ----
    public static final class Data {
        /**
         * Keyed by the packed chunk coordinate, so each chunk has at most one entry.
         */
        public static final Map<Long, BetaPayloads.TerritoryEntry> territories = new HashMap<>();
        public static int myBudget, myTotal, myStage, myKind;
        public static boolean myWarActive, hasBase;
        public static long lastSyncAt;

        /**
         * Written both by apply and by the settings payload; apply overwrites only the two used
         * counts.
         */
        public static int defensiveUsed, defensiveTotal, territorialUsed, territorialTotal;

        /**
         * Rebuilds the map from scratch, so chunks missing from the payload vanish. For duplicate
         * chunk keys the later entry wins, but every entry marked mine is still counted, as
         * defensive or territorial.
         */
        public static void apply(BetaPayloads.Territory t) {
            territories.clear();
            int def = 0, terr = 0;
            for (BetaPayloads.TerritoryEntry e : t.entries()) {
                territories.put(e.chunk(), e);
                if (e.mine()) {
                    if (e.defensive()) def++; else terr++;
                }
            }
            defensiveUsed = def;
            territorialUsed = terr;
            myBudget = t.myBudget();
            myTotal = t.myTotal();
            myStage = t.myStage();
            myKind = t.myKind();
            myWarActive = t.myWarActive();
            hasBase = t.hasBase();
            // Wall-clock milliseconds of the last sync.
            lastSyncAt = System.currentTimeMillis();
        }
    }

    // ---- обработчики ----
    public static void handleOpenMap(BetaPayloads.OpenMap payload, IPayloadContext ctx) {
        // enqueueWork moves the action onto the client main thread; the store is a plain HashMap
        // that the render code reads on that thread.
        ctx.enqueueWork(() -> BetaClientActions.openMap(payload));
    }

    public static void handleOpenColorPicker(BetaPayloads.OpenColorPicker payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> BetaClientActions.openColorPicker(payload));
    }

    public static void handleOpenSettings(BetaPayloads.OpenSettings payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> BetaClientActions.openSettings(payload));
    }

    public static void handleTerritory(BetaPayloads.Territory payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> BetaClientActions.onTerritory(payload));
    }
}
