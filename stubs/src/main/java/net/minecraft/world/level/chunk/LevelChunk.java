// Stand-in for Minecraft's LevelChunk: one loaded chunk of a level, keeping its block states and block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    // Non-air states only; an unset position is air.
    final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final LevelChunkSection[] sections;
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(this, (getMinSection() + i) << 4);
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    public LevelChunkSection[] getSections() { return sections; }
    public int getMinSection() { return level.getMinSection(); }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Stores the state and returns the old one, or null when nothing changed. */
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = getBlockState(pos);
        if (old == state) return null;
        if (state.isAir()) states.remove(pos); else states.put(pos.immutable(), state);
        unsaved = true;
        return old;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** The live map of this chunk's block entities. */
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
}
