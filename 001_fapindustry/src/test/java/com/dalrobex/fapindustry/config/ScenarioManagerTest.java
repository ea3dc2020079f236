package com.dalrobex.fapindustry.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.block.CollectorFunction;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScenarioManagerTest {
    static final String FILE = """
            {"scenario_id": " snake ", "ban_flags": "c", "permanent_craft_bans": ["minecraft:elytra", " "],
             "border_stages": [{"name": "A", "name_color": "FF0000", "numeral_color": "#00ff00", "add_blocks": 2.5, "seconds": 7,
               "requirements": [{"item_id": "minecraft:diamond", "required_count": 3}]}, {"add_blocks": 32}],
             "craft_stages": [{"requirements": [{"item_id": "minecraft:iron_ingot", "required_count": 1}],
               "unlock_items": ["minecraft:iron_pickaxe"], "flags": "u c"}]}""";

    @Test
    void missingFileGivesAnEmptyScenarioWrittenOut() throws Exception {
        Files.deleteIfExists(ScenarioManager.file());
        ScenarioManager manager = new ScenarioManager();
        manager.reload();
        assertEquals(new FapScenario("fapindustry_default", List.of(), List.of(), List.of()), manager.scenario());
        assertTrue(Files.readString(ScenarioManager.file()).contains("\"scenario_id\": \"fapindustry_default\""));
    }

    @Test
    void snakeCaseFileIsReadAndSaveChangesOnlyTheDraft() throws Exception {
        Files.createDirectories(ScenarioManager.file().getParent());
        Files.writeString(ScenarioManager.file(), FILE);
        ScenarioManager manager = new ScenarioManager();
        manager.reload();
        FapScenario live = manager.scenario();
        assertEquals("snake", live.scenarioId());
        assertEquals("C", live.banFlags());
        assertEquals(List.of("minecraft:elytra"), live.permanentCraftBans());
        assertEquals(new FapScenario.BorderStage("A", List.of(new FapScenario.ItemRequirement("minecraft:diamond", 3)),
                2.5, 7, "#ff0000", "#00ff00"), live.borderStages().get(0));
        FapScenario.CraftStage craft = live.craftStages().get(0);
        assertEquals("craft_stage_1", craft.key());
        assertEquals("U C", craft.flags());
        assertEquals(List.of("minecraft:iron_pickaxe"), craft.unlockItems());

        manager.renameDraftStage(CollectorFunction.CRAFTS, 1, " Железо ");
        assertEquals("Железо", manager.draft().craftStages().get(0).name());
        assertEquals("", manager.scenario().craftStages().get(0).name());
        manager.renameDraftStage(CollectorFunction.BORDER, 1, "-");
        assertThrows(IllegalArgumentException.class, () -> manager.renameDraftStage(CollectorFunction.BORDER, 3, "x"));
        String saved = Files.readString(ScenarioManager.file());
        assertTrue(saved.contains("\"name_color\": \"#ff0000\"") && saved.contains("\"ban_flags\": \"C\""), saved);

        FapScenario.CraftStage twin = new FapScenario.CraftStage("craft_stage_1", List.of(), List.of());
        assertThrows(IllegalArgumentException.class, () -> manager.save(new FapScenario("snake", List.of(),
                List.of(craft, twin), List.of())));
        assertEquals(saved, Files.readString(ScenarioManager.file()));

        manager.reload();
        assertEquals("Железо", manager.scenario().craftStages().get(0).name());
        assertEquals("", manager.scenario().borderStages().get(0).name());
        manager.clear();
        assertEquals(new FapScenario("snake", List.of(), List.of(), List.of()), manager.draft());
    }

    @Test
    void incompleteDraftStagesAreStripped() {
        FapScenario.BorderStage empty = new FapScenario.BorderStage(List.of(), 32, 0);
        FapScenario.BorderStage b1 = new FapScenario.BorderStage("minecraft:dirt", 1, 5, 1);
        FapScenario.BorderStage b2 = new FapScenario.BorderStage("minecraft:stone", 2, 6, 2);
        FapScenario.CraftStage c1 = new FapScenario.CraftStage("k1", "minecraft:dirt", 1, List.of("minecraft:iron_pickaxe"));
        FapScenario.CraftStage blank = new FapScenario.CraftStage("k2", List.of(), List.of("minecraft:elytra"));
        FapScenario stripped = ScenarioManager.stripIncompleteDraftStages(new FapScenario("id",
                List.of(empty, b1, empty, b2), List.of(blank, c1), List.of("minecraft:elytra"), "D"));
        assertEquals(new FapScenario("id", List.of(b1, b2), List.of(c1), List.of("minecraft:elytra"), "D"), stripped);
    }
}
