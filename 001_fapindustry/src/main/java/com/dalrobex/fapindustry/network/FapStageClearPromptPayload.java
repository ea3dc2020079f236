/*
 * Asks the client to confirm clearing a stage, giving both the anvil and collector positions, and
 * is handled by FapClientPayloads. The confirm reply carries only the collector position.
 */
package com.dalrobex.fapindustry.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Сервер -> клиент: запрос подтверждения очистки стадии (координаты наковальни
 *  и коллектора). */
public record FapStageClearPromptPayload(BlockPos anvilPos, BlockPos collectorPos)
        implements CustomPacketPayload {
    public static final Type<FapStageClearPromptPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fapindustry", "stage_clear_prompt"));

    /**
     * anvilPos is written first and collectorPos second. Swapping the order on one side would swap
     * the positions on the other.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FapStageClearPromptPayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, FapStageClearPromptPayload::anvilPos,
                    BlockPos.STREAM_CODEC, FapStageClearPromptPayload::collectorPos,
                    FapStageClearPromptPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
