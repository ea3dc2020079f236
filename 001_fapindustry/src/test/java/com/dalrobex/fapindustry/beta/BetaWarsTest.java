package com.dalrobex.fapindustry.beta;

import static com.dalrobex.fapindustry.beta.BetaKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Wars declared, counted down on the tick, fought, ended by destruction or peace; reparations and debt. */
class BetaWarsTest {
    private int endPercent;
    private long countdown;

    @BeforeEach
    void shortWars() {
        // A 4 s countdown (two war steps) and a lower damage bar: no Create mechanisms here, and
        // blocks alone weigh at most 40 %.
        endPercent = Beta.config().warEndDamagePercent;
        countdown = Beta.config().warCountdownMs;
        Beta.config().warEndDamagePercent = 20;
        Beta.config().warCountdownMs = 4000;
    }

    @AfterEach
    void restore() {
        Beta.config().warEndDamagePercent = endPercent;
        Beta.config().warCountdownMs = countdown;
    }

    /** The player places one block of this item at each (x, 63, z). */
    private static void put(String name, String item, int... xz) {
        as(name, "give " + item + " " + xz.length / 2);
        for (int i = 0; i < xz.length; i += 2) host.run("use " + xz[i] + " 63 " + xz[i + 1]);
    }

    @Test
    void destructionReparationsAndDebt() {
        start("Bob", "Ann");
        assertTrue(as("Bob", "/war declare Ann").contains("У вас нет базы"));
        base("Bob", 0, 0);
        put("Bob", "minecraft:stone", 5, 5, 6, 5, 7, 5, 8, 5, 9, 5);
        put("Bob", "minecraft:dirt", 5, 7, 6, 7, 7, 7);
        assertTrue(as("Bob", "/war declare Ann").contains("У Ann нет базы"));
        base("Ann", 40, 40);
        put("Ann", "minecraft:stone", 44, 33, 44, 34, 44, 35, 44, 36, 44, 37, 44, 38, 44, 39, 44, 40, 44, 41, 44, 42);

        as("Bob", "/war declare Ann");
        BetaState.War war = state().warOfGroup(p("Bob").getUUID());
        for (int z = 33; z <= 42; z++) as("Bob", "break 44 63 " + z);
        for (int x = 5; x <= 7; x++) {
            as("Ann", "break " + x + " 63 5");
            host.run("break " + x + " 63 7");
        }
        as("Ann", "give minecraft:stone 10");
        host.tick(40);
        assertEquals(BetaState.WAR_COUNTDOWN, war.state);
        host.tick(80);

        // Ann lost more: Bob wins and is paid back 70 % of his missing stone and dirt, rounded up.
        assertEquals(BetaState.RESULT_DESTRUCTION, war.result);
        assertTrue(state().history.contains(war));
        assertEquals(3, count("Bob", Items.STONE));
        assertEquals(7, count("Ann", Items.STONE)); // only what was owed is taken
        assertEquals(Map.of("minecraft:dirt", 3), war.debt);

        // The debt is the loser's: the winner may declare again (only the pair's cooldown answers)
        // and has nothing to pay.
        assertTrue(as("Bob", "/war declare Ann").contains("Повторная война с этой стороной будет доступна через"));
        host.run("give minecraft:dirt 5");
        assertFalse(host.run("/war payreparations").contains("Выплачено"));
        assertEquals(Map.of("minecraft:dirt", 3), war.debt);

        // The debt blocks a new war until it is paid with /war payreparations. Bob's inventory is
        // full, so what he is paid lands at his feet.
        assertTrue(as("Ann", "/war declare Bob").contains("У вашей стороны долг по репарациям"));
        host.run("give minecraft:dirt 5");
        for (int i = 0; i < 36; i++) p("Bob").getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        assertTrue(host.run("/war payreparations").contains("Выплачено предметов: §f3"));
        assertEquals(2, count("Ann", Items.DIRT));
        assertEquals(List.of(3), p("Bob").level().getEntitiesOfClass(ItemEntity.class, p("Bob").getBoundingBox().inflate(3))
                .stream().filter(e -> e.getItem().is(Items.DIRT)).map(e -> e.getItem().getCount()).toList());
        assertTrue(war.debt.isEmpty());
        assertFalse(host.run("/war payreparations").contains("Выплачено"));
        assertTrue(host.run("/war declare Bob").contains("Повторная война с этой стороной будет доступна через"));
    }

    @Test
    void countdownFightAndPeace() {
        start("Bob", "Ann", "Cid");
        base("Bob", 0, 0);
        put("Bob", "minecraft:stone", 5, 5);
        base("Ann", 40, 40);
        assertTrue(as("Bob", "/war declare Bob").contains("Нельзя воевать самого себя"));
        assertTrue(host.run("/war declare Nobody").contains("Не найден игрок или клан: Nobody"));
        assertTrue(host.run("/war declare Cid").contains("У Cid нет базы"));
        host.run("/war declare Ann");
        assertTrue(host.run("/war declare Ann").contains("Ваша сторона уже воюет"));
        BetaState.War war = state().warOfGroup(p("Ann").getUUID());
        host.tick(120);
        assertEquals(BetaState.WAR_ACTIVE, war.state);

        // In the war, the enemy's projectile explosions break base blocks, and territory is frozen.
        as("Ann", "explode 5 63 5");
        assertEquals(Blocks.AIR, block(5, 63, 5));
        assertEquals(BetaState.WAR_ACTIVE, war.state);
        as("Bob", "/base settings");
        PacketDistributor.sendToServer(new BetaPayloads.ClaimChunks(List.of(), List.of(BetaState.chunkKey(1, 0)), List.of()));
        assertTrue(p("Bob").receivedChat().getLast().getString().contains("Во время активной войны территорию менять нельзя"));

        host.run("/war concludepeace");
        assertTrue(as("Ann", "chatclick ОТКЛОНИТЬ").contains("Предложение мира отклонено"));
        assertEquals(BetaState.WAR_ACTIVE, war.state);
        as("Bob", "/war concludepeace");
        assertTrue(host.run("/war _peace " + war.id).contains("принять его должна другая"), "the side that offered cannot accept");
        assertEquals(BetaState.WAR_ACTIVE, war.state);
        assertTrue(as("Ann", "chatclick ПРИНЯТЬ МИР").contains("заключили мир"));
        assertEquals(BetaState.RESULT_PEACE, war.result);
        assertTrue(war.debt.isEmpty());
        assertTrue(as("Bob", "/war concludepeace").contains("Ваша сторона ни с кем не воюет"));
        host.run("/war myhistory");
        assertEquals("база Bob vs база Ann", menu("Bob").pages.get(1).title);
    }
}
