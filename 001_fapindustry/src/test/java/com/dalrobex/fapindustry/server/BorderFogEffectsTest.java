package com.dalrobex.fapindustry.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.Mods;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

import standin.Host;

class BorderFogEffectsTest {
    /** C14: three seconds in the fog band bring the effects and a sound; nothing while the fog is off. */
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

    /** The band is the last 10 blocks inside the border and all of outside; leaving it restarts the count. */
    @Test
    void onlyTheBandAndOutsideCount() {
        Host host = Mods.fresh();
        host.run("/fapindustry fog on");
        host.run("/worldborder set 100");
        ServerPlayer op = host.player();
        op.setPos(0.5, 64, 0.5);
        host.run("tick 80");
        assertTrue(op.getActiveEffects().isEmpty());

        op.setPos(44.5, 64, 0.5);
        host.run("tick 40");
        op.setPos(0.5, 64, 0.5);
        host.run("tick");
        op.setPos(80.5, 64, 0.5);
        host.run("tick 59");
        assertFalse(op.hasEffect(MobEffects.HUNGER));
        host.run("tick");
        assertTrue(op.hasEffect(MobEffects.HUNGER));
    }
}
