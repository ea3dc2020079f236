/*
 * On each post-tick of the local player in the overworld, spawns one burst of smoke just inside
 * the world-border edge that is nearest to the player. A chain of early returns first filters out
 * server-side ticks, other players, a missing level, the paused state, suppression and other
 * dimensions. It also returns when the player is more than 54 blocks from the border. The code
 * then picks the edge, uses alongBorder to choose a spot along that edge, clamps the height, and
 * builds a velocity that pushes away from the wall. The static Random and the one-time log flag
 * persist across ticks.
 */
package com.dalrobex.fapindustry.client.fog;

import com.dalrobex.fapindustry.FapDiag;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Client-only smoke puffs along the overworld border near the local player,
 * drifting away from the wall into the world. Silent whenever
 * {@link FogPass#isSuppressed()} is set.
 */
@OnlyIn(Dist.CLIENT)
public final class FapFogParticles {

    private static final double RANGE = 44.0;
    /**
     * Half-width of the random spread along an edge: puffs land up to 40 blocks to either side of
     * the player's coordinate on that edge.
     */
    private static final double SPAN = 40.0;
    private static final Random RANDOM = new Random();
    /**
     * Never reset, so the diagnostic line is written at most once while the class stays loaded.
     */
    private static boolean loggedActive;

    private FapFogParticles() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // The tick event fires for every player entity on both sides. This check keeps only the
        // local client player, so each client tick spawns one burst rather than one per visible
        // player.
        if (!player.level().isClientSide || player != Minecraft.getInstance().player) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.isPaused() || FogPass.isSuppressed()) return;
        if (!level.dimension().equals(Level.OVERWORLD)) return;
        WorldBorder border = level.getWorldBorder();
        double px = player.getX();
        double pz = player.getZ();
        // The distance is measured to the nearest edge. A player 60 blocks from the border spawns
        // nothing.
        if (border.getDistanceToBorder(px, pz) > 54.0) return;

        double minX = border.getMinX();
        double maxX = border.getMaxX();
        double minZ = border.getMinZ();
        double maxZ = border.getMaxZ();
        // All four distances are positive while the player is inside the border; the smallest one
        // selects the edge.
        double toWest = px - minX;
        double toEast = maxX - px;
        double toNorth = pz - minZ;
        double toSouth = maxZ - pz;
        // Spawn just inside the nearest edge, drifting perpendicular away from it
        double dirX = 0.0;
        double dirZ = 0.0;
        double sx;
        double sz;
        // Ties resolve in the order west, east, north, south. At a corner where toWest equals
        // toNorth, the west edge wins.
        if (toWest <= toEast && toWest <= toNorth && toWest <= toSouth) {
            sz = alongBorder(pz, minZ, maxZ);
            // The spawn point lies within 6 blocks inside the west edge, and dirX = 1 points east,
            // into the world.
            sx = minX + RANDOM.nextDouble() * 6.0;
            dirX = 1.0;
        } else if (toEast <= toWest && toEast <= toNorth && toEast <= toSouth) {
            sz = alongBorder(pz, minZ, maxZ);
            sx = maxX - RANDOM.nextDouble() * 6.0;
            dirX = -1.0;
        } else if (toNorth <= toSouth) {
            sx = alongBorder(px, minX, maxX);
            sz = minZ + RANDOM.nextDouble() * 6.0;
            dirZ = 1.0;
        } else {
            sx = alongBorder(px, minX, maxX);
            sz = maxZ - RANDOM.nextDouble() * 6.0;
            dirZ = -1.0;
        }

        // Height around the player, kept above the fog floor and below the player + 50
        double minY = BorderFogConfig.MIN_Y.get();
        // The offset spans -16..+40 around the player. With minY -64 and a player at Y -60, rawY
        // falls in -76..-20, and any value below -62 is lifted to -62.
        double rawY = player.getY() + (RANDOM.nextDouble() * 56.0 - 16.0);
        double sy = Math.max(minY + 2.0, Math.min(player.getY() + 50.0, rawY));
        // Forward speed is 0.02..0.07 along the away direction, plus up to ±0.01 of sideways
        // jitter on each axis.
        double speed = 0.02 + RANDOM.nextDouble() * 0.05;
        double vx = dirX * speed + (RANDOM.nextDouble() - 0.5) * 0.02;
        double vz = dirZ * speed + (RANDOM.nextDouble() - 0.5) * 0.02;
        double up = 0.01 + RANDOM.nextDouble() * 0.03;
        // Rolls 0-54 give campfire smoke (55%), 55-84 give a cloud (30%) and 85-99 give three ash
        // particles (15%). Smoke moves at half speed with its own upward drift of 0.007..0.017,
        // while clouds move at 0.4x speed.
        int roll = RANDOM.nextInt(100);
        if (roll < 55) {
            level.addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, sx, sy, sz, vx * 0.5,
                0.007 + 0.01 * RANDOM.nextDouble(), vz * 0.5);
        } else if (roll < 85) {
            level.addParticle(ParticleTypes.CLOUD, sx, sy, sz, vx * 0.4, up * 0.2, vz * 0.4);
        } else {
            // Ash is scattered within ±1 block horizontally and 0..3 blocks above the spawn point,
            // moving at full horizontal speed with no vertical speed.
            for (int i = 0; i < 3; i++) {
                level.addParticle(ParticleTypes.WHITE_ASH, sx + RANDOM.nextDouble() * 2.0 - 1.0,
                    sy + RANDOM.nextDouble() * 3.0, sz + RANDOM.nextDouble() * 2.0 - 1.0, vx, 0.0, vz);
            }
        }
        // Logged only once per session
        if (!loggedActive) {
            loggedActive = true;
            FapDiag.diag("fog-particles", "border fog smoke puffs active (cosy smoke + cloud + white ash, ~20/s near the wall; suppressed by /fapindustry fog off)");
        }
    }

    private static double alongBorder(double centre, double min, double max) {
        // Adds a random offset of ±SPAN to centre, then clamps the result to [min+1, max-1]. With
        // min -1000, max 1000 and centre 990, a raw value of 1020 becomes 999. If the span is
        // under 2 blocks, the outer max returns min+1.
        return Math.max(min + 1.0, Math.min(max - 1.0, centre + (RANDOM.nextDouble() * 2.0 - 1.0) * SPAN));
    }
}
