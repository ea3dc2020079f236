package com.dalrobex.fapindustry.client;

import com.dalrobex.fapindustry.block.CollectorBlockEntity;
import com.dalrobex.fapindustry.panel.PanelRow;

import java.util.List;

import net.minecraft.core.BlockPos;

/** Pure helpers (rows + shared constants) for the collector's wall text. */
public final class CollectorPanelText {

    /** Glyph size along local +X/+Y once placed in the world (before camera distance). */
    public static final float SCALE = 0.04f;
    /** Line height in font pixels. */
    public static final float LINE_HEIGHT = 12.0f;
    /** Y offset of the panel centre above the block origin. */
    public static final double PANEL_CENTER_Y = 6.0;
    /** Full-bright packed light. */
    public static final int FULL_BRIGHT = 0xF000F0;

    private CollectorPanelText() {}

    /**
     * Never returns an empty list. If the entity has no rows yet, this returns three placeholder
     * rows naming the block position, so the wall text is never blank. Otherwise it returns the
     * entity's own list unchanged.
     */
    public static List<PanelRow> rowsOf(CollectorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        List<PanelRow> rows = be.panelRows();
        if (rows == null || rows.isEmpty()) {
            return List.of(
                    PanelRow.text("§a[FAP Collector]"),
                    PanelRow.text("§7@" + pos.getX() + "," + pos.getY() + "," + pos.getZ()),
                    PanelRow.text("§7panelRows empty (awaiting server sync)"));
        }
        return rows;
    }
}
