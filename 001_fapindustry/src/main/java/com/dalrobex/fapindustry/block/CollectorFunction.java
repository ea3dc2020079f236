package com.dalrobex.fapindustry.block;

import net.minecraft.util.StringRepresentable;

/**
 * Функция конкретного блока сборщика, хранится в свойстве {@code FUNCTION}:
 * {@code BORDER} — расширение границы, {@code CRAFTS} — разблокировка крафтов, {@code BASE} — база.
 */
public enum CollectorFunction implements StringRepresentable {

    /**
     * These names are the FUNCTION state values stored in the world; renaming one changes how
     * saved blocks read back.
     */
    BORDER("border"),   // расширение границы
    CRAFTS("crafts"),   // разблокировка крафтов
    BASE("base");       // база

    private final String serializedName;

    CollectorFunction(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return this.serializedName;
    }
}
