// Stand-in for Minecraft's Explosion: an explosion's centre, source and the blocks it hits.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    /**
     * The fire flag is ignored here, whereas Minecraft's explosion then lights fires around the
     * blast.
     */
    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                     BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.blockInteraction = blockInteraction;
    }

    /** Collects the blocks in reach (no ray casting: blast power falls off with distance against resistance), then posts Detonate. */
    public void explode() {
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(x, y, z);
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r))) {
            BlockState state = level.getBlockState(p);
            double d = Math.sqrt(p.getCenter().distanceToSqr(x, y, z));
            if (!state.isAir() && d <= radius
                    && radius * 1.3F - d > (state.getBlock().getExplosionResistance() + 0.3F) * 0.3F) {
                toBlow.add(p);
            }
        }
        // Entities are only gathered for the event; unlike Minecraft, none are hurt or knocked
        // back.
        List<Entity> entities = level.getEntities(source, new AABB(x - 2 * radius, y - 2 * radius, z - 2 * radius,
                x + 2 * radius, y + 2 * radius, z + 2 * radius));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
    }

    /** Removes the blocks still listed in getToBlow() (no drops here). */
    public void finalizeExplosion(boolean spawnParticles) {
        if (!interactsWithBlocks()) return;
        for (BlockPos p : toBlow) {
            if (!level.getBlockState(p).isAir()) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    public boolean interactsWithBlocks() { return blockInteraction != BlockInteraction.KEEP; }

    /** The live list of the positions the explosion will destroy. */
    public List<BlockPos> getToBlow() { return toBlow; }

    @Nullable
    public Entity getDirectSourceEntity() { return source; }

    @Nullable
    public LivingEntity getIndirectSourceEntity() {
        // Unlike Minecraft, a primed TNT's owner is not returned.
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) return owner;
        return source instanceof LivingEntity living ? living : null;
    }

    public Vec3 center() { return new Vec3(x, y, z); }

    /**
     * Minecraft also has decay and trigger-block kinds.
     */
    public enum BlockInteraction { KEEP, DESTROY }
}
