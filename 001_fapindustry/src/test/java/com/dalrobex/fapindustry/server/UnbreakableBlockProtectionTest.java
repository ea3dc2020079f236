/*
 * Checks the unbreakable-block marking: /fapindustry unbreak marks the held block stack, blocks
 * placed from it are recorded by position and synced to clients, survival mining and explosions
 * leave them standing, and a creative break or replacing the block removes the record. Commands go
 * through the host, and the synced position list is read back from the payloads sent to a second
 * player.
 */
package com.dalrobex.fapindustry.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.Mods;
import com.dalrobex.fapindustry.data.UnbreakableBlockData;
import com.dalrobex.fapindustry.network.UnbreakableBlockSyncPayload;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Host;

class UnbreakableBlockProtectionTest {
    /**
     * The block placed from the marked stack; PLAIN is placed after marking is turned off and
     * stays unprotected.
     */
    private static final BlockPos MARKED = new BlockPos(5, 64, 5);
    private static final BlockPos PLAIN = new BlockPos(6, 64, 5);

    /** Mark the held stack, place, survival break refused, explosion spares it, creative break unprotects. */
    @Test
    void markedStackPlacesProtectedBlocks() {
        Host host = Mods.fresh();
        ServerLevel level = host.server().overworld();
        host.run("give minecraft:andesite 2");
        // Marking covers the whole held stack, here both andesite, and the reply names the item
        // and its count.
        assertTrue(host.run("/fapindustry unbreak").contains("Помечен весь текущий stack minecraft:andesite (2 шт.)"));
        host.run("use 5 64 5");
        // Bob joins after the placement, so the sync he receives must already list MARKED.
        ServerPlayer bob = host.login("Bob", false);
        // Positions travel as packed BlockPos longs.
        assertEquals(List.of(MARKED.asLong()), lastSnapshot(bob));
        // The survival break is refused with this message, and the block stays.
        assertTrue(host.run("break 5 64 5").contains("Этот блок помечен как неразрушаемый."));
        assertTrue(level.getBlockState(MARKED).is(Blocks.ANDESITE));

        host.as("Op");
        // With the mark removed from the remaining andesite, the block placed next at PLAIN is an
        // ordinary one.
        assertTrue(host.run("/fapindustry unbreak off").contains("снята метка"));
        host.run("use 6 64 5");
        // A power-3 TNT-style blast centred on MARKED also reaches PLAIN one block away, so only
        // the protection tells the two outcomes apart.
        level.explode(null, 5.5, 64.5, 5.5, 3.0F, Level.ExplosionInteraction.TNT);
        assertTrue(level.getBlockState(MARKED).is(Blocks.ANDESITE));
        assertTrue(level.getBlockState(PLAIN).isAir());

        host.run("/gamemode creative");
        // A creative break gives no refusal, removes the block and sends Bob an empty position
        // list.
        assertEquals("", host.run("break 5 64 5"));
        assertTrue(level.getBlockState(MARKED).isAir());
        assertEquals(List.of(), lastSnapshot(bob));
    }

    /** Protection holds only for the block that was placed, only against survival mining, and marks only block items. */
    @Test
    void protectionFollowsTheBlockAndTheMode() {
        Host host = Mods.fresh();
        ServerLevel level = host.server().overworld();
        host.run("give minecraft:diamond");
        // A diamond is not a block item, so marking is refused with a prompt to hold a block.
        assertTrue(host.run("/fapindustry unbreak").contains("Возьми в основную руку предмет-блок"));
        host.run("give minecraft:stone");
        host.run("/fapindustry unbreak");
        host.run("use 5 64 5");
        ServerPlayer op = host.player();
        // In survival the marked block's dig speed is 0, so it cannot be mined; in creative it
        // goes back to 1.0.
        assertEquals(0.0F, op.getDigSpeed(level.getBlockState(MARKED), MARKED));
        host.run("/gamemode creative");
        assertEquals(1.0F, op.getDigSpeed(level.getBlockState(MARKED), MARKED));
        // Back to survival so the break below is tested in the protected mode.
        host.run("/gamemode survival");

        // Another block put in its place is not protected, and the stale entry goes.
        host.run("/setblock 5 64 5 minecraft:dirt");
        // The dirt at MARKED breaks without refusal, since protection belongs to the placed block,
        // not the position.
        assertEquals("", host.run("break 5 64 5"));
        assertTrue(level.getBlockState(MARKED).isAir());
        // Breaking the replacement also drops the stale position from the saved data.
        assertTrue(UnbreakableBlockData.get(level).positions().isEmpty());
    }

    /**
     * Filters every payload sent to the player down to the sync payloads and keeps the last one;
     * orElseThrow fails the test when none was sent.
     */
    private static List<Long> lastSnapshot(ServerPlayer player) {
        return PacketDistributor.sentTo(player).stream()
                .filter(p -> p instanceof UnbreakableBlockSyncPayload)
                .map(p -> ((UnbreakableBlockSyncPayload) p).positions())
                .reduce((a, b) -> b).orElseThrow();
    }
}
