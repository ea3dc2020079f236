// Stand-in for Minecraft's Entity: id, UUID, level, position, tags and removal.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float yRot;
    private final Set<String> tags = new HashSet<>();
    @Nullable private RemovalReason removalReason;
    protected final RandomSource random = RandomSource.create();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Level level() { return level; }

    @Nullable
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public RandomSource getRandom() { return random; }

    /** Called by the level once per tick; nothing moves here. */
    public void tick() { }

    // position

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }

    /**
     * Only stores the coordinates, where Minecraft's setPos also rebuilds the bounding box and
     * moves the entity between chunk sections.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    /** The box the type's size spans around the position, for the level's area queries. */
    public AABB getBoundingBox() {
        double w = type.getWidth() / 2.0D;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    // tags

    public Set<String> getTags() { return tags; }

    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    // removal: the flag only; the level drops removed entities

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    /**
     * Keeps the first reason only, where Minecraft's also unmounts riders and tells the level.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public boolean isRemoved() { return removalReason != null; }

    // names, messages, permissions

    public Component getName() { return Component.literal(type.toString()); }

    public void sendSystemMessage(Component message) { }

    protected int getPermissionLevel() { return 0; }

    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    /**
     * Carries no position, rotation, level or name, unlike Minecraft's source stack.
     */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getServer(), this, getPermissionLevel());
    }

    public enum RemovalReason {
        DISCARDED, UNLOADED_WITH_PLAYER
    }
}
