/*
 * When an entity carrying the collector display tag joins a server level, discards it unless it is
 * a text display or armour stand whose owner tag points to a position that still holds a collector
 * block entity. Item displays with the tag are always discarded, and tagged entities of other
 * types are kept. The owner is found by parsing a packed block position from the suffix of the
 * owner tag.
 */
package com.dalrobex.fapindustry.server;

import com.dalrobex.fapindustry.block.CollectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class LegacyCollectorDisplayCleanup {
    private static final String DISPLAY_TAG = "fapindustry_collector_display";
    private static final String OWNER_PREFIX = "fapindustry_collector_owner:";

    @SubscribeEvent
    public void removeOrphanedCollectorDisplay(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Entity entity = event.getEntity();
        if (!entity.getTags().contains(DISPLAY_TAG)) return;
        // An item display can never be current, so the check below discards every tagged item
        // display.
        boolean current = (entity instanceof Display.TextDisplay || entity instanceof ArmorStand) && hasLiveOwner(level, entity);
        if (!current && (entity instanceof Display.TextDisplay || entity instanceof Display.ItemDisplay || entity instanceof ArmorStand)) {
            entity.discard();
        }
    }

    private static boolean hasLiveOwner(ServerLevel level, Entity entity) {
        // Only the first owner tag found is consulted, because the loop returns on it.
        for (String tag : entity.getTags()) {
            if (tag.startsWith(OWNER_PREFIX)) {
                try {
                    // The suffix is a packed long, for example "fapindustry_collector_owner:0"
                    // gives BlockPos.of(0), which is 0, 0, 0; a non-numeric suffix throws
                    // NumberFormatException, caught below as IllegalArgumentException.
                    BlockPos ownerPos = BlockPos.of(Long.parseLong(tag.substring(OWNER_PREFIX.length())));
                    BlockEntity owner = level.getBlockEntity(ownerPos);
                    return owner instanceof CollectorBlockEntity;
                } catch (IllegalArgumentException invalidPosition) {
                    return false;
                }
            }
        }
        // A tagged entity with no owner tag counts as orphaned.
        return false;
    }
}
