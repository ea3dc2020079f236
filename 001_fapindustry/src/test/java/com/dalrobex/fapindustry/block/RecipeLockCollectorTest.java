/*
 * Writes a scenario JSON into the config directory before each fresh host, then plays the 3x3
 * collectors through their life. The tests place them, open and feed them, watch border and craft
 * stages complete, and clear a stage with the stage anvil. The checks read back the world border,
 * FapProgressData, the server's recipe list, and the rule tables published to
 * UniversalBlockingRules and ExternalGuardRules. start must run before Mods.fresh() in each test,
 * because the scenario file is what the fresh host loads. The border stages are ordered, so a
 * later stage only finishes after the earlier one has.
 */
package com.dalrobex.fapindustry.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.Mods;
import com.dalrobex.fapindustry.client.FapCollectorScreen;
import com.dalrobex.fapindustry.client.FapStageClearConfirmScreen;
import com.dalrobex.fapindustry.data.FapProgressData;
import com.dalrobex.fapindustry.menu.FapCollectorMenu;
import com.dalrobex.fapindustry.network.FapStageClearPromptPayload;
import com.example.ubcreateguard.api.ExternalGuardRules;
import com.universalblocking.api.UniversalBlockingRules;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Collectors: placed, opened, fed, unlocking border growth, recipes and rules, cleared by the stage anvil. */
class RecipeLockCollectorTest {
    /**
     * Two border stages, adding 40 blocks over 2 s and then 10 over 1 s. Two craft stages unlock
     * the crafting table and then the book. Barrier is banned with flags "D I" for good. The
     * andesite and stone counts are sized to the deposits the tests make.
     */
    private static final String SCENARIO = """
            {"scenario_id": "collector_test",
             "border_stages": [
               {"requirements": [{"item_id": "minecraft:andesite", "required_count": 8}], "add_blocks": 40, "seconds": 2},
               {"requirements": [{"item_id": "minecraft:stone", "required_count": 1}], "add_blocks": 10, "seconds": 1}],
             "craft_stages": [
               {"key": "tables", "requirements": [{"item_id": "minecraft:andesite", "required_count": 2}],
                "unlock_items": ["minecraft:crafting_table"], "flags": "c u"},
               {"key": "later", "requirements": [{"item_id": "minecraft:dirt", "required_count": 1}],
                "unlock_items": ["minecraft:book"]}],
             "permanent_craft_bans": ["minecraft:barrier"], "ban_flags": "D I"}""";

    /**
     * Writes the scenario before the host starts, so Mods.fresh() picks it up. An IOException is
     * rethrown unchecked so that callers in tests need no throws clause.
     */
    static Host start(String scenario) {
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
            Files.writeString(FMLPaths.CONFIGDIR.get().resolve("fapindustry_scenario.json"), scenario);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Mods.fresh();
    }

