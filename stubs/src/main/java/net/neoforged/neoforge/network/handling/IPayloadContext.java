// Stand-in for NeoForge's IPayloadContext: the receiving side's player and work queue.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the ServerPlayer on the server, the client's player on the client. */
    Player player();

    /** Stand-in: everything runs on one thread, so the work runs at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
