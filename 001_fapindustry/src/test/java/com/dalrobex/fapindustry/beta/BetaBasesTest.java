/*
 * Exercises bases end to end through the shared BetaKit host: each test starts a fresh server with
 * named players, runs console lines as a chosen player, and checks chat replies, world blocks and
 * the BetaState objects the mod keeps. The tests cover creating a base and breaking its collector,
 * raising a stage by paying items into the collector, and how outsiders, blacklisted players and
 * an offline base are treated. They also cover the config file and the saved-data round trip.
 * Config values a test changes are put back in finally blocks, so later tests read the defaults
 * again.
 */
package com.dalrobex.fapindustry.beta;

import static com.dalrobex.fapindustry.beta.BetaKit.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dalrobex.fapindustry.block.CollectorBlock;
import com.dalrobex.fapindustry.block.CollectorBlockEntity;
import com.dalrobex.fapindustry.registry.ModBlocks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** /base, stages paid through the base collector, territory rules, config and saved data. */
class BetaBasesTest {

    @Test
    void baseCommandsAndTheCollectorBreak() {
        start("Bob", "Ann");
        assertTrue(host.run("/base").contains("БАЗЫ — команды"));
        assertTrue(host.run("/base settings").contains("У вас нет базы"));
        // /base create only hands over one collector item, so the count is 1 right after it;
        // base() then gives another and places it with its centre at (0, 63, 0), and that reply
        // reports a solo base with 4 of 4 defensive chunks.
        host.run("/base create");
        assertEquals(1, count("Bob", ModBlocks.BASE_COLLECTOR_ITEM.get()));
        assertTrue(base("Bob", 0, 0).contains("База создана! §7Вид: §fсоло§7, Защитных (З): §f4/4"));
        // A second create is refused once the group already has a base.
        assertTrue(host.run("/base create").contains("У вашей группы уже есть база"));
        String shown = host.run("/base settings");
        assertTrue(shown.contains("[screen BetaSettingsScreen]"), shown);
        // The settings text names the base after its owner and shows the price toward stage 2 as 0
        // of 8 iron ingots.
        assertTrue(shown.contains("база Bob") && shown.contains("до 2-й: 0/8 Iron Ingot"), shown);

        // Only the owner breaks the collector, and only after holding it collectorBreakSeconds.
        assertTrue(as("Ann", "break 1 63 1").contains("Коллектор базы может сломать только его владелец"));
        // The owner's first break only starts the hold, and the reply quotes the 20-second
        // default.
        assertTrue(as("Bob", "break 1 63 1").contains("(держите 20 секунд)"));
        int seconds = Beta.config().collectorBreakSeconds;
        // With collectorBreakSeconds at 1 the next break completes; the finally puts the old value
        // back even when the assert fails.
        Beta.config().collectorBreakSeconds = 1;
        try {
            assertTrue(host.run("break 1 63 1").contains("§fBob §7сломал коллектор базы §fбаза Bob"));
        } finally {
            Beta.config().collectorBreakSeconds = seconds;
        }
        // The break at (1, 63, 1) hit the collector centred at (0, 63, 0), so the whole base is
        // gone and that centre block is air.
        assertNull(baseOf("Bob"));
        assertEquals(Blocks.AIR, block(0, 63, 0));
    }

