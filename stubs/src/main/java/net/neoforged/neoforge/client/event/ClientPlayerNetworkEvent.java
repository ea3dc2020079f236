// Stand-in for NeoForge's ClientPlayerNetworkEvent: the client logging in or out.
// Stand-in constructor: LoggingOut(@Nullable LocalPlayer), posted by Minecraft.detach().
package net.neoforged.neoforge.client.event;

import javax.annotation.Nullable;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    @Nullable
    private final LocalPlayer player;

    protected ClientPlayerNetworkEvent(@Nullable LocalPlayer player) {
        this.player = player;
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable LocalPlayer player) {
            super(player);
        }
    }
}
