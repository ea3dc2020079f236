// Stand-in for Minecraft's BorderStatus: whether the world border grows, shrinks or stays.
package net.minecraft.world.level.border;

public enum BorderStatus {
    GROWING, SHRINKING, STATIONARY
}