    /** Each item places the 3x3 collector of its function; a click opens the menu; a creative break takes it all down. */
    @Test
    void collectorItemsPlaceOpenAndDismantle() {
        Host host = start(SCENARIO);
        ServerLevel level = host.server().overworld();
        // An empty reply means the give command produced no error text.
        assertTrue(host.run("give fapindustry:border_collector").isEmpty());
        // The use at (0, 64, 0) places the whole 3x3 centred there, and the reply names the
        // collector's function and centre.
        assertTrue(host.run("use 0 64 0").contains("Установлен сборщик 3×3: РАСШИРЕНИЕ ГРАНИЦЫ (центр 0, 64, 0)"));
        assertTrue(CollectorStructure.isValid(level, BlockPos.ZERO.above(64), CollectorFunction.BORDER));
        host.run("give fapindustry:base_collector");
        host.run("use 20 64 20");
        assertTrue(CollectorStructure.isValid(level, new BlockPos(20, 64, 20), CollectorFunction.BASE));

        host.run("give fapindustry:craft_collector");
        host.run("/setblock 5 64 0 minecraft:stone");
        // The 3x3 centred on (4, 64, 0) would cover the stone at (5, 64, 0), so placement is
        // refused silently. The item stays in hand and the centre stays air.
        assertEquals("", host.run("use 4 64 0"));
        assertEquals(1, host.player().getMainHandItem().getCount());
        assertTrue(level.getBlockState(new BlockPos(4, 64, 0)).isAir());

        assertTrue(host.run("use 1 64 -1").contains("[screen FapCollectorScreen]"));
        assertInstanceOf(FapCollectorScreen.class, Minecraft.getInstance().screen);
        FapCollectorMenu menu = assertInstanceOf(FapCollectorMenu.class, host.player().containerMenu);
        // Three diamonds are put in slot 0, so the creative break later must drop exactly those
        // three.
        menu.getSlot(0).set(new ItemStack(Items.DIAMOND, 3));
        host.player().closeContainer();

        // A part gone missing is put back on the next tick; a foreign block in its cell takes the collector down.
        host.run("/setblock 20 64 21 minecraft:air");
        // One tick restores the missing part at (20, 64, 21) and leaves the structure valid.
        host.run("tick");
        assertTrue(CollectorStructure.isValid(level, new BlockPos(20, 64, 20), CollectorFunction.BASE));
        // A foreign block in a footprint cell is not replaced; the next tick removes the
        // collector, so its centre becomes air.
        host.run("/setblock 20 64 21 minecraft:stone");
        host.run("tick");
        assertTrue(level.getBlockState(new BlockPos(20, 64, 20)).isAir());

        // In survival, breaking a part is refused with a chat message and nothing changes; only
        // the creative break below dismantles it.
        assertTrue(host.run("break 1 64 -1").contains("Этот коллектор нерушим."));
        host.run("/gamemode creative");
        host.run("break 1 64 -1");
        for (BlockPos cell : CollectorStructure.footprint(new BlockPos(0, 64, 0))) {
            assertTrue(level.getBlockState(cell).isAir(), cell.toString());
        }
        // The box from -2 to 3 on x and z covers the footprint around the origin, and the diamonds
        // in it must total 3.
        assertEquals(3, level.getEntitiesOfClass(ItemEntity.class, new AABB(-2, 62, -2, 3, 67, 3)).stream()
                .filter(e -> e.getItem().is(Items.DIAMOND)).mapToInt(e -> e.getItem().getCount()).sum());
    }

    /** Items put in the slots and thrown on top complete the stage; the border grows; the next stage waits for it. */
    @Test
    void borderStageGrowsTheWorldBorder() {
        Host host = start(SCENARIO);
        ServerLevel level = host.server().overworld();
        // Starts from a 100-block border, so the grown size can be checked exactly.
        host.run("/worldborder set 100");
        host.run("give fapindustry:border_collector");
        host.run("use 0 64 0");
        host.run("give minecraft:andesite 5");
        host.run("use 1 64 1");
        // Slot 81 picks up the andesite from the player's inventory and slot 0 puts it in the
        // collector. This is repeated with 4 more below, this time thrown on top with the mouse.
        host.run("click 81");
        host.run("click 0");
        host.run("give minecraft:andesite 4");
        host.run("click 81");
        host.run("mouse 1 1");
        String grown = host.run("tick");
        assertTrue(grown.contains("Мир расширится §7на §f40 §7блоков"), grown);
        assertTrue(host.screenText().stream().noneMatch(s -> s.contains("Andesite")));
        // Worked: 5 in the slot plus 4 thrown gives 9 against the 8 required, so one andesite
        // stays on the ground as a single entity of count 1.
        assertEquals(List.of(1), level.getEntitiesOfClass(ItemEntity.class, new AABB(-5, 60, -5, 5, 70, 5)).stream()
                .map(e -> e.getItem().getCount()).toList());
        // The border grows over time, so the lerp target is checked: 100 plus the stage's 40 gives
        // 140.
        assertEquals(140.0, level.getWorldBorder().getLerpTarget());

        host.run("give minecraft:stone");
        host.run("click 81");
        host.run("click 0");
        // The stone stays in the slot through 39 ticks and the stage completes on the 40th. This
        // matches the first stage's 2 seconds at 20 ticks per second and shows the second stage
        // waiting for the first.
        host.run("tick 39");
        assertTrue(host.player().containerMenu.getSlot(0).getItem().is(Items.STONE));
        assertTrue(host.run("tick").contains("§f10 §7блоков"));
        assertEquals(150.0, level.getWorldBorder().getLerpTarget());
        // Worked: 140 plus 10 gives 150, and both border stages are done, so the stage index has
        // reached 2.
        assertEquals(2, FapProgressData.get(level).stageIndex(CollectorFunction.BORDER));
    }

