/*
 * Registers this feature's network payloads (four sent to the client, two sent to the server) and
 * builds what the server sends. The territory payload is rebuilt separately for each recipient, so
 * the own, at-war and blacklisted flags always describe that one player. The settings menu is sent
 * twice. First it goes out at once with the built-in base log. A second copy follows from an
 * asynchronous log import, if that import is available. Client requests are queued onto the
 * server's work queue and handed to BetaCommands, and a claim request then re-sends the territory
 * map to the requesting player.
 */
package com.dalrobex.fapindustry.beta;

import com.dalrobex.fapindustry.beta.client.BetaClientPayloads;

import net.minecraft.server.level.ServerPlayer;

/**
 * Регистрация пейлоадов Бурмальды и их приём/отправка.
 * <p>
 * Карта территорий ({@link BetaPayloads.Territory}) полностью серверная:
 * {@link #broadcastTerritory(net.minecraft.server.MinecraftServer)} билдит
 * пейлоад под каждого онлайн-игрока с учётом его группы (своё/чужое/война),
 * клиент только рисует.
 *
 * <p>Заявки на чанки ({@link BetaPayloads.ClaimChunks}) и действия меню
 * ({@link BetaPayloads.UiAction}) сервер исполняет через {@link BetaCommands}
 * ({@code applyClaims} / {@code uiAction}).
 */
public final class BetaNetworking {

    private BetaNetworking() {}

    /**
     * Called once during payload registration. Each handler is bound to its type and stream codec
     * here, so a payload type missing from this list cannot be decoded on either side.
     */
    public static void register(final net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent event) {
        // A Throwable is only logged. Any registration that comes after the failing call in this
        // block is skipped, and startup continues.
        try {
            final net.neoforged.neoforge.network.registration.PayloadRegistrar registrar =
                    event.registrar("2");
            // server → client: куда открыть экран «Границы баз».
            registrar.playToClient(BetaPayloads.OpenMap.TYPE, BetaPayloads.OpenMap.STREAM_CODEC,
                    (payload, ctx) -> BetaClientPayloads.handleOpenMap(payload, ctx));
            // server → client: актуальная раскраска чанков для рисовки на экране.
            registrar.playToClient(BetaPayloads.Territory.TYPE, BetaPayloads.Territory.STREAM_CODEC,
                    (payload, ctx) -> BetaClientPayloads.handleTerritory(payload, ctx));
            // server → client: открыть выбор цвета базы (RGB-круг).
            registrar.playToClient(BetaPayloads.OpenColorPicker.TYPE,
                    BetaPayloads.OpenColorPicker.STREAM_CODEC,
                    (payload, ctx) -> BetaClientPayloads.handleOpenColorPicker(payload, ctx));
            // server → client: открыть меню настроек базы.
            registrar.playToClient(BetaPayloads.OpenSettings.TYPE,
                    BetaPayloads.OpenSettings.STREAM_CODEC,
                    (payload, ctx) -> BetaClientPayloads.handleOpenSettings(payload, ctx));
            // client → server: клиент просит захватить/зачистить выбранные чанки.
            registrar.playToServer(BetaPayloads.ClaimChunks.TYPE, BetaPayloads.ClaimChunks.STREAM_CODEC,
                    (payload, ctx) -> handleClaim(payload, ctx));
            // client → server: действие из меню.
            registrar.playToServer(BetaPayloads.UiAction.TYPE, BetaPayloads.UiAction.STREAM_CODEC,
                    (payload, ctx) -> BetaNetworking.handleUiAction(payload, ctx));
            Beta.LOGGER.info("[{}] пейлоады зарегистрированы (карта территорий, RGB-круг, настройки базы)", "burmalda-beta");
        } catch (Throwable t) {
            Beta.LOGGER.error("[{}] регистрация сети провалилась", "burmalda-beta", t);
        }
    }

