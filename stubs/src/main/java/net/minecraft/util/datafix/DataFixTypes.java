// Stand-in for Minecraft's DataFixTypes: which data fixer applies to saved data (no fixing here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
