package com.dalrobex.fapindustry.beta.menu;

import static org.junit.jupiter.api.Assertions.*;

import com.dalrobex.fapindustry.Mods;
import com.dalrobex.fapindustry.beta.Beta;
import com.dalrobex.fapindustry.beta.BetaConfig;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Stage prices set in BetaPricesMenu (opened from the /fapindustry editor) are saved to the config. */
class BetaPricesMenuTest {

    @Test
    void pricesFromTheEditorAreSaved() throws Exception {
        Host host = Mods.fresh();
        try {
            host.run("/fapindustry");
            assertTrue(host.run("click 39").contains("[screen BetaPricesScreen]"));
            host.run("click 13"); // party prices
            host.run("give minecraft:diamond 5");
            host.run("click 54"); // the diamonds on the cursor
            assertTrue(host.run("click 9").contains("Цена стадии 1 (пати): §f5 x minecraft:diamond"));
            host.run("click 54"); // put them back: an empty cursor resets a price
            host.run("click 10");
            String saved = Files.readString(BetaConfig.file());
            Beta.reloadConfig();
            BetaConfig.StageCost first = Beta.config().partyPrices.get(0);
            BetaConfig.StageCost second = Beta.config().partyPrices.get(1);
            assertEquals("minecraft:diamond", first.item, saved);
            assertEquals(5, first.count);
            assertEquals("minecraft:air", second.item);
            assertEquals(0, second.count);
            assertEquals(8, Beta.config().soloPrices.get(0).count);

            host.run("click 22"); // back to the kinds
            host.run("click 22"); // close
            assertNull(Minecraft.getInstance().screen);
        } finally {
            Files.deleteIfExists(BetaConfig.file());
            Beta.reloadConfig();
        }
    }
}
