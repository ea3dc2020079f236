// Stand-in for Create's KineticBlock: the base of Create's rotating blocks (plain stand-in).
package com.simibubi.create.content.kinetics.base;

public abstract class KineticBlock extends net.minecraft.world.level.block.Block {
    public KineticBlock(Properties properties) {
        super(properties);
    }
}
