/*
 * Sends the collector position back to the server once the player confirms a stage clear. The
 * server handler re-reads the block entity at that position and checks the player's distance to
 * it.
 */
package com.dalrobex.fapindustry.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Клиент -> сервер: «очистить текущую стадию» (после подтверждения). */
public record FapStageClearConfirmPayload(BlockPos collectorPos) implements CustomPacketPayload {
    public static final Type<FapStageClearConfirmPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fapindustry", "stage_clear_confirm"));

    /**
     * A single BlockPos encoded with the vanilla codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FapStageClearConfirmPayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, FapStageClearConfirmPayload::collectorPos,
                    FapStageClearConfirmPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
