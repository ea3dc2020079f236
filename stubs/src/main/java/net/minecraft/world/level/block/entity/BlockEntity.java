// Stand-in for Minecraft's BlockEntity: data kept at a block position, saved as NBT.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = blockState;
    }

    public BlockEntityType<?> getType() { return type; }

    @Nullable
    public Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState blockState) { this.blockState = blockState; }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) { }

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        // Runs only loadAdditional. Minecraft's version also reads the block entity's stored data
        // components from the tag.
        loadAdditional(tag, registries);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    /** Marks the chunk as changed (nothing is written to disk here). */
    public void setChanged() {
        // Only marks the chunk unsaved. Minecraft's version also updates comparator outputs next
        // to a non-air block.
        if (level != null && level.hasChunkAt(worldPosition)) level.getChunkAt(worldPosition).setUnsaved(true);
    }

    public boolean isRemoved() { return remove; }
    public void setRemoved() { this.remove = true; }
    public void clearRemoved() { this.remove = false; }
}
