// Stand-in for Minecraft's ClientLevel: the client's view of the current server level (blocks, block entities and border read through).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;
    private final List<ParticleOptions> particles = new ArrayList<>();

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
        this.serverLevel = serverLevel;
    }

    public BlockState getBlockState(BlockPos pos) {
        return serverLevel.getBlockState(pos);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return serverLevel.getBlockEntity(pos);
    }

    public WorldBorder getWorldBorder() {
        return serverLevel.getWorldBorder();
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return serverLevel.hasChunk(chunkX, chunkZ);
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return serverLevel.getChunk(chunkX, chunkZ);
    }

    public long getGameTime() {
        return serverLevel.getGameTime();
    }

    public int getHeight(Heightmap.Types heightmapType, int x, int z) {
        return serverLevel.getHeight(heightmapType, x, z);
    }

    // No weather and no day cycle on the client here: a clear noon sky.
    public Vec3 getSkyColor(Vec3 pos, float partialTick) {
        return new Vec3(0.47, 0.65, 1.0);
    }

    public float getTimeOfDay(float partialTick) {
        return 0.0F;
    }

    public float getRainLevel(float partialTick) {
        return 0.0F;
    }

    public float getThunderLevel(float partialTick) {
        return 0.0F;
    }

    // Particles are not simulated; the ones spawned are kept.
    public void addParticle(ParticleOptions particleData, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        particles.add(particleData);
    }

    // Stand-in: every particle spawned on this level (live list).
    public List<ParticleOptions> addedParticles() {
        return particles;
    }
}
