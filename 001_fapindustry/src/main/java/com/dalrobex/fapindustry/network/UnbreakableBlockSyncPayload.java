/*
 * Sends the whole list of positions of blocks treated as unbreakable in one message, each as a
 * long. FapClientPayloads.handleUnbreakableSnapshot receives it as a snapshot.
 */
package com.dalrobex.fapindustry.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Сервер -> клиент: снимок позиций «неразрушимых» блоков, каждая в виде long.
 */
public record UnbreakableBlockSyncPayload(List<Long> positions)
        implements CustomPacketPayload {
    public static final Type<UnbreakableBlockSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fapindustry", "unbreakable_blocks"));

    /**
     * Writes a VarInt count followed by each value as a VarLong. An empty list costs one byte, and
     * the decoded list is an ArrayList.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UnbreakableBlockSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.collection(ArrayList::new, ByteBufCodecs.VAR_LONG),
                    UnbreakableBlockSyncPayload::positions,
                    UnbreakableBlockSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
