/*
 * Writes a snake_case scenario JSON to the scenario path, reloads a new ScenarioManager from it,
 * and checks how the parsed FapScenario values are normalised.
 */
package com.dalrobex.fapindustry.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScenarioManagerTest {
    /**
     * The input mixes a padded id, lower-case flags, a blank ban entry, a fractional add_blocks,
     * colours with and without a leading '#', and a second border stage that gives only
     * add_blocks.
     */
    static final String FILE = """
            {"scenario_id": " snake ", "ban_flags": "c", "permanent_craft_bans": ["minecraft:elytra", " "],
             "border_stages": [{"name": "A", "name_color": "FF0000", "numeral_color": "#00ff00", "add_blocks": 2.5, "seconds": 7,
               "requirements": [{"item_id": "minecraft:diamond", "required_count": 3}]}, {"add_blocks": 32}],
             "craft_stages": [{"requirements": [{"item_id": "minecraft:iron_ingot", "required_count": 1}],
               "unlock_items": ["minecraft:iron_pickaxe"], "flags": "u c"}]}""";

    @Test
    void snakeCaseFileIsRead() throws Exception {
        Files.createDirectories(ScenarioManager.file().getParent());
        Files.writeString(ScenarioManager.file(), FILE);
        ScenarioManager manager = new ScenarioManager();
        manager.reload();
        FapScenario live = manager.scenario();
        // As asserted: the id is trimmed, flags are upper-cased, blank bans are dropped, "FF0000"
        // becomes "#ff0000", and a craft stage with no key is named craft_stage_1.
        assertEquals("snake", live.scenarioId());
        assertEquals("C", live.banFlags());
        assertEquals(List.of("minecraft:elytra"), live.permanentCraftBans());
        assertEquals(new FapScenario.BorderStage("A", List.of(new FapScenario.ItemRequirement("minecraft:diamond", 3)),
                2.5, 7, "#ff0000", "#00ff00"), live.borderStages().get(0));
        FapScenario.CraftStage craft = live.craftStages().get(0);
        assertEquals("craft_stage_1", craft.key());
        assertEquals("U C", craft.flags());
        assertEquals(List.of("minecraft:iron_pickaxe"), craft.unlockItems());
    }
}
