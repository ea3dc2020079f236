package com.dalrobex.fapindustry.block;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Восемь клеток 3×3 вокруг центра сборщика, хранится в свойстве {@code PART} секции.
 * Север — {@code -Z}, восток — {@code +X}, как в мире.
 */
public enum CollectorPart implements StringRepresentable {

    /**
     * The lower-case names are the PART state values stored in the world; renaming one changes how
     * saved blocks read back.
     */
    NORTH_WEST(-1, -1),
    NORTH(0, -1),
    NORTH_EAST(1, -1),
    WEST(-1, 0),
    EAST(1, 0),
    SOUTH_WEST(-1, 1),
    SOUTH(0, 1),
    SOUTH_EAST(1, 1);

    private final int offsetX;
    private final int offsetZ;

    CollectorPart(int offsetX, int offsetZ) {
        this.offsetX = offsetX;
        this.offsetZ = offsetZ;
    }

    /** Смещение секции от центра по X. */
    public int offsetX() {
        return this.offsetX;
    }

    /** Смещение секции от центра по Z. */
    public int offsetZ() {
        return this.offsetZ;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
