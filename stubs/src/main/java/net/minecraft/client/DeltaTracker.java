// Stand-in for Minecraft's DeltaTracker: the partial tick of a frame (frames here fall on whole ticks).
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
