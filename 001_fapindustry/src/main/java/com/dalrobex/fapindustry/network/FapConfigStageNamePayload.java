/*
 * Sends a stage name and two color strings from the client, tied to a container id. FapNetworking
 * hands them to the matching open FapConfigMenu for a player with permission level 2.
 */
package com.dalrobex.fapindustry.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Изменение имени текущей стадии. */
public record FapConfigStageNamePayload(int containerId, String name, String nameColor, String numeralColor)
        implements CustomPacketPayload {
    public static final Type<FapConfigStageNamePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fapindustry", "config_stage_name"));

    /**
     * The field order here is the wire order. The codec caps the name at 80 characters and each
     * color at 8, and longer strings fail to encode or decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FapConfigStageNamePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FapConfigStageNamePayload::containerId,
            ByteBufCodecs.stringUtf8(80), FapConfigStageNamePayload::name,
            ByteBufCodecs.stringUtf8(8), FapConfigStageNamePayload::nameColor,
            ByteBufCodecs.stringUtf8(8), FapConfigStageNamePayload::numeralColor,
            FapConfigStageNamePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
