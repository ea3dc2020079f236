/*
 * Carries one integer from a client config screen to the server, together with the container id it
 * was entered in. FapNetworking applies it only to the player's open FapConfigMenu whose id
 * matches.
 */
package com.dalrobex.fapindustry.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Клиент -> сервер: числовое значение, введённое в меню настройки. */
public record FapConfigNumberPayload(int containerId, int value) implements CustomPacketPayload {
    /**
     * The id fapindustry:config_number must be registered identically on client and server.
     */
    public static final Type<FapConfigNumberPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fapindustry", "config_number"));

    /**
     * Both fields are VarInts, written and read in this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FapConfigNumberPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FapConfigNumberPayload::containerId,
            ByteBufCodecs.VAR_INT, FapConfigNumberPayload::value,
            FapConfigNumberPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
