/*
 * Exercises the /fapindustry command tree on a fresh host started from a given scenario file. It
 * covers activation and reload, switches kept in world data, fog settings pushed to clients, stage
 * renaming, skipping and completing stages, and the clear and full reset that need a confirm.
 * start writes the file before Mods.fresh(), so each host loads it; tests rewrite the file and
 * reload to change the scenario partway through. Output is checked by substring, so these messages
 * must stay as they are written.
 */
package com.dalrobex.fapindustry.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.FapIndustry;
import com.dalrobex.fapindustry.Mods;
import com.dalrobex.fapindustry.block.CollectorFunction;
import com.dalrobex.fapindustry.config.ScenarioManager;
import com.dalrobex.fapindustry.data.FapProgressData;
import com.dalrobex.fapindustry.data.FapRuntimeSettings;
import com.dalrobex.fapindustry.network.FogControlPayload;
import com.dalrobex.fapindustry.network.FogTuningPayload;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Host;

class FapIndustryCommandsTest {
    /**
     * Two border stages (+100 blocks over 10 s, then +50 over 5 s) and one craft stage keyed
     * "iron" that unlocks the iron pickaxe for 2 ingots.
     */
    static final String SCENARIO = """
            {"scenario_id": "cmd_test",
             "border_stages": [
               {"requirements": [{"item_id": "minecraft:iron_ingot", "required_count": 4}], "add_blocks": 100, "seconds": 10},
               {"requirements": [{"item_id": "minecraft:diamond", "required_count": 1}], "add_blocks": 50, "seconds": 5}],
             "craft_stages": [{"key": "iron", "requirements": [{"item_id": "minecraft:iron_ingot", "required_count": 2}],
               "unlock_items": ["minecraft:iron_pickaxe"]}]}""";

    /**
     * The file must exist before Mods.fresh(), because the host reads it while it starts.
     */
    static Host start(String scenarioJson) throws Exception {
        Files.createDirectories(ScenarioManager.file().getParent());
        Files.writeString(ScenarioManager.file(), scenarioJson);
        return Mods.fresh();
    }

    static void says(Host host, String command, String expected) {
        String out = host.run(command);
        assertTrue(out.contains(expected), command + " gave: " + out);
    }

