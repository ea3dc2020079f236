// Stand-in for Minecraft's Level: block states, block entities and entities kept in maps; ticks block-entity tickers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Unlike Minecraft, chunks are empty ones made on first touch, with no generation, saving or
 * unloading. Build limits are fixed rather than taken from the dimension type.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<BlockPos, Runnable> tickers = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final List<SoundEvent> playedSounds = new ArrayList<>();
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    protected long gameTime;
    protected long dayTime;
    // As in NeoForge: while set, setBlock keeps each changed position's first old state, so a placement can be undone.
    public boolean captureBlockSnapshots;
    public final Map<BlockPos, BlockState> capturedBlockSnapshots = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }

    @Nullable
    public MinecraftServer getServer() { return null; }

    public WorldBorder getWorldBorder() { return worldBorder; }
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    public int getHeight() { return getMaxBuildHeight() - getMinBuildHeight(); }
    public int getMinSection() { return getMinBuildHeight() >> 4; }
    public int getSectionsCount() { return getHeight() >> 4; }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    public BlockPos getSharedSpawnPos() { return spawnPos; }
    public long getGameTime() { return gameTime; }

    /** Stand-in: the plain fraction of the day from the day time (0 at noon, as in Minecraft). */
    public float getTimeOfDay(float partialTick) {
        double d = ((dayTime % 24000L) + partialTick) / 24000.0 - 0.25;
        return (float) (d - Math.floor(d));
    }

    public float getRainLevel(float partialTick) { return 0.0F; }
    public float getThunderLevel(float partialTick) { return 0.0F; }

    // ---- chunks: a chunk is loaded once something touches it; the first load posts ChunkEvent.Load.

    public LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(key, chunk);
            // The new-chunk flag is always true, as chunks are only ever made here and never read
            // from disk.
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, true));
        }
        return chunk;
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public boolean hasChunk(int x, int z) { return chunks.containsKey(ChunkPos.asLong(x, z)); }
    public boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos) && hasChunkAt(pos); }
    protected Collection<LevelChunk> loadedChunks() { return chunks.values(); }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Minecraft gives void air outside the build height; this stub gives plain air.
        return isOutsideBuildHeight(pos) ? Blocks.AIR.defaultBlockState() : getChunkAt(pos).getBlockState(pos);
    }

    /** Flags as Block.UPDATE_*: 1 notifies the neighbours, 64 marks a move by piston. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, moving);
        if (old == null) return false;
        if (captureBlockSnapshots) capturedBlockSnapshots.putIfAbsent(pos, old);
        if (!isClientSide) old.onRemove(this, pos, state, moving);
        else if (!old.is(state.getBlock()) && old.hasBlockEntity()) removeBlockEntity(pos);
        if (!chunk.getBlockState(pos).is(state.getBlock())) return true;
        if (!isClientSide) state.onPlace(this, pos, old, moving);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = chunk.getBlockEntity(pos);
            if (be != null && be.getType().isValid(state)) {
                be.setBlockState(state);
                updateTicker(be);
            } else if (be == null) {
                be = entityBlock.newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            }
        }
        // Only neighbour notices follow. Unlike Minecraft, there are no shape updates, client sync
        // or light updates, whatever the other flag bits ask.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction dir : Direction.values()) {
            BlockPos n = pos.relative(dir);
            if (isLoaded(n)) getBlockState(n).handleNeighborChanged(this, n, block, pos, false);
        }
    }

    /**
     * Does nothing here, where Minecraft's server sends the change to clients.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }

    /**
     * The heightmap type is ignored: every type counts the highest non-air block, and the chunk is
     * created if absent, unlike Minecraft's per-type heightmaps.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = getChunk(x >> 4, z >> 4);
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (!chunk.getBlockState(new BlockPos(x, y, z)).isAir()) return y + 1;
        }
        return getMinBuildHeight();
    }

    // ---- block entities

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return isOutsideBuildHeight(pos) ? null : getChunkAt(pos).getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = getChunkAt(pos).getBlockEntities().put(pos, be);
        if (old != null && old != be) old.setRemoved();
        updateTicker(be);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = hasChunkAt(pos) ? getChunkAt(pos).getBlockEntities().remove(pos) : null;
        tickers.remove(pos);
        if (be != null) be.setRemoved();
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void updateTicker(T be) {
        BlockEntityTicker<T> ticker = be.getBlockState().getTicker(this, (BlockEntityType<T>) be.getType());
        BlockPos pos = be.getBlockPos();
        if (ticker == null) {
            tickers.remove(pos);
            return;
        }
        tickers.put(pos, () -> {
            if (!be.isRemoved() && getChunkAt(pos).getBlockEntity(pos) == be) ticker.tick(this, pos, be.getBlockState(), be);
        });
    }

    protected void tickBlockEntities() {
        for (Runnable ticker : new ArrayList<>(tickers.values())) ticker.run();
    }

    // ---- entities

    /** Adds the entity unless an EntityJoinLevelEvent listener cancels it. */
    public boolean addFreshEntity(Entity entity) {
        // Unlike Minecraft, which refuses an entity whose UUID is already present, a repeat add
        // still returns true.
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    /** The level's live entities and its players. */
    protected List<Entity> allEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved()) out.add(e);
        for (Player p : players()) if (!out.contains(p)) out.add(p);
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e != except && e.getBoundingBox().intersects(box)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) {
        return getEntitiesOfClass(clazz, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (clazz.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(clazz.cast(e))) out.add(clazz.cast(e));
        }
        return out;
    }

    /** Ticks the non-player entities and drops the removed ones; players are ticked by the host. */
    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) if (!e.isRemoved() && !(e instanceof Player)) e.tick();
        entities.removeIf(Entity::isRemoved);
    }

    // ---- effects: sounds are recorded, particles ignored

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        // The position, volume, pitch and excepted player are dropped here.
        playedSounds.add(sound);
    }

    /** Stand-in: the sounds played in this level so far. */
    public List<SoundEvent> playedSounds() { return playedSounds; }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) { }

    /**
     * Unlike Minecraft, no ExplosionEvent.Start is posted, so the explosion can't be cancelled.
     * MOB ignores the mob griefing rule and TNT has no decay, so both destroy blocks plainly.
     */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, false,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    /**
     * Minecraft also has BLOCK and TRIGGER.
     */
    public enum ExplosionInteraction { NONE, MOB, TNT }
}
