package com.dalrobex.fapindustry.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.Mods;
import com.dalrobex.fapindustry.block.CollectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The collector screen's player inventory lies below the 6-row grid, so its slots take the clicks. */
class FapCollectorMenuLayoutTest {

    @Test
    void shiftClickOnThePlayersFirstInventoryRowMovesTheStackIntoTheCollector() {
        Host host = Mods.fresh();
        host.run("give fapindustry:border_collector");
        host.run("use 10 64 10");
        ServerPlayer op = host.player();
        op.getInventory().setItem(9, new ItemStack(Items.IRON_INGOT, 3));
        host.run("use 10 64 10");
        assertTrue(op.containerMenu instanceof FapCollectorMenu);
        host.run("click 54 shift"); // menu slot 54 = inventory slot 9, drawn over grid row 4 if misplaced
        assertTrue(op.getInventory().getItem(9).isEmpty());
        CollectorBlockEntity collector = (CollectorBlockEntity) op.level().getBlockEntity(new BlockPos(10, 64, 10));
        assertEquals(3, collector.inventory.getItem(0).getCount());
    }
}
