/*
 * Defines a block that takes up a position but has no physical or visible presence, so it can sit
 * in the world without affecting movement, rendering or lighting. It stores two integer state
 * properties, but no method in this class reads them.
 */
package com.dalrobex.fapindustry.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FapFogBlock extends Block {

    /**
     * Axis selector limited to 0 or 1; the default state uses 0.
     */
    public static final IntegerProperty PANEL_AXIS = IntegerProperty.create("panel_axis", 0, 1);
    /**
     * Length value limited to 1 through 10; the default state uses the maximum, 10.
     */
    public static final IntegerProperty PANEL_LEN = IntegerProperty.create("panel_len", 1, 10);

    /**
     * One shared empty shape instance, returned by all four shape queries below.
     */
    private static final VoxelShape EMPTY = Shapes.empty();

    // Invisible fog block: no render, no shape, no collision, no occlusion and
    // no light blocking. FapFogWall removes these from loaded chunks.
    public FapFogBlock(BlockBehaviour.Properties props) {
        super(props);
        // setValue here only works because createBlockStateDefinition registered both properties;
        // the Block constructor builds that definition first, and setting an unregistered property
        // throws.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(PANEL_AXIS, 0)
                .setValue(PANEL_LEN, 10));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(PANEL_AXIS, PANEL_LEN);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext ctx) {
        return EMPTY;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext ctx) {
        return EMPTY;
    }

    @Override
    protected VoxelShape getVisualShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext ctx) {
        return EMPTY;
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState s, BlockGetter l, BlockPos p) {
        return EMPTY;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState s, BlockGetter l, BlockPos p) {
        // Lets sky light pass straight down through this block.
        return true;
    }

    @Override
    protected float getShadeBrightness(BlockState s, BlockGetter l, BlockPos p) {
        // Full brightness, so neighbouring faces get no ambient-occlusion darkening from it.
        return 1.0f;
    }

    @Override
    protected int getLightBlock(BlockState s, BlockGetter l, BlockPos p) {
        return 0;
    }
}