    @Test
    void stageItemsInTheCollectorRaiseTheStage() {
        start("Bob");
        base("Bob", 0, 0);
        BetaState.Base base = baseOf("Bob");
        // The collector's block entity sits at the base centre, (0, 63, 0), which
        // BlockPos.ZERO.above(63) gives.
        CollectorBlockEntity collector = (CollectorBlockEntity) host.server().overworld().getBlockEntity(BlockPos.ZERO.above(63));
        host.run("give minecraft:iron_ingot 10");
        // use opens the collector, and the shift click on menu slot 81 moves the ten ingots into
        // its inventory.
        host.run("use 0 63 0");
        host.run("click 81 shift");
        // Payment happens on the tick, not on insertion: after 10 ticks the 8-ingot price is taken
        // and the chat announces stage 2 with 8 chunks.
        assertTrue(host.run("tick 10").contains("достигла стадии 2! §7Чанков: §f8"));
        // The announced stage 2 is stored as 1, and stageProgress starts again from 0.
        assertEquals(1, base.stage);
        assertEquals(0, base.stageProgress);
        assertEquals(2, collector.inventory.getItem(0).getCount()); // 8 of 10 paid the price
        // The newest Territory payload sent to the owner already carries the new stage.
        assertEquals(1, last("Bob", BetaPayloads.Territory.class).myStage());

    }

    @Test
    void outsiderOnlineBlacklistedAndOffline() {
        start("Bob", "Ann");
        base("Bob", 0, 0);
        as("Bob", "give minecraft:chest");
        host.run("use 3 63 3");
        host.run("give minecraft:stone 3");
        host.run("use 4 63 4");
        host.run("use 5 63 5");
        // (20, 63, 20) lies in chunk (1, 1), outside the four defensive chunks -1..0 by -1..0, so
        // this stone is the unprotected control.
        host.run("use 20 63 20");
        BetaState.Base base = baseOf("Bob");
        BlockPos chest = new BlockPos(3, 63, 3);

        // Base online: walls break, storage does not (not even slowly), opening it is logged.
        as("Ann", "break 4 63 4");
        // as() made the outsider the current player, so the following host.run lines all act as
        // them.
        assertEquals(Blocks.AIR, block(4, 63, 4));
        host.run("break 3 63 3");
        assertEquals(Blocks.CHEST, block(3, 63, 3));
        // A dig speed of 0 means the outsider cannot mine the chest at all, not just slowly.
        assertEquals(0F, p("Ann").getDigSpeed(Blocks.CHEST.defaultBlockState(), chest));
        host.run("use 3 63 3");
        // The open goes through but leaves a log entry with action code 2 that is not marked as
        // blocked.
        assertEquals(2, base.log.getLast().action);
        assertFalse(base.log.getLast().blocked);

        // Projectile explosions spare the base's defensive chunks and every collector.
        host.run("explode 5 63 5");
        host.run("explode 1 63 1");
        host.run("explode 20 63 20");
        assertEquals(Blocks.STONE, block(5, 63, 5));
        assertInstanceOf(CollectorBlock.class, block(0, 63, 0));
        assertEquals(Blocks.AIR, block(20, 63, 20));

        // Blacklisted: nothing at all.
        base.blacklist.add(p("Ann").getUUID());
        host.run("break 5 63 5");
        host.run("give minecraft:dirt");
        host.run("use 6 63 6");
        host.run("use 3 63 3");
        assertEquals(Blocks.STONE, block(5, 63, 5));
        assertEquals(Blocks.AIR, block(6, 63, 6));
        assertTrue(base.log.getLast().blocked);
        base.blacklist.clear();

        // Base offline: nothing breaks or opens, but what an outsider placed may be taken again;
        // no hopper next to its storage.
        host.logout("Bob");
        host.run("break 5 63 5");
        assertEquals(Blocks.STONE, block(5, 63, 5));
        assertEquals(0F, p("Ann").getDigSpeed(Blocks.STONE.defaultBlockState(), new BlockPos(5, 63, 5)));
        host.run("give minecraft:dirt");
        host.run("use 7 63 7");
        assertEquals(Blocks.DIRT, block(7, 63, 7));
        // Dirt the outsider placed while the base was offline can be broken by them again.
        host.run("break 7 63 7");
        assertEquals(Blocks.AIR, block(7, 63, 7));
        host.run("give minecraft:hopper");
        // A hopper at (3, 63, 4), next to the chest, is refused and leaves air.
        host.run("use 3 63 4");
        assertEquals(Blocks.AIR, block(3, 63, 4));
        host.run("use 3 63 3");
        assertTrue(base.log.getLast().blocked);
    }

