/*
 * A one-field server-to-client message that switches fog on or off. FapNetworking routes it to
 * FapClientPayloads.handleFogControl.
 */
package com.dalrobex.fapindustry.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Сервер -> клиент: включить ({@code true}) или выключить ({@code false}) туман.
 */
public record FogControlPayload(boolean fogEnabled) implements CustomPacketPayload {
    public static final Type<FogControlPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fapindustry", "fog_control"));

    /**
     * BOOL takes one byte on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FogControlPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, FogControlPayload::fogEnabled,
                    FogControlPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
