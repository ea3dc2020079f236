/*
 * Registers the Jade plugin on a client registration and passes it four tooltips that share one
 * icon element. For the collector block and its part block the tooltip-collected handler removes
 * the icon. An anvil block tooltip and a non-block accessor keep the same icon instance.
 */
package com.dalrobex.fapindustry.compat;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dalrobex.fapindustry.Mods;
import com.dalrobex.fapindustry.registry.ModBlocks;

import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import snownee.jade.api.Accessor;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.ui.IElement;
import snownee.jade.impl.WailaClientRegistration;
import snownee.jade.impl.ui.BoxElement;

class FapJadePluginTest {
    @Test
    void collectorTooltipsLoseTheirIconOthersKeepIt() {
        Mods.host();
        WailaClientRegistration registration = new WailaClientRegistration();
        new FapJadePlugin().registerClient(registration);
        IElement icon = new IElement() {};
        BoxElement collector = new BoxElement(icon);
        BoxElement part = new BoxElement(icon);
        BoxElement anvil = new BoxElement(icon);
        BoxElement entity = new BoxElement(icon);
        registration.onTooltipCollected(collector, (BlockAccessor) () -> ModBlocks.COLLECTOR.get());
        registration.onTooltipCollected(part, (BlockAccessor) () -> ModBlocks.COLLECTOR_PART.get());
        registration.onTooltipCollected(anvil, (BlockAccessor) () -> Blocks.ANVIL);
        // A plain Accessor that is not a BlockAccessor checks that the handler leaves non-block
        // tooltips as they are instead of failing on them.
        registration.onTooltipCollected(entity, new Accessor<Object>() {});
        assertNull(collector.getIcon());
        assertNull(part.getIcon());
        assertSame(icon, anvil.getIcon());
        assertSame(icon, entity.getIcon());
    }
}