    @Test
    void configDefaultsAndSavedData() throws Exception {
        // BetaConfig.file() is the real config path, so the file is deleted first and again in
        // finally, and the last reload leaves the defaults in force.
        Path file = BetaConfig.file();
        Files.deleteIfExists(file);
        try {
            Beta.reloadConfig(); // as on start: a missing file gets the defaults written
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            assertEquals(10, json.get("maxStage").getAsInt());
            assertEquals(10, json.getAsJsonArray("clanPrices").size());
            // Only maxStage and the first solo price are given; the reload keeps each omitted
            // field at its default, such as collectorBreakSeconds 20, and pads soloPrices from 1
            // entry to 10, so entry 1 has the default count 16.
            Files.writeString(file, "{\"maxStage\": 3, \"soloPrices\": [{\"item\": \"minecraft:emerald\", \"count\": 2}]}");
            Beta.reloadConfig();
            BetaConfig cfg = Beta.config();
            assertEquals(3, cfg.maxStage);
            assertEquals(20, cfg.collectorBreakSeconds);
            assertEquals("minecraft:emerald", cfg.soloPrices.get(0).item);
            assertEquals(16, cfg.soloPrices.get(1).count); // a short list is padded with the defaults
            assertEquals(10, cfg.soloPrices.size());
        } finally {
            Files.deleteIfExists(file);
            Beta.reloadConfig();
        }

        // burmalda_beta saved data: what is written is read back, a finished war's debt included.
        start("Bob", "Ann");
        // The second player joins the first's party and places the party's base, so baseOf for the
        // first player resolves through the party group.
        as("Bob", "/party invite Ann");
        as("Ann", "chatclick ПРИНЯТЬ");
        base("Ann", 8, 8);
        BetaState s = state();
        BetaState.Base base = baseOf("Bob");
        // A random blacklist entry, a finished war with a dirt debt and a democratic clan with one
        // vote are built by hand, so the round trip has more to preserve.
        base.blacklist.add(UUID.randomUUID());
        BetaState.War war = new BetaState.War();
        war.id = UUID.randomUUID();
        war.sideA = base.groupId;
        war.sideB = UUID.randomUUID();
        war.state = BetaState.WAR_OVER;
        war.debt.put("minecraft:dirt", 3);
        s.history.add(war);
        BetaState.Clan clan = new BetaState.Clan(UUID.randomUUID(), "Железный Лес", war.sideB);
        clan.members.add(war.sideB);
        clan.democratic = true;
        clan.votes.put(war.sideB, war.sideB);
        s.clanAdded(clan);
        // The round trip goes only through NBT: whatever the new state knows, it read from the
        // tag.
        BetaState back = BetaState.load(s.save(new CompoundTag(), null), null);
        // The lower-case lookup finds the clan, so clanByName matches names without regard to
        // case.
        BetaState.Clan clanBack = back.clanByName("железный лес");
        assertEquals(clan.members, clanBack.members);
        assertEquals(clan.votes, clanBack.votes);
        assertTrue(clanBack.democratic);
        // assertSame shows the member lookup on the reloaded state returns the same Clan object as
        // the name lookup.
        assertSame(clanBack, back.clanOf(war.sideB));
        BetaState.Base loaded = back.baseOfGroup(base.groupId);
        assertEquals(back.partyOf(p("Bob").getUUID()).id, loaded.groupId);
        assertEquals(base.chunks, loaded.chunks);
        assertEquals(base.blacklist, loaded.blacklist);
        // The collector-position lookup on the reloaded state returns the same Base object as the
        // group lookup.
        assertSame(loaded, back.baseOfCollector(base.collectorPos));
        // hasDebt sees the WAR_OVER war in history, so a finished war's debt survives saving.
        assertTrue(back.hasDebt(base.groupId));
    }
}
