// Stand-in for Minecraft's Camera: the view position, at the player's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private static final double EYE_HEIGHT = 1.62;
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);

    // Called each frame before the level is rendered.
    void setup(Entity entity) {
        position = new Vec3(entity.getX(), entity.getY() + EYE_HEIGHT, entity.getZ());
    }

    public Vec3 getPosition() {
        return position;
    }
}
