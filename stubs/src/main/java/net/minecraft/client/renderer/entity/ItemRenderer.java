// Stand-in for Minecraft's ItemRenderer: draws item models (nothing drawn here; the stacks asked for are kept).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private final List<ItemStack> rendered = new ArrayList<>();

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int combinedLight, int combinedOverlay,
                             PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level, int seed) {
        if (!stack.isEmpty()) rendered.add(stack);
    }

    // Stand-in: the stacks drawn in the world during the current frame (live list; Minecraft empties it per frame).
    public List<ItemStack> rendered() {
        return rendered;
    }
}
