/*
 * Server-side rules for player bases: who may break, place or use blocks inside a base's defensive
 * chunks, the owner's timed hold to break a base collector, and creating and describing bases.
 * NeoForge events drive all of it. Every 40 server ticks the tick handler advances wars and
 * elections, prunes stale break sessions and message timestamps, and drops bases whose controller
 * block is gone. Break-speed and break events share breakSessions: the speed event starts and
 * refreshes one session per player, and the break event lets a base collector go only if that
 * session has lasted close to the configured time. Denials are written to the base journal and
 * shown through a throttled action-bar message.
 */
package com.dalrobex.fapindustry.beta;

import com.dalrobex.fapindustry.block.CollectorBlock;
import com.dalrobex.fapindustry.block.CollectorFunction;
import com.dalrobex.fapindustry.block.CollectorPartBlock;
import com.dalrobex.fapindustry.block.CollectorStructure;
import com.dalrobex.fapindustry.panel.PanelRow;
import com.simibubi.create.content.kinetics.base.KineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Серверная часть Beta: сессии ломания коллектора, охрана территорий баз
 * и проверка установки базы.
 */
public final class BetaService {
    /**
     * The single shared instance; the constructor is private, so all session and message state
     * below lives in this one object.
     */
    public static final BetaService INSTANCE = new BetaService();

    /**
     * Null until ServerStartedEvent arrives, which keeps the tick handler a no-op before the
     * server is up.
     */
    private MinecraftServer server;
    /**
     * Counts post ticks; only its remainder modulo 40 is used, to run periodic work once every 40
     * ticks.
     */
    private int tick;

    private BetaService() {
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        this.server = event.getServer();
        // Sessions are cleared on start so that timestamps left from an earlier server run in the
        // same process cannot complete a collector break.
        this.breakSessions.clear();
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (this.server == null) {
            return;
        }
        this.tick++;
        // Runs the periodic work on ticks 40, 80, 120 and so on, which is every two seconds at the
        // standard 20 ticks per second.
        if (this.tick % 40 != 0) {
            return;
        }
        BetaWars.tick(this.server);
        BetaGroups.tickElections(this.server);
        gcSessions();
        verifyCollectors();
    }

    /** База лишается коллектора, если его блок исчез из мира. */
    private void verifyCollectors() {
        BetaState state = BetaState.get(this.server);
        ServerLevel level = this.server.overworld();
        // Lost bases are gathered first and handed to BetaWars.onBaseLost only after the scan, so
        // the scan never runs while that call is at work on the base map.
        java.util.List<BetaState.Base> lost = new java.util.ArrayList<>();
        // Iterates a copy of the map values rather than the live collection.
        for (BetaState.Base base : new java.util.ArrayList<>(state.basesByGroup.values())) {
            // collectorPos is stored as a packed long and decoded back into a position here.
            BlockPos controller = BlockPos.of(base.collectorPos);
            // Skipping unloaded chunks avoids forcing a load and avoids treating a merely unloaded
            // controller as missing.
            if (!level.hasChunkAt(controller)) { // чанк выгружен — не трогаем
                continue;
            }
            BlockState bs = level.getBlockState(controller);
            // A base keeps its collector only if the block is still a CollectorBlock set to the
            // BASE function; a collector switched to another function also counts as lost.
            boolean ok = bs.getBlock() instanceof CollectorBlock
                    && bs.getValue(CollectorBlock.FUNCTION) == CollectorFunction.BASE;
            if (!ok) {
                lost.add(base);
            }
        }
        for (BetaState.Base base : lost) {
            BetaWars.onBaseLost(this.server, base, "коллектор исчез");
        }
    }

    private void gcSessions() {
        long now = System.currentTimeMillis();
        // A session not refreshed by a break-speed event for over 2.5 s is dropped, so pausing the
        // dig longer than that restarts the hold from zero.
        this.breakSessions.values().removeIf(s -> now - s.lastMs > 2500);
        // Entries older than 2 s are past denyMsg's 1.5 s window and no longer suppress anything,
        // so dropping them keeps the map small.
        this.lastDenyMsg.values().removeIf(t -> now - t > 2000);
    }

