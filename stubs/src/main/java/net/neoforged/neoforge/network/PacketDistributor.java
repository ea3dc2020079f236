// Stand-in for NeoForge's PacketDistributor: sends payloads in-process through their codecs to the other side's handlers.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private static final Logger LOGGER = LoggerFactory.getLogger(PacketDistributor.class);
    private static final Map<UUID, List<CustomPacketPayload>> SENT = new HashMap<>();
    private static final List<CustomPacketPayload> SENT_TO_SERVER = new ArrayList<>();

    private PacketDistributor() {
    }

    /** From the client's player to the server, as the ServerPlayer the client mirrors. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            throw new IllegalStateException("No client player to send " + payload.type().id() + " from");
        }
        send(payload, false, mc.player.serverPlayer());
        for (CustomPacketPayload p : payloads) {
            send(p, false, mc.player.serverPlayer());
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload, true, player);
        for (CustomPacketPayload p : payloads) {
            send(p, true, player);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        for (ServerPlayer player : List.copyOf(level.getServer().getPlayerList().getPlayers())) {
            if (player.level() == level) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    /** Stand-in: the payloads a player was sent, as the client decoded them, oldest first (live list). */
    public static List<CustomPacketPayload> sentTo(ServerPlayer player) {
        return SENT.computeIfAbsent(player.getUUID(), id -> new ArrayList<>());
    }

    /** Stand-in: the payloads the server received from the client, as decoded, oldest first (live list). */
    public static List<CustomPacketPayload> sentToServer() {
        return SENT_TO_SERVER;
    }

    /** Stand-in: forgets what was recorded (a new server). */
    public static void clearSent() {
        SENT.clear();
        SENT_TO_SERVER.clear();
    }

    // Encodes with the registered codec, decodes the copy the other side gets, records it and hands
    // it to the other side's handler: the client's only when the client mirrors that player.
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void send(T payload, boolean toClient, ServerPlayer player) {
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        PayloadRegistrar.Registration<T> registration = PayloadRegistrar.registration(type, toClient);
        if (registration == null) {
            throw new IllegalStateException("Payload " + type.id() + " is not registered to the " + (toClient ? "client" : "server"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec().encode(buf, payload);
        T received = registration.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + type.id() + " left " + buf.readableBytes() + " bytes unread");
        }
        buf.release();
        Minecraft mc = Minecraft.getInstance();
        if (!toClient) {
            SENT_TO_SERVER.add(received);
            registration.handler().handle(received, new Context(player, false));
        } else {
            sentTo(player).add(received);
            if (mc.mirrors(player)) {
                registration.handler().handle(received, new Context(mc.player, true));
            }
        }
    }

    private record Context(Player player, boolean onClient) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException | Error e) {
                LOGGER.error("Failed to process a synchronized task of a payload", e);
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}
