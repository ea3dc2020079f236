/*
 * Hooks into Jade on the client: after each tooltip is collected, a callback checks whether it
 * describes a block, and if that block is the collector or its part, clears the tooltip's icon.
 */
package com.dalrobex.fapindustry.compat;

import com.dalrobex.fapindustry.registry.ModBlocks;

import net.minecraft.world.level.block.Block;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public final class FapJadePlugin implements IWailaPlugin {
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.addTooltipCollectedCallback((element, accessor) -> {
            // Entity and other non-block tooltips fall through untouched.
            if (accessor instanceof BlockAccessor blockAccessor) {
                Block block = blockAccessor.getBlock();
                if (block == ModBlocks.COLLECTOR.get() || block == ModBlocks.COLLECTOR_PART.get()) {
                    element.setIcon(null);
                }
            }
        });
    }
}