    // ===== соединение и границы игрока =====

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // On login the player gets the current state, any pending war notices are delivered, and
        // BetaWars is told that who is online has changed.
        if (event.getEntity() instanceof ServerPlayer player) {
            BetaNetworking.syncToPlayer(player);
            BetaWars.deliverPending(player);
            BetaWars.onPresenceChange(player.getServer());
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Dropping the session on logout means a partial hold cannot be resumed after
            // reconnecting.
            this.breakSessions.remove(player.getUUID());
            BetaWars.onPresenceChange(player.getServer());
        }
    }

    @SubscribeEvent
    public void onDimChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A dimension change triggers a fresh state sync for the player.
            BetaNetworking.syncToPlayer(player);
        }
    }

    // ===== правило: коллектор базы ломает только владелец, прочие коллекторы нерушимы =====

    private final java.util.Map<java.util.UUID, BreakSession> breakSessions = new java.util.HashMap<>();

    /**
     * Fires repeatedly while a player digs a block. Setting the speed to 0 stops the dig from
     * progressing, and for the owner's own base collector the speed is tuned so the dig lasts the
     * configured time. The non-collector branch applies the same protection order as onBreak but
     * only freezes the dig and shows a hint; journal entries are written in onBreak.
     */
    @SubscribeEvent
    public void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Client-side events and events without a block position are ignored.
        if (event.getEntity().level().isClientSide || event.getPosition().isEmpty()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        BlockPos pos = event.getPosition().get();
        BlockState state = event.getState();
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Ordinary blocks: only other groups' bases matter, and only inside their defensive
        // chunks.
        if (!isCollector(state)) {
            // блоки в защитных чанках чужой базы: офлайн-/онлайн-защита + блэклист
            BetaState betaState = BetaState.get(player.getServer());
            BetaState.Base base = betaState.baseAtPos(pos);
            // Chunk keys come from block coordinates shifted right by 4, so x = -1 lands in chunk
            // -1 and x = 16 in chunk 1.
            if (base != null
                    && base.isDefensive(BetaState.chunkKey(pos.getX() >> 4, pos.getZ() >> 4))
                    && !isMember(betaState, base, player)) {
                // Checks run in a fixed order: blacklist first (which overrides even an active
                // war), then war, then offline protection, then mechanisms, then storage.
                if (base.blacklist.contains(player.getUUID())) {
                    event.setNewSpeed(0.0F);
                    denyMsg(player, "§cВы в чёрном списке этой базы.");
                } else if (fightingEnemy(level, base, player)) {
                    // в официальной войне блоки врага ломать можно
                } else if (!BetaWars.anyOnline(player.getServer(), betaState, base.groupId, base.kind)) {
                    // While the owning group is offline, the only blocks an outsider may dig are
                    // ones an outsider placed during that offline time, as recorded by onPlace.
                    if (!base.foreignBlocksInOffline.contains(pos.asLong())) {
                        event.setNewSpeed(0.0F);
                        denyMsg(player, "§cБаза в офлайне: блоки и механизмы защищены от разрушения.");
                    }
                } else if (isMechanism(state)) {
                    // база онлайн: механизмы не ломаются
                    event.setNewSpeed(0.0F);
                    denyMsg(player, "§cМеханизмы базы защищены онлайн-защитой.");
                } else if (isStorage(level, pos, state)) {
                    // сундуки/бочки/шалкеры: открывать и лутать можно, ломать нельзя
                    event.setNewSpeed(0.0F);
                    denyMsg(player, "§cХранилища базы защищены: лутать можно, ломать нельзя.");
                }
            }
            return;
        }
        // A part block is resolved to its controller, so every block of one collector is judged by
        // the same controller state.
        BlockPos controller = controllerOf(state, pos);
        BlockState cs = level.getBlockState(controller);
        // The function comes from the controller when it still exists, otherwise from the part's
        // own property; if neither gives one, fn stays null and the collector is treated as
        // non-BASE.
        CollectorFunction fn = null;
        if (cs.getBlock() instanceof CollectorBlock) {
            fn = cs.getValue(CollectorBlock.FUNCTION);
        } else if (state.hasProperty(CollectorPartBlock.FUNCTION)) {
            fn = state.getValue(CollectorPartBlock.FUNCTION);
        }
        if (fn != CollectorFunction.BASE) {
            // Creative players keep normal dig speed on non-base collectors.
            if (!player.isCreative()) {
                event.setNewSpeed(0.0F);
                denyMsg(player, "§cЭтот коллектор нерушим.");
            }
            return;
        }
        // Reached only with a BASE function; if that value came from an orphaned part rather than
        // a live controller, the part breaks normally.
        if (!(cs.getBlock() instanceof CollectorBlock) || fn != CollectorFunction.BASE) {
            return; // часть без живого контроллера — обычное ломание
        }
        BetaState betaState = BetaState.get(player.getServer());
        // A BASE collector not registered to any base digs normally.
        BetaState.Base base = betaState.baseOfCollector(controller.asLong());
        if (base == null) {
            return;
        }
        // Automation (FakePlayer) and anyone but the owner are frozen at speed 0.
        if (player instanceof net.neoforged.neoforge.common.util.FakePlayer
                || !isOwner(betaState, base, player)) {
            event.setNewSpeed(0.0F);
            denyMsg(player, "§cКоллектор базы может сломать только его владелец.");
            return;
        }
        // свой коллектор: скорость ломания = время в конфиге
        if (player.isCreative()) {
            return;
        }
        long now = System.currentTimeMillis();
        BreakSession session = this.breakSessions.get(player.getUUID());
        // A new session starts when the player has none or has moved to a different collector;
        // switching between parts of the same collector keeps the session because it is keyed by
        // controller position.
        if (session == null || session.controllerPos != controller.asLong()) {
            session = new BreakSession();
            session.controllerPos = controller.asLong();
            session.startMs = now;
            this.breakSessions.put(player.getUUID(), session);
        }
        // Refreshing lastMs on every event keeps gcSessions from dropping a session that is still
        // being dug.
        session.lastMs = now;
        // Hardness is clamped to at least 0.1 so the speed formula below stays positive even for
        // blocks with zero or negative hardness.
        float hardness = Math.max(0.1F, state.getDestroySpeed(level, pos));
        int targetSeconds = com.dalrobex.fapindustry.beta.Beta.config().collectorBreakSeconds;
        // скорость подбирается так, чтобы ломание длилось targetSeconds
        event.setNewSpeed(hardness * (player.hasCorrectToolForDrops(state) ? 30.0F : 100.0F)
                / (targetSeconds * 20.0F));
        // The progress line is shown only until the target is reached. Elapsed time is rounded to
        // tenths, so 12345 ms shows as 12.3s.
        long elapsed = now - session.startMs;
        if (elapsed < targetSeconds * 1000L) {
            double progress = elapsed / (targetSeconds * 1000.0);
            player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "§6Ломание коллектора: §f" + BetaChat.bar(progress, 20)
                            + " §7" + Math.round(elapsed / 100.0) / 10.0 + "с/" + targetSeconds + "с"), true);
        }
    }

    /**
     * Time in milliseconds at which each player was last shown a denial hint.
     */
    private final java.util.Map<java.util.UUID, Long> lastDenyMsg = new java.util.HashMap<>();

    /** Подсказка зоны — не чаще раза в 1.5 сек. */
    private void denyMsg(ServerPlayer player, String text) {
        Long last = this.lastDenyMsg.get(player.getUUID());
        long now = System.currentTimeMillis();
        // The first denial is always shown, and later ones only after more than 1.5 s. For
        // example, denials at 0, 1000 and 1600 ms are shown at 0 and 1600.
        if (last == null || now - last > 1500) {
            this.lastDenyMsg.put(player.getUUID(), now);
            player.displayClientMessage(net.minecraft.network.chat.Component.literal(text), true);
        }
    }

    /** Сессия удержания ломания коллектора базы. */
    private static final class BreakSession {
        /**
         * Packed position of the controller this hold belongs to.
         */
        long controllerPos;
        /**
         * Wall-clock time when the hold started; onBreak measures the hold length from here.
         */
        long startMs;
        /**
         * Wall-clock time of the latest break-speed event, used by gcSessions to expire idle
         * holds.
         */
        long lastMs;
    }

    /**
     * The final gate when a block is about to break. It decides whether collectors go and whether
     * outsiders may break blocks in defensive chunks, and it writes journal entries for outsiders'
     * breaks. In these breaks the code passes action 0, placements pass 1 and right-clicks pass 2;
     * the final flag is true exactly when the action is cancelled.
     */
    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Player breaker = event.getPlayer();
        if (!(breaker instanceof ServerPlayer player)) {
            return;
        }
        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        BetaState betaState = BetaState.get(player.getServer());
        net.minecraft.server.MinecraftServer srv = player.getServer();
        // Collector blocks follow the same function lookup as onBreakSpeed.
        if (isCollector(state)) {
            BlockPos controller = controllerOf(state, pos);
            BlockState cs = level.getBlockState(controller);
            CollectorFunction fn = null;
            if (cs.getBlock() instanceof CollectorBlock) {
                fn = cs.getValue(CollectorBlock.FUNCTION);
            } else if (state.hasProperty(CollectorPartBlock.FUNCTION)) {
                fn = state.getValue(CollectorPartBlock.FUNCTION);
            }
            // For non-base collectors, survival breaks are cancelled, while creative breaks tear
            // down the whole structure through its controller.
            if (fn != CollectorFunction.BASE) {
                if (!player.isCreative()) {
                    event.setCanceled(true);
                    player.displayClientMessage(net.minecraft.network.chat.Component
                            .literal("§cЭтот коллектор нерушим."), true);
                } else {
                    CollectorStructure.destroy(level, controller, player);
                }
                return;
            }
            if (!(cs.getBlock() instanceof CollectorBlock) || fn != CollectorFunction.BASE) {
                return;
            }
            BetaState.Base base = betaState.baseOfCollector(controller.asLong());
            if (base == null) {
                return;
            }
            // Automation is cancelled silently, with no message.
            if (breaker instanceof net.neoforged.neoforge.common.util.FakePlayer) {
                event.setCanceled(true); // автоматика коллектор базы не сломает
                return;
            }
            // Only the owner, or a creative player, gets past this point.
            if (!isOwner(betaState, base, player) && !player.isCreative()) {
                event.setCanceled(true);
                player.displayClientMessage(net.minecraft.network.chat.Component
                        .literal("§cКоллектор базы может сломать только его владелец."), true);
                return;
            }
            // Creative skips the hold timer and removes the base's collector at once.
            if (player.isCreative()) {
                CollectorStructure.destroy(level, controller, player);
                BetaWars.onBaseCollectorBroken(srv, base, player);
                return;
            }
            BreakSession session = this.breakSessions.get(player.getUUID());
            long now = System.currentTimeMillis();
            int targetSeconds = com.dalrobex.fapindustry.beta.Beta.config().collectorBreakSeconds;
            // The break goes through only if this player's session is for this controller and has
            // lasted at least the target minus 1.5 s. With T = 30 s, a break at 28.6 s into the
            // hold passes because it is at least 28.5 s. This lets a dig that ends slightly early
            // still count.
            if (session != null && session.controllerPos == controller.asLong()
                    && now - session.startMs >= targetSeconds * 1000L - 1500) {
                // The session is removed so another collector needs a fresh hold.
                this.breakSessions.remove(player.getUUID());
                CollectorStructure.destroy(level, controller, player);
                BetaWars.onBaseCollectorBroken(srv, base, player);
            } else {
                // не успел или не тот блок — отменяем разрушение, блок остаётся целым
                event.setCanceled(true);
                // Progress is clamped to 1 and is 0 without a session.
                double prog = session == null ? 0
                        : Math.min(1, (now - session.startMs) / (targetSeconds * 1000.0));
                player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                        "§6Ломание коллектора: §f" + BetaChat.bar(prog, 20)
                                + " §7(держите " + targetSeconds + " секунд)"), true);
            }
            return;
        }
        // блоки в защитных чанках чужой базы: журнал и офлайн-/онлайн-защита
        BetaState.Base base = betaState.baseAtPos(pos);
        if (base != null
                && base.isDefensive(BetaState.chunkKey(pos.getX() >> 4, pos.getZ() >> 4))
                && !isMember(betaState, base, player)) {
            if (base.blacklist.contains(player.getUUID())) {
                event.setCanceled(true);
                logActivity(betaState, base, new BetaState.LogEntry(System.currentTimeMillis(),
                        player.getName().getString(), 0, blockKey(state),
                        pos.getX(), pos.getY(), pos.getZ(), true));
                denyMsg(player, "§cВы в чёрном списке этой базы.");
            } else if (fightingEnemy(level, base, player)) {
                logActivity(betaState, base, new BetaState.LogEntry(System.currentTimeMillis(),
                        player.getName().getString(), 0, blockKey(state),
                        pos.getX(), pos.getY(), pos.getZ(), false));
                // ломать можно; состояние базы пересчитывается
                BetaWars.markRecount(base);
            } else if (!BetaWars.anyOnline(player.getServer(), betaState, base.groupId, base.kind)) {
                // remove returns true only for a block that onPlace recorded while the base was
                // offline. Removing it both allows the break and stops the block from staying in
                // the set, and setDirty saves the change.
                if (base.foreignBlocksInOffline.remove(pos.asLong())) {
                    betaState.setDirty(); // чужой блок, поставленный в офлайне, убрать можно
                    logActivity(betaState, base, new BetaState.LogEntry(System.currentTimeMillis(),
                            player.getName().getString(), 0, blockKey(state),
                            pos.getX(), pos.getY(), pos.getZ(), false));
                } else {
                    event.setCanceled(true);
                    logActivity(betaState, base, new BetaState.LogEntry(System.currentTimeMillis(),
                            player.getName().getString(), 0, blockKey(state),
                            pos.getX(), pos.getY(), pos.getZ(), true));
                    denyMsg(player, "§cБаза в офлайне: блоки и механизмы защищены от разрушения.");
                }
            } else if (isMechanism(state)) {
                event.setCanceled(true);
                logActivity(betaState, base, new BetaState.LogEntry(System.currentTimeMillis(),
                        player.getName().getString(), 0, blockKey(state),
                        pos.getX(), pos.getY(), pos.getZ(), true));
                denyMsg(player, "§cМеханизмы базы защищены онлайн-защитой.");
            } else if (isStorage(level, pos, state)) {
                event.setCanceled(true);
                logActivity(betaState, base, new BetaState.LogEntry(System.currentTimeMillis(),
                        player.getName().getString(), 0, blockKey(state),
                        pos.getX(), pos.getY(), pos.getZ(), true));
                denyMsg(player, "§cХранилища базы защищены: лутать можно, ломать нельзя.");
            } else {
                logActivity(betaState, base, new BetaState.LogEntry(System.currentTimeMillis(),
                        player.getName().getString(), 0, blockKey(state),
                        pos.getX(), pos.getY(), pos.getZ(), false));
            }
        }
    }

    /**
     * Only outsiders placing blocks inside another base's defensive chunks are handled; members
     * and placements outside defensive chunks return early.
     */
    @SubscribeEvent
    public void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        BetaState state = BetaState.get(player.getServer());
        BetaState.Base base = state.baseAtPos(event.getPos());
        if (base == null
                || !base.isDefensive(BetaState.chunkKey(event.getPos().getX() >> 4, event.getPos().getZ() >> 4))
                || isMember(state, base, player)) {
            return;
        }
        // установки чужаков в защитных чанках идут в журнал базы
        if (base.blacklist.contains(player.getUUID())) {
            event.setCanceled(true);
            logActivity(state, base, new BetaState.LogEntry(System.currentTimeMillis(),
                    player.getName().getString(), 1, blockKey(event.getPlacedBlock()),
                    event.getPos().getX(), event.getPos().getY(), event.getPos().getZ(), true));
            denyMsg(player, "§cВы в чёрном списке этой базы.");
            return;
        }
        // Offline rules apply only when no member is online and the placer is not at war with this
        // base.
        if (!BetaWars.anyOnline(player.getServer(), state, base.groupId, base.kind)
                && !fightingEnemy(level, base, player)) {
            // Siphon-type blocks placed against any storage block of an offline base are refused.
            if (isSiphonBlock(event.getPlacedBlock())
                    && isAdjacentToStorage(level, event.getPos())) {
                // воронки/желоба/трубы у хранилищ офлайн-базы ставить нельзя
                event.setCanceled(true);
                logActivity(state, base, new BetaState.LogEntry(System.currentTimeMillis(),
                        player.getName().getString(), 1, blockKey(event.getPlacedBlock()),
                        event.getPos().getX(), event.getPos().getY(), event.getPos().getZ(), true));
                denyMsg(player, "§cНельзя ставить воронки, желоба и трубы к хранилищам офлайн-базы!");
                return;
            }
            // офлайн: запоминаем чужой блок, чтобы его потом можно было сломать
            base.foreignBlocksInOffline.add(event.getPos().asLong());
            state.setDirty();
        }
        // Every allowed outsider placement is journaled, offline or not.
        logActivity(state, base, new BetaState.LogEntry(System.currentTimeMillis(),
                player.getName().getString(), 1, blockKey(event.getPlacedBlock()),
                event.getPos().getX(), event.getPos().getY(), event.getPos().getZ(), false));
    }

    /**
     * Handles right-clicks on blocks in another group's defensive chunks. In order: the blacklist
     * denies everything, offline protection locks storage and mechanisms unless the player is at
     * war with this base, storage openings are journaled, and outside war a wrench may not be used
     * on mechanisms.
     */
    @SubscribeEvent
    public void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        BlockPos pos = event.getPos();
        BetaState state = BetaState.get(player.getServer());
        BetaState.Base base = state.baseAtPos(pos);
        if (base == null) {
            return;
        }
        if (isMember(state, base, player)) {
            return;
        }
        if (!base.isDefensive(BetaState.chunkKey(pos.getX() >> 4, pos.getZ() >> 4))) {
            return; // вне защитных чанков ограничений нет
        }
        // Blacklisted players are refused every right-click here, including opening containers.
        if (base.blacklist.contains(player.getUUID())) {
            // ЧС: нельзя НИЧЕГО — даже открыть сундук нельзя
            event.setCanceled(true);
            // Cancelling together with a FAIL result ends the interaction as a failure.
            event.setCancellationResult(InteractionResult.FAIL);
            logActivity(state, base, new BetaState.LogEntry(System.currentTimeMillis(),
                    player.getName().getString(), 2, blockKey(level.getBlockState(pos)),
                    pos.getX(), pos.getY(), pos.getZ(), true));
            denyMsg(player, "§cВы в чёрном списке этой базы.");
            return;
        }
        // Storage denials in the offline branch are journaled, but mechanism denials are only
        // shown to the player.
        if (!BetaWars.anyOnline(player.getServer(), state, base.groupId, base.kind)
                && !fightingEnemy(level, base, player)) {
            BlockState ds = level.getBlockState(pos);
            if (isStorage(level, pos, ds)) {
                // офлайн: хранилища не открываются
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                logActivity(state, base, new BetaState.LogEntry(System.currentTimeMillis(),
                        player.getName().getString(), 2, blockKey(ds), pos.getX(), pos.getY(), pos.getZ(), true));
                denyMsg(player, "§cБаза находится в офлайне: хранилища защищены от лута.");
                return;
            }
            if (isMechanism(ds)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                denyMsg(player, "§cБаза находится в офлайне: механизмы защищены.");
                return;
            }
        }
        // открытие хранилища чужаком — в журнал
        if (isStorage(level, pos, level.getBlockState(pos))) {
            logActivity(state, base, new BetaState.LogEntry(System.currentTimeMillis(),
                    player.getName().getString(), 2, blockKey(level.getBlockState(pos)),
                    pos.getX(), pos.getY(), pos.getZ(), false));
        }
        // в войне с этой базой ключ не ограничен
        if (fightingEnemy(level, base, player)) {
            return;
        }
        // механизмы чужой базы нельзя крутить ключом
        if (isMechanism(level.getBlockState(pos))) {
            ItemStack held = event.getItemStack();
            // A wrench in either hand counts, since the right-click may use either.
            if (isWrench(held) || isWrench(player.getOffhandItem())) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                denyMsg(player, "§cМеханизмы базы нельзя изменять ключом.");
            }
        }
    }

    /**
     * Trims the list of blocks an explosion is about to destroy; any position removed from it
     * survives.
     */
    @SubscribeEvent
    public void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Entity source = event.getExplosion().getDirectSourceEntity();
        net.minecraft.world.entity.LivingEntity indirect = event.getExplosion().getIndirectSourceEntity();
        // Only explosions whose direct source is a projectile get base protection; other
        // explosions only spare collectors.
        boolean projectileExplosion = source instanceof Projectile;
        ServerPlayer player = null;
        // The responsible player is the direct source if it is a player, otherwise the indirect
        // source, such as whoever fired the projectile.
        if (source instanceof ServerPlayer pl) {
            player = pl;
        } else if (indirect instanceof ServerPlayer pl) {
            player = pl;
        }
        BetaState state = BetaState.get(level.getServer());
        boolean recount = false;
        java.util.Iterator<BlockPos> it = event.getAffectedBlocks().iterator();
        while (it.hasNext()) {
            BlockPos pos = it.next();
            BlockState bs = level.getBlockState(pos);
            if (bs.getBlock() instanceof CollectorBlock || bs.getBlock() instanceof CollectorPartBlock) {
                // Removing collector blocks from the list means no explosion ever damages the
                // multiblock.
                it.remove(); // многоблочный коллектор неуничтожим
                continue;
            }
            // взрывы снарядов не ломают защитные чанки баз, кроме как в войне
            if (projectileExplosion) {
                BetaState.Base base = state.baseAtPos(pos);
                if (base != null
                        && base.isDefensive(BetaState.chunkKey(pos.getX() >> 4, pos.getZ() >> 4))) {
                    // A projectile explosion hits a defensive block only when the responsible
                    // player is at war with that base; otherwise the block is spared.
                    if (player != null && fightingEnemy(level, base, player)) {
                        recount = true; // война: блок ломается, базы пересчитываются
                    } else {
                        it.remove(); // блок базы не ломается
                    }
                }
            }
        }
        if (recount) {
            // A single war-damaged block marks every base for recount, not just the base that was
            // hit.
            for (BetaState.Base any : state.basesByGroup.values()) {
                BetaWars.markRecount(any);
            }
        }
    }

    // ===== установка базы =====

    /** Можно ли поставить коллектор базы в этом месте; иначе — причина игроку. */
    public static boolean canPlaceBase(Level level, BlockPos pos, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return true;
        }
        if (player == null) {
            return true;
        }
        if (serverLevel != serverLevel.getServer().overworld()) {
            player.displayClientMessage(Component.literal("§cБаза ставится только в обычном мире."), true);
            return false;
        }
        BetaState state = BetaState.get(serverLevel.getServer());
        BetaState.Group group = state.groupOf(player.getUUID());
        // A group may hold only one base.
        if (state.baseOfGroup(group.id) != null) {
            player.displayClientMessage(Component.literal("§cУ вашей группы уже есть база."), true);
            return false;
        }
        // Clans need at least 3 members; solo and party groups have no minimum here.
        if (group.kind == BetaState.Kind.CLAN && group.members.size() < 3) {
            player.displayClientMessage(Component.literal(
                    "§cКлан слишком мал (нужно 3+ игрока) — базу ставить нельзя."), true);
            return false;
        }
        // каждый чанк под коллектором должен быть свободным
        java.util.Set<Long> chunks = new java.util.HashSet<>();
        for (BlockPos footprint : CollectorStructure.footprint(pos)) {
            chunks.add(BetaState.chunkKey(footprint.getX() >> 4, footprint.getZ() >> 4));
        }
        for (long chunk : chunks) {
            // Any footprint chunk already claimed by a territory blocks placement.
            if (state.baseAt(chunk) != null) {
                player.displayClientMessage(Component.literal("§cЗдесь уже есть чужая территория — найдите свободное место."), true);
                return false;
            }
        }
        // чанков под коллектором не больше стартового бюджета защитных чанков
        int startDefensive = Beta.config().defensiveChunksForStage(group.kind, 0);
        if (chunks.size() > startDefensive) {
            player.displayClientMessage(Component.literal("§cКоллектор занимает " + chunks.size()
                    + " чанк(ов), а стартовый бюджет защитных чанков вашей базы — " + startDefensive
                    + ". §7Сдвиньте коллектор, чтобы он занял меньше чанков."), true);
            return false;
        }
        return true;
    }

    /** Коллектор поставлен — заводим базу группы. */
    public static void onBaseCollectorPlaced(Level level, BlockPos pos, Player player) {
        if (!(level instanceof ServerLevel serverLevel) || player == null) {
            return;
        }
        MinecraftServer server = serverLevel.getServer();
        BetaState state = BetaState.get(server);
        BetaState.Group group = state.groupOf(player.getUUID());
        if (state.baseOfGroup(group.id) != null) {
            return; // вторая база невозможна (страховка)
        }
        BetaState.Base base = new BetaState.Base();
        base.groupId = group.id;
        base.kind = group.kind;
        base.collectorPos = pos.asLong();
        base.collectorY = pos.getY();
        base.name = BetaWars.baseName(server, group);
        // чанки под коллектором — стартовые защитные чанки базы
        for (BlockPos footprint : CollectorStructure.footprint(pos)) {
            long chunk = BetaState.chunkKey(footprint.getX() >> 4, footprint.getZ() >> 4);
            base.chunks.add(chunk);
            base.defensiveChunks.add(chunk);
        }
        // The base is indexed before the territory broadcast so the broadcast includes it.
        state.addBaseIndex(base);
        BetaNetworking.broadcastTerritory(server);
        // подсказка участникам в сети
        BetaConfig cfg = Beta.config();
        // Only members who are online are messaged; offline members are not notified here.
        for (java.util.UUID memberId : group.members) {
            ServerPlayer member = server.getPlayerList().getPlayer(memberId);
            if (member != null) {
                BetaChat.send(member, "§aБаза создана! §7Вид: §f" + group.kind.title()
                        + "§7, Защитных (З): §f" + base.defensiveChunks.size()
                        + "/" + base.totalDefensive(cfg)
                        + "§7, Территориальных: §f" + base.territorialChunks.size()
                        + "/" + base.totalTerritorial(cfg)
                        + "§7, высота: §f" + base.up(cfg) + " вверх / " + base.down(cfg) + " вниз от коллектора.");
                BetaChat.send(member, "§7Настройка через §f/base settings§7, карта приватов там же.");
            }
        }
        Beta.LOGGER.info("[{}] {} создал базу ({}) в {}, чанков: {}",
                "burmalda-beta", player.getName().getString(), base.name, pos.toShortString(), base.chunks.size());
    }

    /** Отображаемое имя базы по позиции её коллектора. */
    public static String baseDisplayName(Level level, BlockPos controllerPos) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        BetaState state = BetaState.get(serverLevel.getServer());
        BetaState.Base base = state.baseOfCollector(controllerPos.asLong());
        return base == null ? null : base.name;
    }

    /** Строки панели коллектора: база не привязана или статус базы. */
    public static java.util.List<PanelRow> basePanelRows(ServerLevel level, BlockPos controllerPos) {
        BetaState state = BetaState.get(level.getServer());
        BetaState.Base base = state.baseOfCollector(controllerPos.asLong());
        if (base == null) {
            return java.util.List.of(
                    PanelRow.text("§c§lБАЗА НЕ ПРИВЯЗАНА"),
                    PanelRow.text("§7Сломай и поставь заново через /base create"));
        }
        BetaConfig cfg = Beta.config();
        java.util.List<PanelRow> rows = new java.util.ArrayList<>();
        rows.add(PanelRow.text("§6§lБАЗА: §f" + base.name));
        // The stage is stored from 0 and shown from 1.
        rows.add(PanelRow.text("§7Вид: §f" + base.kind.title() + " §7| Стадия: §f" + (base.stage + 1)));
        // прогресс стадии, если есть
        String progress = com.dalrobex.fapindustry.beta.BetaStages.progressLine(base, cfg);
        if (progress != null) {
            rows.add(PanelRow.text(progress));
        }
        rows.add(PanelRow.text("§7Защитных (З): §f" + base.defensiveChunks.size()
                + "/" + base.totalDefensive(cfg)));
        rows.add(PanelRow.text("§7Территориальных: §f" + base.territorialChunks.size()
                + "/" + base.totalTerritorial(cfg)));
        rows.add(PanelRow.text("§7Высота: §f" + base.up(cfg) + " вверх / " + base.down(cfg) + " вниз"));
        BetaState.War war = state.warOfGroup(base.groupId);
        // No war record, or a finished war, shows as peace.
        if (war == null || war.state == BetaState.WAR_OVER) {
            rows.add(PanelRow.text("§aМир"));
        } else {
            // The base's side decides which name is the enemy and which damage figure is which.
            // Each dmg field is read as the damage suffered by that side, so for side A the damage
            // dealt is dmgB.
            boolean imSideA = war.sideA.equals(base.groupId);
            String foe = imSideA ? war.nameB : war.nameA;
            rows.add(PanelRow.text("§c§lВОЙНА с " + foe + " — "
                    + (war.state == BetaState.WAR_PENDING ? "ждёт обоих в сети"
                    : war.state == BetaState.WAR_COUNTDOWN ? "начало через ~1 час" : "идёт")));
            double ourDmg = imSideA ? war.dmgB : war.dmgA;
            double theirDmg = imSideA ? war.dmgA : war.dmgB;
            rows.add(PanelRow.text("§7Урон им: §c" + BetaChat.pct(ourDmg)
                    + " §7| урон нам: §c" + BetaChat.pct(theirDmg)));
        }
        // The blacklist row appears only when the list is not empty.
        if (!base.blacklist.isEmpty()) {
            rows.add(PanelRow.text("§8Чёрный список: " + base.blacklist.size()));
        }
        return rows;
    }

    /** Запись в журнал присутствия базы — безопасно, никогда не валит мир. */
    private static void logActivity(BetaState state, BetaState.Base base, BetaState.LogEntry entry) {
        try {
            base.addLog(entry);
            state.setDirty();
        } catch (Throwable t) {
            Beta.LOGGER.debug("[{}] лог территории не записан: {}", "burmalda-beta", t.toString());
        }
    }

    /**
     * Registry id of the block as text, or "?" if the lookup throws.
     */
    private static String blockKey(net.minecraft.world.level.block.state.BlockState state) {
        try {
            return net.minecraft.core.registries.BuiltInRegistries.BLOCK
                    .getKey(state.getBlock()).toString();
        } catch (Throwable t) {
            return "?";
        }
    }

    /** Хранилище: блок-сущность Container или блок со «складским» id. */
    private static boolean isStorage(Level level, net.minecraft.core.BlockPos pos,
                                     net.minecraft.world.level.block.state.BlockState state) {
        if (state == null) return false;
        try {
            if (state.hasBlockEntity() && level != null && level.getBlockEntity(pos) instanceof net.minecraft.world.Container) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        // без Container-БЭ — по id блока
        try {
            String path = net.minecraft.core.registries.BuiltInRegistries.BLOCK
                    .getKey(state.getBlock()).getPath();
            if (path == null || path.isEmpty()) return false;
            return path.contains("chest") || path.contains("barrel") || path.contains("shulker")
                    || path.contains("crate") || path.contains("vault") || path.contains("drawer")
                    || path.contains("storage") || path.contains("backpack") || path.contains("bin")
                    || path.contains("sack") || path.contains("basket");
        } catch (Throwable ignored) {
        }
        return false;
    }

    /** Стоит ли блок вплотную к хранилищу. */
    private static boolean isAdjacentToStorage(Level level, BlockPos pos) {
        // All six neighbours are checked, including above and below.
        for (Direction dir : Direction.values()) {
            BlockPos side = pos.relative(dir);
            if (isStorage(level, side, level.getBlockState(side))) {
                return true;
            }
        }
        return false;
    }

    /** Блоки, достающие из инвентаря (ставятся к хранилищу для выгрузки/грабежа). */
    public static boolean isSiphonBlock(net.minecraft.world.level.block.state.BlockState state) {
        if (state == null) return false;
        try {
            String key = net.minecraft.core.registries.BuiltInRegistries.BLOCK
                    .getKey(state.getBlock()).toString();
            return key.contains("hopper") || key.contains("funnel") || key.contains("chute")
                    || key.contains("pipe");
        } catch (Throwable ignored) {
        }
        return false;
    }

    /** Часть многоблочного коллектора или сам коллектор. */
    public static boolean isCollector(BlockState state) {
        return state.getBlock() instanceof CollectorBlock
                || state.getBlock() instanceof CollectorPartBlock;
    }

    /** Позиция контроллера многоблочного коллектора по любому его блоку. */
    public static BlockPos controllerOf(BlockState state, BlockPos pos) {
        // A part finds its controller from its position and its PART property; any other block is
        // taken as its own controller.
        if (state.getBlock() instanceof CollectorPartBlock) {
            return CollectorStructure.controllerPos(pos, state.getValue(CollectorPartBlock.PART));
        }
        return pos;
    }

    /** Кинетический блок Create. */
    public static boolean isMechanism(BlockState state) {
        // Any Create kinetic block counts as a mechanism.
        return state.getBlock() instanceof KineticBlock;
    }

    /** Гаечный ключ Create (по классу предмета или по id). */
    public static boolean isWrench(net.minecraft.world.item.ItemStack stack) {
        // An empty stack is never a wrench. Otherwise the item class is checked first, then the
        // registry id as a fallback.
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.getItem() instanceof com.simibubi.create.content.equipment.wrench.WrenchItem) {
            return true;
        }
        return "create:wrench".equals(
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    /**
     * Membership means the player's group id equals the base's group id.
     */
    public static boolean isMember(BetaState state, BetaState.Base base, ServerPlayer player) {
        return state.groupOf(player.getUUID()).id.equals(base.groupId);
    }

    /**
     * In solo and party bases any member is the owner; in a clan base only the clan's owner is,
     * and a missing clan record means no owner.
     */
    public static boolean isOwner(BetaState state, BetaState.Base base, ServerPlayer player) {
        BetaState.Group group = state.groupOf(player.getUUID());
        if (!group.id.equals(base.groupId)) {
            return false;
        }
        if (base.kind == BetaState.Kind.SOLO || base.kind == BetaState.Kind.PARTY) {
            return true;
        }
        BetaState.Clan clan = state.clanById(base.groupId);
        return clan != null && clan.owner.equals(player.getUUID());
    }

    /** Сейчас позволено драться на этой базе: по официальной войне (воюют ИМЕННО эти две группы). */
    public static boolean fightingEnemy(ServerLevel level, BetaState.Base base, ServerPlayer player) {
        BetaState state = BetaState.get(level.getServer());
        BetaState.Group group = state.groupOf(player.getUUID());
        if (group.id.equals(base.groupId)) {
            return false;
        }
        BetaState.War war = BetaWars.activeWarBetween(state, base.groupId, group.id);
        return war != null && BetaWars.fightingNow(level.getServer(), war);
    }

    /** В пределах территории базы по высоте от коллектора. */
    public static boolean inBaseRange(BetaState.Base base, BlockPos pos) {
        // Both bounds are inclusive. With collectorY 64, up 50 and down 20, y from 44 to 114 is in
        // range.
        return pos.getY() <= base.collectorY + base.up(Beta.config())
                && pos.getY() >= base.collectorY - base.down(Beta.config());
    }

    /** Центр коллектора в мировых координатах. */
    public static Vec3 collectorCenter(BetaState.Base base) {
        // Centre of the collector's controller block, offset by 0.5 on each axis.
        return Vec3.atCenterOf(BlockPos.of(base.collectorPos));
    }
}
