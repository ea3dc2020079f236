/*
 * Calls mixin handler methods directly through reflection, with callback objects built by hand.
 * This checks what the handlers decide without running the methods they are injected into.
 */
package com.dalrobex.fapindustry.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.Mods;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import standin.Host;

class MixinHandlersTest {
    /**
     * The tests pass anonymous subclasses, so the handler is looked up on the superclass, which is
     * the mixin class itself. The first declared method with that name is invoked, and
     * NoSuchMethodException is thrown if there is none.
     */
    static Object handle(Object mixin, String name, Object... args) throws Exception {
        for (Method method : mixin.getClass().getSuperclass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(mixin, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void noFlyKickGivesTheLongestFlyingTime() throws Exception {
        Host host = Mods.fresh();
        // The callback is created cancellable, so the handler can cancel it and set
        // Integer.MAX_VALUE as the returned flying time.
        CallbackInfoReturnable<Integer> cir = new CallbackInfoReturnable<>("getMaximumFlyingTicks", true);
        handle(new NoFlyKickMixin() {}, "fapindustry$neverKickForFloating", host.player(), cir);
        assertTrue(cir.isCancelled());
        assertEquals(Integer.MAX_VALUE, cir.getReturnValue());
    }

    @Test
    void cleanupDisplaysNeverLoadsAChunk() throws Exception {
        ServerLevel level = Mods.fresh().server().overworld();
        CollectorBlockEntityMixin mixin = new CollectorBlockEntityMixin() {};
        BlockPos loaded = new BlockPos(3, 70, 3);
        // The handler returns the real state for a loaded position and air for this far-away one;
        // the last assertion checks that no chunk was loaded to answer.
        BlockPos unloaded = new BlockPos(90_000, 70, 90_000);
        level.setBlock(loaded, Blocks.ANVIL.defaultBlockState(), 3);
        assertSame(Blocks.ANVIL.defaultBlockState(), handle(mixin, "fapindustry$neverForceLoadDuringUnload", level, loaded));
        BlockState state = (BlockState) handle(mixin, "fapindustry$neverForceLoadDuringUnload", level, unloaded);
        assertTrue(state.isAir());
        assertFalse(level.hasChunkAt(unloaded));
    }
}
