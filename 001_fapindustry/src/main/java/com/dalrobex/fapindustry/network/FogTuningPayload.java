/*
 * A server-to-client message carrying a single integer fog height, handled by
 * FapClientPayloads.handleFogTuning.
 */
package com.dalrobex.fapindustry.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Сервер -> клиент: высота тумана.
 */
public record FogTuningPayload(int heightUp) implements CustomPacketPayload {
    public static final Type<FogTuningPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fapindustry", "fog_tuning"));

    /**
     * As a VarInt, 64 takes one byte and 200 takes two, since each byte holds 7 bits.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FogTuningPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, FogTuningPayload::heightUp,
                    FogTuningPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
