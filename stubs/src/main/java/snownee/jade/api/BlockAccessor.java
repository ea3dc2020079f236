// Stand-in for Jade's BlockAccessor: the block under the crosshair.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

public interface BlockAccessor extends Accessor<BlockHitResult> {
    Block getBlock();
}
