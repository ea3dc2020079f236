/*
 * Drives a fresh test host through client ticks and checks two client-side outputs: the line the
 * sampler appends to the diag log, and the text and item icons drawn for the collector's floating
 * panel. Each test starts from Mods.fresh(), so neither depends on state left by the other. The
 * second test also swaps in its own scenario file and restores it afterwards.
 */
package com.dalrobex.fapindustry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.Mods;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The client sampler's diag line and the collector panel text above the collector. */
class ClientRenderJobsTest {
    /**
     * A single border stage whose only requirement is 4 iron ingots, so the synced panel has
     * exactly one item row and one icon to check.
     */
    private static final String SCENARIO = """
            {"scenario_id": "t", "border_stages": [{"name": "Ferro", "add_blocks": 32, "seconds": 10,
              "requirements": [{"item_id": "minecraft:iron_ingot", "required_count": 4}]}],
             "craft_stages": [], "permanent_craft_bans": []}""";

    @Test
    void samplerWritesTheClientLineToTheDiagLog() throws Exception {
        Path log = FMLPaths.GAMEDIR.get().resolve("logs/fapindustry-diag.log");
        Host host = Mods.fresh();
        // Only bytes appended after this size are searched, so lines left in the log by earlier
        // runs cannot satisfy the assertions.
        long before = Files.size(log);
        host.tick(41);
        byte[] all = Files.readAllBytes(log);
        String added = new String(all, (int) before, all.length - (int) before, StandardCharsets.UTF_8);
        String line = added.lines().filter(l -> l.contains("[client] fps=")).findFirst().orElseThrow();
        assertTrue(line.contains("dim=minecraft:overworld player=(1, 64, 1)"), line);
        assertTrue(line.contains("| borderfog-shader: ready=") && line.contains("| collectorText{panels="), line);
    }

    @Test
    void collectorTextShowsThePlaceholderThenTheSyncedRowsWithTheirIcons() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("fapindustry_scenario.json");
        // Keeps any existing scenario file so the finally block can put it back; null means there
        // was none, and the test file is deleted instead.
        byte[] saved = Files.exists(file) ? Files.readAllBytes(file) : null;
        Files.writeString(file, SCENARIO);
        try {
            Host host = Mods.fresh();
            host.run("give fapindustry:border_collector");
            host.run("use 10 64 10");
            host.tick();
            Minecraft mc = Minecraft.getInstance();
            List<String> text = mc.renderBuffers().bufferSource().drawnText();
            // Before the first server rebuild only the placeholder row is shown, so no icon has
            // been drawn yet.
            assertEquals("collectorText{panels=1 rows=3 icons=0}", CollectorTextRenderer.stats());
            assertTrue(text.contains("§7panelRows empty (awaiting server sync)"), text.toString());
            host.tick(10); // the server rebuilds the panel every 10 ticks
            assertEquals("collectorText{panels=1 rows=6 icons=1}", CollectorTextRenderer.stats());
            assertTrue(text.contains("§fIron Ingot §7— §e0/4") && text.contains("§7Требуется для открытия:"), text.toString());
            List<ItemStack> icons = mc.getItemRenderer().rendered();
            assertEquals(1, icons.size());
            assertEquals(Items.IRON_INGOT, icons.get(0).getItem());
        } finally {
            if (saved != null) Files.write(file, saved);
            else Files.delete(file);
            // Restarts again so that later tests get a host built from the restored scenario, not
            // from this test's one-stage file.
            Mods.fresh();
        }
    }
}
