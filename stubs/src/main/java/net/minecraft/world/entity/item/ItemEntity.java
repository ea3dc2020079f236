// Stand-in for Minecraft's ItemEntity: an item stack lying in the world, with who threw it.
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    @Nullable private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack stack) { this.item = stack; }

    public void setThrower(Entity thrower) { this.thrower = thrower.getUUID(); }

    /** The thrower, looked up in the level (players through the server's player list). */
    @Nullable
    public Entity getOwner() {
        if (thrower == null || !(level() instanceof ServerLevel level)) return null;
        Entity entity = level.getEntity(thrower);
        return entity != null ? entity : level.getServer().getPlayerList().getPlayer(thrower);
    }
}
