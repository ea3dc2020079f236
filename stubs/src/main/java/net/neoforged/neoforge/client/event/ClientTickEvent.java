// Stand-in for NeoForge's ClientTickEvent: before and after each client tick.
// Stand-in constructors: Pre() and Post(), posted by Minecraft.runTick().
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    public static class Pre extends ClientTickEvent {
        public Pre() {
        }
    }

    public static class Post extends ClientTickEvent {
        public Post() {
        }
    }
}