    /** Карта клановой базы. Только глава клана. */
    public static void sendOpenMap(ServerPlayer player) {
        // The map is centred on the player's own chunk and covers 8 chunks in each direction.
        int radius = 8;
        // The arithmetic shift floors toward negative infinity, so block x = -17 gives chunk -2
        // and block x = 15 gives chunk 0.
        int px = player.blockPosition().getX() >> 4;
        int pz = player.blockPosition().getZ() >> 4;
        com.dalrobex.fapindustry.beta.BetaState bs =
                com.dalrobex.fapindustry.beta.BetaState.get(player.getServer());
        // The base is found through the player's group, not the player, so every member of a group
        // shares one base.
        com.dalrobex.fapindustry.beta.BetaState.Base base = bs.baseOfGroup(bs.groupOf(player.getUUID()).id);
        if (base == null) { com.dalrobex.fapindustry.beta.BetaChat.err(player, "У вас нет базы. §7/base create"); return; }
        // The missing-base error is checked first, so a player with no base sees that message and
        // not the rights message.
        if (!com.dalrobex.fapindustry.beta.BetaCommands.hasBaseSettingsRights(bs, base, player)) {
            com.dalrobex.fapindustry.beta.BetaChat.err(player, "Карта клановой базы доступна главе клана."); return; }
        // The territory data is sent before OpenMap, so the map screen can draw the current
        // colouring as soon as it opens.
        syncToPlayer(player);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                new BetaPayloads.OpenMap(px, pz, radius));
    }

    /** RGB-круг выбора цвета базы. Только глава клана. */
    public static void sendOpenColorPicker(ServerPlayer player) {
        com.dalrobex.fapindustry.beta.BetaState bs =
                com.dalrobex.fapindustry.beta.BetaState.get(player.getServer());
        com.dalrobex.fapindustry.beta.BetaState.Group group = bs.groupOf(player.getUUID());
        com.dalrobex.fapindustry.beta.BetaState.Base base = bs.baseOfGroup(group.id);
        if (base == null) { com.dalrobex.fapindustry.beta.BetaChat.err(player, "У вас нет базы. §7/base create"); return; }
        if (!com.dalrobex.fapindustry.beta.BetaCommands.hasBaseSettingsRights(bs, base, player)) {
            com.dalrobex.fapindustry.beta.BetaChat.err(player, "Цвет клановой базы выбирает глава клана."); return; }
        // The base's current colour is sent as the picker's starting value.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                new BetaPayloads.OpenColorPicker(base.color));
    }

    /** Меню настроек базы. Открываем сразу (live-состояние), а тяжёлый лог-скан
     *  GriefLogger — асинхронно, и докидываем обновлённое меню когда придёт. */
    public static void sendOpenSettings(ServerPlayer player) {
        // The shown code checks no settings rights here, so any member of a group with a base can
        // open the menu. The payload's owner flag tells the client who is the owner.
        com.dalrobex.fapindustry.beta.BetaState bs =
                com.dalrobex.fapindustry.beta.BetaState.get(player.getServer());
        com.dalrobex.fapindustry.beta.BetaState.Group group = bs.groupOf(player.getUUID());
        com.dalrobex.fapindustry.beta.BetaState.Base base = bs.baseOfGroup(group.id);
        if (base == null) { com.dalrobex.fapindustry.beta.BetaChat.err(player, "У вас нет базы. §7/base create"); return; }
        syncToPlayer(player);
        // The first send uses only the base's own log, so the menu appears at once.
        sendSettings(player.getServer(), player, base, group, "встроенный журнал",
                collectLogs(player.getServer(), base, null));
        // Without the external import, the first send is the only one.
        if (!BetaLogsImport.available()) return;
        // Скан по чанкам базы и участникам группы, не больше 128 строк.
        final long[] chunks = base.chunks.stream().mapToLong(Long::longValue).toArray();
        final java.util.Set<java.util.UUID> members = new java.util.HashSet<>(group.members);
        // The window is 14 days, or 1,209,600,000 ms, and the scan returns at most 128 lines.
        BetaLogsImport.importAsync(player.getServer(), chunks, members, LOG_WINDOW_MS, 128,
                extra -> {
                    try {
                        // The callback can run after the player has left. In that case nothing is
                        // sent.
                        if (player.hasDisconnected()) return;
                        sendSettings(player.getServer(), player, base, group,
                                "GriefLogger + журнал", collectLogs(player.getServer(), base, extra));
                    } catch (Throwable t) {
                        Beta.LOGGER.debug("[{}] повторная отправка логов не удалась: {}", "burmalda-beta", t.toString());
                    }
                });
    }

    /**
     * Builds the settings payload and sends it to this one player.
     */
    private static void sendSettings(net.minecraft.server.MinecraftServer server, ServerPlayer player,
                                     com.dalrobex.fapindustry.beta.BetaState.Base base,
                                     com.dalrobex.fapindustry.beta.BetaState.Group group,
                                     String src, java.util.List<BetaPayloads.LogLine> logs) {
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                buildSettings(server, player, base, group, src, logs));
    }

    /** Список логов у меню: встроенный + (если заимпортирован) GriefLogger,
     *  свежее сверху, не больше 128 строк. Строки игроков из чёрного списка
     *  базы получают отдельный флаг. */
    private static java.util.List<BetaPayloads.LogLine> collectLogs(
            net.minecraft.server.MinecraftServer server,
            com.dalrobex.fapindustry.beta.BetaState.Base base,
            java.util.List<com.dalrobex.fapindustry.beta.BetaState.LogEntry> grief) {
        // Imported entries and the base's own entries go into one list before sorting, so the
        // 128-line cap applies to both sources together.
        java.util.List<com.dalrobex.fapindustry.beta.BetaState.LogEntry> merged =
                new java.util.ArrayList<>();
        if (grief != null && !grief.isEmpty()) merged.addAll(grief);
        merged.addAll(base.log);
        // Sorted newest first by time. For example, times 5, 9 and 7 become 9, 7, 5.
        merged.sort((a, b) -> Long.compare(b.time, a.time));
        java.util.Set<String> blacklistedNames = new java.util.HashSet<>();
        // Log entries name the player as a string, so the blacklisted UUIDs are turned into names
        // first. The flag is then set by name match.
        for (java.util.UUID u : base.blacklist) {
            String n = com.dalrobex.fapindustry.beta.BetaGroups.nameOf(server, u);
            // Names that could not be resolved are left out, so log lines showing "?" are never
            // flagged.
            if (n != null && !"?".equals(n)) blacklistedNames.add(n);
        }
        java.util.List<BetaPayloads.LogLine> out = new java.util.ArrayList<>();
        // Math.min keeps short lists whole. An empty log gives an empty list.
        for (int i = 0, n = Math.min(merged.size(), 128); i < n; i++) {
            var e = merged.get(i);
            out.add(new BetaPayloads.LogLine(e.time, e.player, e.action, e.target,
                    e.x, e.y, e.z, e.blocked, blacklistedNames.contains(e.player)));
        }
        return out;
    }

    private static BetaPayloads.OpenSettings buildSettings(
            net.minecraft.server.MinecraftServer server, ServerPlayer player,
            com.dalrobex.fapindustry.beta.BetaState.Base base,
            com.dalrobex.fapindustry.beta.BetaState.Group group,
            String logSource, java.util.List<BetaPayloads.LogLine> logs) {
        com.dalrobex.fapindustry.beta.BetaState bs =
                com.dalrobex.fapindustry.beta.BetaState.get(server);
        com.dalrobex.fapindustry.beta.BetaConfig cfg = Beta.config();
        // If the caller passes no group, it is looked up again from the player.
        if (group == null) group = bs.groupOf(player.getUUID());
        // The collector position is stored as a packed long. The menu map is centred on the
        // collector's chunk, with radius 8.
        net.minecraft.core.BlockPos c = net.minecraft.core.BlockPos.of(base.collectorPos);
        java.util.List<String> memberNames = new java.util.ArrayList<>();
        java.util.List<Boolean> memberOnline = new java.util.ArrayList<>();
        for (java.util.UUID m : group.members) {
            // At most 64 members are listed. The names and online flags are added together, so the
            // two lists stay the same length and index-aligned.
            if (memberNames.size() >= 64) break;
            memberNames.add(com.dalrobex.fapindustry.beta.BetaGroups.nameOf(server, m));
            memberOnline.add(server.getPlayerList().getPlayer(m) != null);
        }
        java.util.List<String> blacklistNames = new java.util.ArrayList<>();
        for (java.util.UUID b : base.blacklist) {
            // The blacklist shown in the menu is also capped at 64 names.
            if (blacklistNames.size() >= 64) break;
            blacklistNames.add(com.dalrobex.fapindustry.beta.BetaGroups.nameOf(server, b));
        }
        com.dalrobex.fapindustry.beta.BetaState.War war = bs.warOfGroup(base.groupId);
        // Pending and countdown wars also count here, which differs from the territory map, where
        // only WAR_ACTIVE sets the flag.
        boolean hasActiveWar = war != null && war.state != BetaState.WAR_OVER;  // has war
        String territoryStatus = "мир";
        if (hasActiveWar) {
            // The opponent's name is whichever side is not this base's group.
            String opp = war.sideA.equals(base.groupId) ? war.nameB : war.nameA;
            String warState = (war.state == BetaState.WAR_PENDING) ? " (ждёт)" :
                              (war.state == BetaState.WAR_COUNTDOWN) ? " (старт ~1ч)" : " (идёт)";
            territoryStatus = "война: " + opp + warState;
        }
        // Стадии: цена следующего расширения. Пусто — если цены нет.
        String stageItemTitle = "";
        int stageProgress = 0;
        int stageNeeded = 0;
        com.dalrobex.fapindustry.beta.BetaConfig.StageCost costSpec =
                com.dalrobex.fapindustry.beta.BetaStages.costFor(base, cfg);
        if (costSpec != null) {
            stageItemTitle = com.dalrobex.fapindustry.beta.BetaStages.itemTitleById(costSpec.item);
            stageProgress = base.stageProgress;
            stageNeeded = costSpec.count;
        }
        // The argument order must match the OpenSettings record and its codec exactly.
        return new BetaPayloads.OpenSettings(
                c.getX() >> 4, c.getZ() >> 4, 8,
                base.name, base.kind.ordinal(), base.stage, cfg.maxStage,
                base.chunks.size(), base.totalChunks(cfg), base.budget(cfg),
                base.defensiveChunks.size(), base.totalDefensive(cfg),
                base.territorialChunks.size(), base.totalTerritorial(cfg),
                base.up(cfg), base.down(cfg),
                base.msgColor, base.color,
                com.dalrobex.fapindustry.beta.BetaService.isOwner(bs, base, player),
                hasActiveWar, territoryStatus, logSource,
                stageItemTitle, stageProgress, stageNeeded,
                memberNames, memberOnline,
                blacklistNames, logs);
    }

    // ── история GriefLogger (2 недели) ─────────────────────────────────
    /** Окно истории GriefLogger: 2 недели в миллисекундах. */
    private static final long LOG_WINDOW_MS = 14L * 24 * 60 * 60 * 1000;

    // ── карта территорий: сервер шлёт, клиент рисует ──────────────

    /** Пересобрать и разослать раскраску всем онлайн-игрокам. */
    public static void broadcastTerritory(final net.minecraft.server.MinecraftServer server) {
        // A null server makes this call do nothing.
        if (server == null) return;
        // Each online player gets their own payload, because the own, war and blacklist flags
        // depend on who receives it.
        for (var player : server.getPlayerList().getPlayers()) {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player, buildTerritory(server, player));
        }
    }

    /**
     * Sends the territory map to one player only. It is used after claims and before the map or
     * settings screens open.
     */
    public static void syncToPlayer(final ServerPlayer player) {
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                buildTerritory(player.getServer(), player));
    }

    /**
     * A null player is handled. Then no chunk is own, at war or blacklisted, and the summary
     * fields stay 0.
     */
    private static BetaPayloads.Territory buildTerritory(final net.minecraft.server.MinecraftServer server,
                                                          final ServerPlayer player) {
        com.dalrobex.fapindustry.beta.BetaState bs =
                com.dalrobex.fapindustry.beta.BetaState.get(server);
        com.dalrobex.fapindustry.beta.BetaConfig cfg = Beta.config();
        java.util.List<BetaPayloads.TerritoryEntry> entries = new java.util.ArrayList<>();
        // The viewer's group, used for every base in the loop below.
        com.dalrobex.fapindustry.beta.BetaState.Group mine =
                (player == null) ? null : bs.groupOf(player.getUUID());
        for (com.dalrobex.fapindustry.beta.BetaState.Base b : bs.basesByGroup.values()) {
            // The mask drops any bits above the 24-bit RGB, so 0xFF112233 becomes 0x112233.
            int rgb = b.color & 0xFFFFFF;
            // A base is own when it belongs to the viewer's group.
            boolean own = (mine != null && mine.id.equals(b.groupId));
            boolean atWar = false;
            // идёт ли активная война между группой игрока и владельцем чанка.
            if (mine != null && !own) {
                // War is checked only against bases of other groups.
                com.dalrobex.fapindustry.beta.BetaState.War w =
                        com.dalrobex.fapindustry.beta.BetaWars.activeWarBetween(bs, b.groupId, mine.id);
                // Only a war in the WAR_ACTIVE state marks these chunks as at war. A pending or
                // countdown war leaves them unmarked.
                if (w != null && w.state == BetaState.WAR_ACTIVE) atWar = true;
            }
            net.minecraft.core.BlockPos cc = net.minecraft.core.BlockPos.of(b.collectorPos);
            // The viewer's own base is never flagged as blacklisting them.
            boolean blacklisted = (player != null && !own && b.blacklist.contains(player.getUUID()));
            // один чанк — одна запись, с флагом защитного чанка.
            for (Long ck : b.chunks) {
                // Each chunk carries its base's name, colour and collector coordinates, so the
                // client needs no separate base list.
                boolean def = b.isDefensive(ck);
                entries.add(new BetaPayloads.TerritoryEntry(ck, rgb, b.name, b.kind.ordinal(),
                        cc.getX(), cc.getZ(), own, atWar, b.msgColor, blacklisted, def));
            }
        }
        // These stay 0 and false when the viewer has no group or no base.
        int budget = 0, total = 0, stage = 0, kind = 0;
        boolean hasBase = false, warActive = false;
        if (mine != null) {
            com.dalrobex.fapindustry.beta.BetaState.Base mb = bs.baseOfGroup(mine.id);
            if (mb != null) {
                hasBase = true;
                budget = mb.budget(cfg);
                total = mb.totalChunks(cfg);
                stage = mb.stage;
                kind = mb.kind.ordinal();
                com.dalrobex.fapindustry.beta.BetaState.War w = bs.warOfGroup(mb.groupId);
                warActive = w != null && w.state == BetaState.WAR_ACTIVE;
            }
        }
        // The summary fields describe only the viewer's own base.
        return new BetaPayloads.Territory(entries, budget, total, stage, warActive, hasBase, kind);
    }

    // ── действие из меню и заявка на чанки — исполняет сервер ─────

    private static void handleUiAction(BetaPayloads.UiAction m, net.neoforged.neoforge.network.handling.IPayloadContext ctx) {
        // Only requests from a server-side player are handled. Anything else is dropped.
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // The action runs as queued work, not directly in the network handler. A Throwable is
        // logged with the action name and is not passed on.
        ctx.enqueueWork(() -> {
            try {
                com.dalrobex.fapindustry.beta.BetaCommands.uiAction(
                        player.getServer(), player, m.action(), m.arg());
            } catch (Throwable t) {
                Beta.LOGGER.error("[{}] действие меню '{}' упало", "burmalda-beta", m.action(), t);
            }
        });
    }

    /** Зачистка/захват выделенных чанков. Заявку применяет штатная команда,
     *  её отчёт уходит игроку в чат. */
    private static void handleClaim(BetaPayloads.ClaimChunks m, net.neoforged.neoforge.network.handling.IPayloadContext ctx) {
        // Claim requests pass the same player check and are queued in the same way.
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ctx.enqueueWork(() -> {
            try {
                // The lists hold packed chunk keys for defensive claims, territorial claims and
                // unclaims.
                java.util.List<Long> dc = m.claimDefensive();
                java.util.List<Long> tc = m.claimTerritorial();
                java.util.List<Long> uc = m.unclaim();
                // сервер сам ограничивает размер заявки
                if (dc.size() > 128 || tc.size() > 128
                        || uc.size() > 512) return;
                // A request over any limit (128 defensive, 128 territorial or 512 unclaims) is
                // dropped without a reply or a resync. Otherwise the command code applies it and
                // returns a report text.
                String report = com.dalrobex.fapindustry.beta.BetaCommands.applyClaims(
                        player.getServer(), player, dc, tc, uc);
                // The report goes to the player's chat with a fixed prefix.
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                        "§6[Бурмальда] §r" + report));
                // Only the requesting player's map is refreshed here.
                syncToPlayer(player);
            } catch (Throwable t) {
                // On a failure nothing is sent back. The error is only logged.
                Beta.LOGGER.error("[{}] заявка на чанки упала", "burmalda-beta", t);
            }
        });
    }
}
