// Stand-in for Minecraft's LevelChunkSection: a 16-high section of a chunk (a view of the chunk's states).
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final LevelChunk chunk;
    private final int bottomY;
    private final PalettedContainer<BlockState> states;

    LevelChunkSection(LevelChunk chunk, int bottomY) {
        this.chunk = chunk;
        this.bottomY = bottomY;
        // The palette: the states set in this section, plus air unless all 4096 cells are set.
        this.states = new PalettedContainer<>(() -> {
            List<BlockState> set = inSection().map(chunk.states::get).toList();
            return set.size() < 4096 ? Stream.concat(set.stream(), Stream.of(Blocks.AIR.defaultBlockState())) : set.stream();
        });
    }

    private Stream<BlockPos> inSection() {
        return chunk.states.keySet().stream().filter(p -> p.getY() >= bottomY && p.getY() < bottomY + 16);
    }

    /** x, y and z are 0..15 inside this section. */
    public BlockState getBlockState(int x, int y, int z) {
        return chunk.getBlockState(new BlockPos(chunk.getPos().getMinBlockX() + x, bottomY + y, chunk.getPos().getMinBlockZ() + z));
    }

    public PalettedContainer<BlockState> getStates() { return states; }

    public boolean hasOnlyAir() { return inSection().findAny().isEmpty(); }
}