    /** Deposits unlock the stage's recipes and rules; permanent bans and later stages stay locked. */
    @Test
    void craftStageUnlocksRecipesAndRules() {
        Host host = start(SCENARIO);
        MinecraftServer server = host.server();
        // The server's own recipes, one for each vanilla item: the stages' items and the ban are locked.
        assertTrue(recipeResults(server).contains("stone"));
        assertFalse(recipeResults(server).stream().anyMatch(Set.of("crafting_table", "barrier", "book")::contains));
        // The scenario's "c u" flags come back as "U C" for the crafting table. The book, which
        // has no flags, gets the full "D U I P B A C" set. The barrier keeps its ban_flags as
        // written.
        assertEquals(Map.of("minecraft:barrier", "D I", "minecraft:crafting_table", "U C",
                "minecraft:book", "D U I P B A C"), UniversalBlockingRules.rules("fapindustry"));
        assertEquals(Set.of("minecraft:barrier", "minecraft:crafting_table", "minecraft:book"),
                ExternalGuardRules.getProductionOverrides("fapindustry"));

        host.run("give fapindustry:craft_collector");
        host.run("use 10 64 10");
        host.run("give minecraft:andesite 2");
        host.run("use 10 64 10");
        host.run("click 81");
        host.run("click 4");
        String done = host.run("tick");
        // Two andesite meet the first craft stage. The completion message lists the unlocked item,
        // and only that stage's recipe returns.
        assertTrue(done.contains("ИССЛЕДОВАНИЕ ЗАВЕРШЕНО\n§f• Crafting Table"), done);
        assertTrue(recipeResults(server).contains("crafting_table"));
        assertFalse(recipeResults(server).contains("book"));
        assertEquals(Map.of("minecraft:barrier", "D I", "minecraft:book", "D U I P B A C"),
                UniversalBlockingRules.rules("fapindustry"));
        // After the unlock, the crafting table drops out of the rules and the overrides, while the
        // permanent ban and the still-locked book remain.
        assertEquals(Set.of("minecraft:barrier", "minecraft:book"), ExternalGuardRules.getStorageOverrides("fapindustry"));
    }

    /** The anvil's prompt, "no", a confirm from too far, then a confirm that clears the stage and removes the anvil. */
    @Test
    void stageAnvilClearsTheCurrentStage() {
        Host host = start(SCENARIO);
        ServerLevel level = host.server().overworld();
        FapProgressData progress = FapProgressData.get(level);
        host.run("give fapindustry:craft_collector");
        host.run("use 3 64 3");
        host.run("/setblock 3 65 3 fapindustry:stage_anvil");
        assertTrue(host.run("use 3 65 3").contains("Вы уверены в очистке этапа?"));
        // The prompt payload carries the anvil's position and the collector centre under it, so
        // the confirm screen can refer back to both.
        assertTrue(PacketDistributor.sentTo(host.player()).contains(
                new FapStageClearPromptPayload(new BlockPos(3, 65, 3), new BlockPos(3, 64, 3))));
        assertTrue(host.run("press §cНет").contains("[screen closed]"));

        // At x 20.5 the player is about 17 blocks from the collector at (3, 64, 3), so the confirm
        // is refused and the stage stays uncleared.
        host.player().setPos(20.5, 64, 3.5);
        host.run("use 3 65 3");
        assertTrue(host.run("press §aДа").contains("Слишком далеко от сборщика."));
        assertFalse(progress.isStageCleared(CollectorFunction.CRAFTS, 0));

        // Back near the origin, about 3 blocks away, the confirm is accepted and the anvil block
        // is removed.
        host.player().setPos(0.5, 64, 0.5);
        host.run("use 3 65 3");
        assertInstanceOf(FapStageClearConfirmScreen.class, Minecraft.getInstance().screen);
        assertTrue(host.run("press §aДа").contains("§fочищен§7 и будет пропущен"));
        assertTrue(level.getBlockState(new BlockPos(3, 65, 3)).isAir());
        // A fresh anvil on the same collector is refused the second time.
        host.run("/setblock 3 65 3 fapindustry:stage_anvil");
        host.run("use 3 65 3");
        assertTrue(host.run("press §aДа").contains("Этот этап нельзя очистить."));
        host.run("tick");
        // After a tick, the cleared stage is skipped, so the craft stage index is 1 and the
        // crafting table's rule is gone.
        assertEquals(1, progress.stageIndex(CollectorFunction.CRAFTS));
        assertFalse(UniversalBlockingRules.rules("fapindustry").containsKey("minecraft:crafting_table"));
    }

    private static Set<String> recipeResults(MinecraftServer server) {
        // Reduces the server's recipe holders to their id paths, dropping the namespace, so the
        // checks can use bare names.
        return Set.copyOf(server.getRecipeManager().getRecipes().stream().map(h -> h.id().getPath()).toList());
    }
}
