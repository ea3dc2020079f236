// Stand-in for NeoForge's BlockEvent: a block broken or placed by an entity.
package net.neoforged.neoforge.event.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    // getState() is the placed state.
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final BlockState placedAgainst;
        private final Entity entity;

        /**
         * Plain states stand in for NeoForge's block snapshot here, and placedAgainst has no
         * getter, unlike NeoForge's getPlacedAgainst().
         */
        public EntityPlaceEvent(Level level, BlockPos pos, BlockState placed, BlockState placedAgainst, @Nullable Entity entity) {
            super(level, pos, placed);
            this.placedAgainst = placedAgainst;
            this.entity = entity;
        }

        public BlockState getPlacedBlock() {
            return getState();
        }

        @Nullable
        public Entity getEntity() {
            return entity;
        }
    }
}
