// Stand-in for Minecraft's Projectile: an entity fired by an owner.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    @Nullable private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) { this.owner = owner; }

    /**
     * Held directly; vanilla also looks owners up by UUID.
     */
    @Nullable
    public Entity getOwner() { return owner; }
}
