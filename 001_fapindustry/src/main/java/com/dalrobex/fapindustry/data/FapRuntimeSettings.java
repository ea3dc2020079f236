/*
 * Holds server-wide switches as saved data on the overworld: a master switch, border and craft
 * toggles, a fog toggle and a fog height. allowsBorder and allowsCraft combine the master switch
 * with the matching feature toggle. Each setter marks the data dirty, and the fog height is
 * clamped to 16–512 both when set and when loaded.
 */
package com.dalrobex.fapindustry.data;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public final class FapRuntimeSettings extends SavedData {
    private static final String DATA_NAME = "fapindustry_runtime_settings";

    /**
     * These initial values apply to a world with no saved file, and to any key missing from an
     * older save in load.
     */
    private boolean enabled = true;
    private boolean borderEnabled = true;
    private boolean craftEnabled = true;
    private boolean fogEnabled = true;
    private int fogHeightUp = 40;

    public static FapRuntimeSettings get(ServerLevel level) {
        // Shared through the overworld's storage, so every dimension reads the same settings.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        FapRuntimeSettings::new,
                        FapRuntimeSettings::load,
                        DataFixTypes.SAVED_DATA_COMMAND_STORAGE
                ),
                DATA_NAME
        );
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean borderEnabled() {
        return borderEnabled;
    }

    public boolean craftEnabled() {
        return craftEnabled;
    }

    public boolean fogEnabled() {
        return fogEnabled;
    }

    public int fogHeightUp() {
        return fogHeightUp;
    }

    /**
     * The master switch overrides the feature toggle. Example: enabled false with borderEnabled
     * true still gives false.
     */
    public boolean allowsBorder() {
        return enabled && borderEnabled;
    }

    public boolean allowsCraft() {
        return enabled && craftEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Marks the data dirty even when the value is unchanged; the same holds for every setter
        // here.
        setDirty();
    }

    public void setBorderEnabled(boolean borderEnabled) {
        this.borderEnabled = borderEnabled;
        setDirty();
    }

    public void setCraftEnabled(boolean craftEnabled) {
        this.craftEnabled = craftEnabled;
        setDirty();
    }

    public void setFogEnabled(boolean fogEnabled) {
        this.fogEnabled = fogEnabled;
        setDirty();
    }

    public void setFogHeightUp(int height) {
        // Clamped to 16–512. Example: 8 becomes 16, 1000 becomes 512, and 100 stays 100.
        this.fogHeightUp = Math.max(16, Math.min(512, height));
        setDirty();
    }

    /**
     * Each key is read only if present, so a save without one keeps the field default. FogHeightUp
     * is clamped again, so a hand-edited value cannot leave the range.
     */
    public static FapRuntimeSettings load(CompoundTag tag, HolderLookup.Provider provider) {
        FapRuntimeSettings settings = new FapRuntimeSettings();
        if (tag.contains("Enabled")) {
            settings.enabled = tag.getBoolean("Enabled");
        }
        if (tag.contains("BorderEnabled")) {
            settings.borderEnabled = tag.getBoolean("BorderEnabled");
        }
        if (tag.contains("CraftEnabled")) {
            settings.craftEnabled = tag.getBoolean("CraftEnabled");
        }
        if (tag.contains("FogEnabled")) {
            settings.fogEnabled = tag.getBoolean("FogEnabled");
        }
        if (tag.contains("FogHeightUp")) {
            settings.fogHeightUp = Math.max(16, Math.min(512, tag.getInt("FogHeightUp")));
        }
        return settings;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putBoolean("Enabled", enabled);
        tag.putBoolean("BorderEnabled", borderEnabled);
        tag.putBoolean("CraftEnabled", craftEnabled);
        tag.putBoolean("FogEnabled", fogEnabled);
        tag.putInt("FogHeightUp", fogHeightUp);
        return tag;
    }
}
