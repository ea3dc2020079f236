package com.dalrobex.fapindustry;

import com.dalrobex.fapindustry.beta.Beta;
import com.dalrobex.fapindustry.beta.client.BetaClientEntry;
import com.dalrobex.fapindustry.burmalda.BurmaldaEvents;
import com.dalrobex.fapindustry.client.FapClientEntry;
import com.dalrobex.fapindustry.oplist.FapOplistEvents;

import java.util.List;

import standin.Host;

/**
 * Boots the mod as the example start does: its four entry classes and two subscribers on the
 * stand-in host (once per test JVM).
 */
public final class Mods {
    private Mods() {}

    public static Host host() {
        return Host.load(List.of(FapIndustry.class, Beta.class, FapClientEntry.class, BetaClientEntry.class),
                List.of(BurmaldaEvents.class, FapOplistEvents.class));
    }

    /** A fresh server with one operator, "Op", logged in as the current player. */
    public static Host fresh() {
        Host host = host();
        host.startServer();
        host.login("Op", true);
        return host;
    }
}
