package com.dalrobex.fapindustry.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.Mods;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Host;

class BorderFogEffectsTest {
    /** Three seconds in the fog band bring the effects and a sound; nothing while the fog is off. */
    @Test
    void playersInTheFogBandGetEffectsAndSounds() {
        Host host = Mods.fresh();
        host.run("tick"); // far from the border: any exposure left from an earlier server ends
        host.run("/worldborder set 16");
        host.run("tick 59");
        assertTrue(host.player().getActiveEffects().isEmpty());
        String onset = host.run("tick");
        assertTrue(onset.contains("[effect] minecraft:wither 3"), onset);
        assertTrue(onset.contains("[effect] minecraft:darkness 1"), onset);
        assertTrue(onset.contains("[sound] "), onset);

        host.run("/fapindustry fog off");
        ServerPlayer bob = host.login("Bob", false);
        host.run("tick 80");
        assertTrue(bob.getActiveEffects().isEmpty());
        assertEquals("", host.run("tick 40"));
    }
}
