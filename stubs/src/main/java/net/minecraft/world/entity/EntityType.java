// Stand-in for Minecraft's EntityType: an entity kind with its name and box size.
package net.minecraft.world.entity;

import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>("player", 0.6F, 1.8F);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", 0.25F, 0.25F);
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>("armor_stand", 0.5F, 1.975F);
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = new EntityType<>("text_display", 0.0F, 0.0F);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = new EntityType<>("item_display", 0.0F, 0.0F);

    private final String name;
    private final float width;
    private final float height;

    /**
     * Built directly here; vanilla makes types through EntityType.Builder with an entity factory
     * and registers them.
     */
    public EntityType(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
