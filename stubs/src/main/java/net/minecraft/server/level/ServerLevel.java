// Stand-in for Minecraft's ServerLevel: a server level whose blocks, block entities and entities are kept in maps.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }

    int loadedChunkCount() { return loadedChunks().size(); }

    /** The online players whose level is this one (and any player entity added to it). */
    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        if (server.getPlayerList() != null) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.level() == this) out.add(p);
        }
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved() && !out.contains(p)) out.add(p);
        return out;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity e : allEntities()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    /** One game tick: the world border's lerp, the time, the entities, then the block-entity tickers. */
    public void tick(BooleanSupplier hasTimeLeft) {
        getWorldBorder().tick();
        gameTime++;
        dayTime++;
        tickEntities();
        tickBlockEntities();
    }
}
