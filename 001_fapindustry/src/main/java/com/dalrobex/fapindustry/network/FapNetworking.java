/*
 * Registers seven payload types with NeoForge under protocol version "2". It holds the server
 * handlers for the three client-to-server payloads and routes the four server-to-client ones to
 * FapClientPayloads. The number and stage-name handlers require a ServerPlayer with permission
 * level 2 and an open FapConfigMenu whose containerId matches the payload, so input from an
 * outdated screen is dropped. A stage-clear request is queued, checked for distance and a
 * collector, and on success removes the StageClearAnvilBlock above the collector.
 */
package com.dalrobex.fapindustry.network;

import com.dalrobex.fapindustry.block.CollectorBlockEntity;
import com.dalrobex.fapindustry.block.StageClearAnvilBlock;
import com.dalrobex.fapindustry.client.FapClientPayloads;
import com.dalrobex.fapindustry.menu.FapConfigMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Регистрация сетевых пакетов (NeoForge payloads). Версия протокола — при любом
 * изменении формата пакетов её надо менять, чтобы клиент и сервер не сошлись на
 * несовместимом формате.
 */
public final class FapNetworking {
    private FapNetworking() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload registered below shares this one version string.
        PayloadRegistrar registrar = event.registrar("2");
        registrar.playToServer(FapConfigNumberPayload.TYPE, FapConfigNumberPayload.STREAM_CODEC,
                (payload, context) -> handleNumber(payload, context));
        registrar.playToServer(FapConfigStageNamePayload.TYPE, FapConfigStageNamePayload.STREAM_CODEC,
                (payload, context) -> handleStageName(payload, context));
        // Клиент -> сервер: «очистить текущую стадию» (коллектор).
        registrar.playToServer(FapStageClearConfirmPayload.TYPE, FapStageClearConfirmPayload.STREAM_CODEC,
                (payload, context) -> handleStageClearConfirm(payload, context));
        // Сервер -> клиент: запрос подтверждения очистки стадии.
        registrar.playToClient(FapStageClearPromptPayload.TYPE, FapStageClearPromptPayload.STREAM_CODEC,
                (payload, context) -> FapClientPayloads
                        .handleStageClearPrompt(payload, context));
        // Сервер -> клиент: снимок позиций неразрушимых блоков.
        registrar.playToClient(UnbreakableBlockSyncPayload.TYPE, UnbreakableBlockSyncPayload.STREAM_CODEC,
                (payload, context) -> FapClientPayloads
                        .handleUnbreakableSnapshot(payload, context));
        // Сервер -> клиент: включение/выключение тумана.
        registrar.playToClient(FogControlPayload.TYPE, FogControlPayload.STREAM_CODEC,
                (payload, context) -> FapClientPayloads
                        .handleFogControl(payload, context));
        // Сервер -> клиент: настройка высоты тумана.
        registrar.playToClient(FogTuningPayload.TYPE, FogTuningPayload.STREAM_CODEC,
                (payload, context) -> FapClientPayloads
                        .handleFogTuning(payload, context));
    }

    /** Сервер: клиентская просьба «очистить стадию» — применяем только если игрок
     *  находится ближе 8 блоков к коллектору. */
    private static void handleStageClearConfirm(
            final FapStageClearConfirmPayload payload, final IPayloadContext context) {
        // Any sender that is not a server player is ignored.
        if (!(context.player() instanceof ServerPlayer player)) return;
        // The level reads and block removal below run inside enqueueWork.
        context.enqueueWork(() -> {
            ServerLevel serverLevel = player.serverLevel();
            // closerThan is strict and measures from the player's position to the block center. A
            // collector at (0,64,0) has center (0.5,64.5,0.5), and exactly 8.0 away is rejected.
            if (!player.position().closerThan(
                    Vec3.atCenterOf(payload.collectorPos()), 8.0)) {
                player.sendSystemMessage(Component
                        .literal("§c[FAP Industry] Слишком далеко от сборщика."));
                return;
            }
            net.minecraft.world.level.block.entity.BlockEntity be =
                    serverLevel.getBlockEntity(payload.collectorPos());
            // No reply is sent if the position no longer holds a collector.
            if (!(be instanceof CollectorBlockEntity collector)) return;
            // При успехе убираем наковальню над сборщиком.
            if (collector.clearCurrentStage(serverLevel, player)) {
                // The anvil is expected directly above the collector. Any other block there is
                // left in place.
                BlockPos above = payload.collectorPos().above();
                if (serverLevel.getBlockState(above).getBlock()
                        instanceof StageClearAnvilBlock) {
                    serverLevel.removeBlock(above, false);
                }
            } else {
                player.sendSystemMessage(Component
                        .literal("§c[FAP Industry] Этот этап нельзя очистить."));
            }
        });
    }

    /** Сервер: применить клиентский ввод числа — только для игрока с уровнем прав 2,
     *  при значении от 0 до 1000000 и если у него открыт FapConfigMenu с этим containerId. */
    private static void handleNumber(final FapConfigNumberPayload payload, final IPayloadContext context) {
        // Requests failing any of the checks below are dropped without a reply.
        Player rawPlayer = context.player();
        if (!(rawPlayer instanceof ServerPlayer)) {
            return;
        }
        ServerPlayer player = (ServerPlayer) rawPlayer;
        if (!player.hasPermissions(2)) {
            return;
        }
        // Inclusive range: 0 and 1_000_000 pass, while -1 and 1_000_001 are dropped.
        if (payload.value() < 0 || payload.value() > 1_000_000) {
            return;
        }
        if (!(player.containerMenu instanceof FapConfigMenu)) {
            return;
        }
        FapConfigMenu menu = (FapConfigMenu) player.containerMenu;
        // The id must match the menu currently open, so a value entered for an earlier menu is
        // discarded.
        if (menu.containerId != payload.containerId()) {
            return;
        }
        menu.applyNumber(player, payload.value());
    }

    /**
     * Same gate as handleNumber: a server player with permission level 2 and an open FapConfigMenu
     * with a matching id.
     */
    private static void handleStageName(final FapConfigStageNamePayload payload, final IPayloadContext context) {
        Player rawPlayer = context.player();
        if (!(rawPlayer instanceof ServerPlayer)) {
            return;
        }
        ServerPlayer player = (ServerPlayer) rawPlayer;
        if (!player.hasPermissions(2)) {
            return;
        }
        // The 80-character bound matches the codec limit on the name field.
        if (payload.name() == null || payload.name().length() > 80) {
            return;
        }
        if (!(player.containerMenu instanceof FapConfigMenu)) {
            return;
        }
        FapConfigMenu menu = (FapConfigMenu) player.containerMenu;
        if (menu.containerId != payload.containerId()) {
            return;
        }
        menu.applyStageName(player, payload.name(), payload.nameColor(), payload.numeralColor());
    }
}
