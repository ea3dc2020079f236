/*
 * Checks that scenario bans and unlocks are widened from a modded item to every registered item
 * sharing its colour-variant family, with flags merged per item, while vanilla ids and paths
 * without a colour prefix stay exact. The test registers its own items, writes a scenario file
 * into the config folder, starts a fresh host and compares both the published blocking rules and
 * the locked set for stage s1.
 */
package com.dalrobex.fapindustry.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalrobex.fapindustry.FapIndustry;
import com.dalrobex.fapindustry.Mods;
import com.dalrobex.fapindustry.data.FapProgressData;
import com.universalblocking.api.UniversalBlockingRules;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

import standin.Host;

class VariantItemExpanderTest {
    /** A modded id locks its whole colour family (flags merged), vanilla ids and colourless paths stay exact. */
    @Test
    void colourFamiliesWidenTheLocks() throws Exception {
        // red, light_blue and blue widgets form one family; redstone_widget only starts with "red"
        // and stays out, and red_gadget has a different remainder, so it stands alone.
        for (String path : List.of("red_widget", "light_blue_widget", "blue_widget", "redstone_widget", "red_gadget")) {
            BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("varianttest", path), new Item(new Item.Properties()));
        }
        // The config folder may not exist yet, and writeString does not create it.
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        // The scenario must be on disk before Mods.fresh, which reads it at startup.
        Files.writeString(FMLPaths.CONFIGDIR.get().resolve("fapindustry_scenario.json"), """
                {"scenario_id": "variant_test",
                 "craft_stages": [{"key": "s1", "requirements": [{"item_id": "minecraft:dirt", "required_count": 1}],
                   "unlock_items": ["varianttest:light_blue_widget", "varianttest:red_gadget"], "flags": "C"}],
                 "permanent_craft_bans": ["varianttest:red_widget", "minecraft:red_concrete"], "ban_flags": "D"}""");
        Host host = Mods.fresh();
        // The ban flag D from red_widget and the unlock flag C from light_blue_widget reach the
        // whole widget family as "D C"; red_gadget keeps only C and red_concrete only D, and
        // redstone_widget gets no rule.
        assertEquals(Map.of("varianttest:red_widget", "D C", "varianttest:light_blue_widget", "D C",
                "varianttest:blue_widget", "D C", "varianttest:red_gadget", "C", "minecraft:red_concrete", "D"),
                UniversalBlockingRules.rules("fapindustry"));
        FapProgressData progress = FapProgressData.get(host.server().overworld());
        // The locked set for s1 holds the banned widget family and red_concrete, but not
        // red_gadget.
        assertEquals(Set.of("varianttest:red_widget", "varianttest:light_blue_widget", "varianttest:blue_widget",
                "minecraft:red_concrete"), RecipeLockAdapter.lockedItemIds(FapIndustry.SCENARIOS.scenario(), progress, "s1"));
    }
}