    @Test
    void startAndReloadActivateTheScenarioFile() throws Exception {
        // An empty object has no stages, so status reports the mod inactive.
        Host host = start("{}");
        assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse("fapindustry:collector")));
        assertTrue(Files.exists(FMLPaths.CONFIGDIR.get().resolve("fapfog-client.toml")));
        says(host, "/fapindustry status", "INACTIVE: Scenario has no fully configured stages");
        Files.writeString(ScenarioManager.file(), SCENARIO);
        says(host, "/fapindustry reload", "Сценарий применён");
        says(host, "/fapindustry status", "active; scenario=cmd_test");
        // Progress is bound to cmd_test: another scenario is refused until a reset.
        Files.writeString(ScenarioManager.file(), SCENARIO.replace("cmd_test", "other"));
        // Reloading a file with a different scenario_id is refused with a hint to reset, and the
        // mod stays inactive until then.
        says(host, "/fapindustry reload", "reset confirm");
        says(host, "/fapindustry status", "INACTIVE");
        // Without the confirm argument, reset is not a valid command at all.
        says(host, "/fapindustry reset", "Unknown or incomplete command");
        says(host, "/fapindustry reset confirm", "сброшены");
        says(host, "/fapindustry status", "active; scenario=other");
        // Invalid JSON makes the reload fail and leaves no active scenario.
        Files.writeString(ScenarioManager.file(), "{ broken");
        says(host, "/fapindustry reload", "Scenario reload failed");
        assertFalse(FapIndustry.isScenarioActive());
    }

    @Test
    void switchesAreStoredInTheWorld() throws Exception {
        Host host = start(SCENARIO);
        host.run("/fapindustry off");
        host.run("/fapindustry border off");
        host.run("/fapindustry craft off");
        // The switches are read back from the overworld's settings data, which shows the commands
        // stored them there.
        FapRuntimeSettings settings = FapRuntimeSettings.get(host.server().overworld());
        assertFalse(settings.enabled() || settings.borderEnabled() || settings.craftEnabled());
        says(host, "/fapindustry on", "включена");
        host.run("/fapindustry craft on");
        says(host, "/fapindustry status", "global=true, border=false, craft=true");
    }

    @Test
    void fogCommandsReachEveryClientAndLaterLogins() throws Exception {
        Host host = start(SCENARIO);
        ServerPlayer op = host.player();
        ServerPlayer bob = host.login("Bob", false);
        host.as("Op");
        says(host, "/fapindustry fog on", "включён"); // fog off and what the client does with it: FogPassJobTest
        // The height argument has a minimum of 16, so 8 is rejected by the command parser before
        // anything is sent.
        says(host, "/fapindustry fog height 8", "Integer must not be less than 16");
        says(host, "/fapindustry fog height 64", "Применена всем игрокам (2)");
        // For every online player, the last two payloads sent are the fog switch and then the new
        // height.
        for (ServerPlayer player : List.of(op, bob)) {
            List<?> sent = PacketDistributor.sentTo(player);
            assertEquals(List.of(new FogControlPayload(true), new FogTuningPayload(64)), sent.subList(sent.size() - 2, sent.size()));
        }
        // A player who logs in later is sent the same switch and height.
        List<?> eve = PacketDistributor.sentTo(host.login("Eve", false));
        assertTrue(eve.contains(new FogControlPayload(true)) && eve.contains(new FogTuningPayload(64)), eve.toString());
        host.as("Op");
        says(host, "/fapindustry fog height", "64 блоков");
    }

    @Test
    void stageNamesAreSavedAndApplied() throws Exception {
        Host host = start(SCENARIO);
        // Renaming stage 2 updates the live scenario and is also written back into the scenario
        // file.
        says(host, "/fapindustry stage border name 2 Горы и реки", "назван: «Горы и реки»");
        assertEquals("Горы и реки", FapIndustry.SCENARIOS.scenario().borderStages().get(1).name());
        assertTrue(Files.readString(ScenarioManager.file()).contains("\"name\": \"Горы и реки\""));
        // The scenario has only one craft stage, so number 2 does not exist, and numbers below 1
        // are rejected by the parser.
        says(host, "/fapindustry stage craft name 2 X", "этапа №2 нет");
        says(host, "/fapindustry stage craft name 0 X", "Integer must not be less than 1");
        // "default" clears the name to an empty string, and the reply shows the generic label
        // «Этап 2».
        says(host, "/fapindustry stage border name 2 default", "«Этап 2»");
        assertEquals("", FapIndustry.SCENARIOS.scenario().borderStages().get(1).name());
    }

    @Test
    void skipAndCompleteAdvanceTheStages() throws Exception {
        Host host = start(SCENARIO);
        WorldBorder border = host.server().overworld().getWorldBorder();
        border.setSize(100);
        // Skipping passes border stage 1 without touching the border, so the size stays 100.
        says(host, "/fapindustry skip border", "пропущен без изменения World Border");
        assertEquals(100, border.getSize());
        // Completed while an earlier growth still runs: the stage adds to where that one ends.
        says(host, "/worldborder set 120 10", "over 10 seconds");
        // The border is growing toward 120, so stage 2's +50 is added to that target: 120 + 50 =
        // 170.
        says(host, "/fapindustry complete border", "расширяется до 170.0");
        // 100 ticks is 5 s at 20 ticks per second, the second stage's duration; afterwards the
        // border sits at 170.
        host.tick(100);
        assertEquals(170, border.getSize());
        says(host, "/fapindustry complete borders", "Этапов границ больше нет");
        says(host, "/fapindustry complete craft", "iron завершён");
        says(host, "/fapindustry skip craft", "Этапов крафтов больше нет");
        FapProgressData progress = FapProgressData.get(host.server().overworld());
        assertTrue(progress.isCraftUnlocked("iron"));
        // Both border stages are behind (one skipped, one completed), so the border stage index is
        // 2.
        assertEquals(2, progress.stageIndex(CollectorFunction.BORDER));
        // No collector has been placed in this test, so the display reload reaches 0 of them.
        says(host, "/fapindustry display reload", "для 0 загруженных");
    }

    @Test
    void clearNeedsConfirmAndLeavesTheModInactive() throws Exception {
        Host host = start(SCENARIO);
        // Without confirm, clear only asks for it and leaves the scenario active.
        says(host, "/fapindustry clear", "Подтверди: /fapindustry clear confirm");
        says(host, "/fapindustry fullreset", "Unknown or incomplete command");
        assertTrue(FapIndustry.isScenarioActive());
        says(host, "/fapindustry clear confirm", "очищены");
        assertTrue(FapIndustry.SCENARIOS.scenario().borderStages().isEmpty());
        assertTrue(Files.readString(ScenarioManager.file()).contains("\"border_stages\": []"));
        // After clear there are no stages left, so skip and complete both refuse.
        says(host, "/fapindustry skip border", "Нельзя пропустить этап: All stages");
        says(host, "/fapindustry complete craft", "Нельзя завершить этап");
        says(host, "/fapindustry fullreset confirm", "ПОЛНЫЙ СБРОС");
        host.login("Bob", false);
        // After the full reset, commands run as Bob, a non-operator, and /fapindustry is not
        // available to him.
        says(host, "/fapindustry status", "Unknown or incomplete command");
    }
}
