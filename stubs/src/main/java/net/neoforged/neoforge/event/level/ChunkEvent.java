// Stand-in for NeoForge's ChunkEvent: a chunk loaded.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    private final LevelChunk chunk;

    public ChunkEvent(LevelChunk chunk) {
        this.chunk = chunk;
    }

    public LevelChunk getChunk() {
        return chunk;
    }

    public Level getLevel() {
        return chunk.getLevel();
    }

    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        /**
         * No isNewChunk() getter here, unlike NeoForge's Load event.
         */
        public Load(LevelChunk chunk, boolean newChunk) {
            super(chunk);
            this.newChunk = newChunk;
        }
    }
}
