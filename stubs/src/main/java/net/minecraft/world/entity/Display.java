// Stand-in for Minecraft's Display entities: text and item displays.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * No text, item or transform data exists here.
 */
public abstract class Display extends Entity {
    public Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static class TextDisplay extends Display {
        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }
    }

    public static class ItemDisplay extends Display {
        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }
    }
}
