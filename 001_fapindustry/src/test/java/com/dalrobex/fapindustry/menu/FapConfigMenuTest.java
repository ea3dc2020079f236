/*
 * Drives the operator's scenario editor through clicks, key codes and typed text. Edits land in a
 * draft held by FapIndustry.SCENARIOS, and the live scenario changes only on /fapindustry reload.
 * The second test sends the number and name payloads straight to the server. It checks that they
 * act only on the matching container, on the page that is open, with a value the page accepts, and
 * only while the sender is an operator.
 */
package com.dalrobex.fapindustry.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.FapIndustry;
import com.dalrobex.fapindustry.Mods;
import com.dalrobex.fapindustry.config.FapScenario;
import com.dalrobex.fapindustry.config.ScenarioManager;
import com.dalrobex.fapindustry.network.FapConfigNumberPayload;
import com.dalrobex.fapindustry.network.FapConfigStageNamePayload;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Host;

class FapConfigMenuTest {
    /**
     * The scenario file holds only an id, so the editor starts with no border or craft stages.
     */
    static Host start() throws Exception {
        Files.createDirectories(ScenarioManager.file().getParent());
        Files.writeString(ScenarioManager.file(), "{\"scenario_id\": \"editor\"}");
        return Mods.fresh();
    }

    /**
     * Joins the output of every line, so one contains check can cover a whole sequence of clicks.
     */
    static String run(Host host, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(host.run(line));
        return out.toString();
    }

    @Test
    void editorClicksAndInputScreensEditTheDraftThatReloadApplies() throws Exception {
        Host host = start();
        assertTrue(run(host, "/fapindustry").contains("[screen FapConfigScreen]"));
        // Border stage 1: iron ingot x12, +40000 blocks, named "Река" in green (#55FF55, the name
        // palette's row 1 col 2 at (185,156)).
        run(host, "click 19", "give minecraft:iron_ingot 5", "click 81", "click 10", "click 81", "click 19", "tick");
        // Key 259 is GLFW Backspace and clears the field before "12" is typed. Pressing Готово
        // stores the count and reports that the draft was saved.
        assertTrue(run(host, "key 259", "type 12", "press Готово").contains("Черновик сценария сохранён"));
        // Two Backspaces clear the field before 40000 is typed, and key 257 (GLFW Enter) submits
        // it.
        run(host, "tick", "click 29", "tick", "key 259", "key 259", "type 40000", "key 257", "tick", "click 40", "tick");
        assertTrue(host.screenText().contains("ПЕРЕИМЕНОВАТЬ ЭТАП"));
        run(host, "type Река", "mouse 185 156", "press Готово", "tick");
        // Reopened, both come back whole though data values travel as 16 bits: Escape resubmits
        // the number, and the colour box shows the green.
        run(host, "click 29", "tick", "key 256", "tick", "click 40", "tick");
        assertTrue(host.screenText().contains("#55FF55"), host.screenText().toString());
        run(host, "type Река", "press Готово", "tick");
        // Craft stage 1: iron ingot, unlocks the iron ingot, flags C; the ingot is banned for ever.
        run(host, "click 49", "click 25", "click 81", "click 10", "click 30", "click 31", "click 10", "click 49");
        run(host, "click 40", "click 10", "click 47", "click 81");
        FapScenario draft = FapIndustry.SCENARIOS.draft();
        assertEquals(List.of(new FapScenario.BorderStage("Река",
                List.of(new FapScenario.ItemRequirement("minecraft:iron_ingot", 12)), 40000, 0, "#55FF55", null)), draft.borderStages());
        assertEquals(List.of(new FapScenario.CraftStage("craft_stage_1", "",
                List.of(new FapScenario.ItemRequirement("minecraft:iron_ingot", 1)), List.of("minecraft:iron_ingot"),
                null, null, "C")), draft.craftStages());
        assertEquals(List.of("minecraft:iron_ingot"), draft.permanentCraftBans());
        assertEquals("C", draft.banFlags());
        // The draft has stages, but the live scenario is still empty because nothing has been
        // applied yet.
        assertTrue(FapIndustry.SCENARIOS.scenario().borderStages().isEmpty());

        run(host, "/fapindustry reload");
        assertTrue(FapIndustry.isScenarioActive());
        // After reload the live scenario equals the draft exactly, and the mod counts as active.
        assertEquals(draft, FapIndustry.SCENARIOS.scenario());
        assertTrue(run(host, "click 49", "click 49", "click 39").contains("[screen BetaPricesScreen]"));
    }

    @Test
    void payloadsOnlyActOnTheOperatorsOpenNumberOrNamePage() throws Exception {
        Host host = start();
        run(host, "/fapindustry", "click 19", "click 29");
        ServerPlayer op = host.player();
        FapConfigMenu menu = (FapConfigMenu) op.containerMenu;
        int id = menu.containerId;
        // None of these three may change anything: a name payload while the number page is open, a
        // number for another container id, and 1_000_001 for the right container.
        PacketDistributor.sendToServer(new FapConfigStageNamePayload(id, "Имя", "", ""));
        PacketDistributor.sendToServer(new FapConfigNumberPayload(id + 1, 7));
        PacketDistributor.sendToServer(new FapConfigNumberPayload(id, 1_000_001));
        // Once the player is no longer an operator, even a valid value is ignored; the page stays
        // NUMBER and the draft stays empty.
        host.server().getPlayerList().deop(op.getGameProfile());
        PacketDistributor.sendToServer(new FapConfigNumberPayload(id, 8));
        assertEquals(FapConfigMenu.Page.NUMBER, menu.page());
        assertTrue(FapIndustry.SCENARIOS.draft().borderStages().isEmpty());
        host.server().getPlayerList().op(op.getGameProfile());
        // With operator rights back, the value is applied: the page returns to BORDER and the
        // first border stage gets addBlocks 9.
        PacketDistributor.sendToServer(new FapConfigNumberPayload(id, 9));
        assertEquals(FapConfigMenu.Page.BORDER, menu.page());
        assertEquals(9, FapIndustry.SCENARIOS.draft().borderStages().get(0).addBlocks());
    }
}
