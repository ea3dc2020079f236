/*
 * Runs the life cycle of wars between base-owning sides. A side is a solo player, a party or a
 * clan, identified by a group id. declare validates both sides and stores a pending war with block
 * snapshots of both bases. tick and onPresenceChange move the war to a countdown once both sides
 * have a member online, then to active, and tick recounts active wars against the snapshots until
 * endWar fires. endWar sets a pair cooldown and moves the war to history; after a damage ending,
 * applyReparations collects the winner's losses from the loser's online members and leaves any
 * shortfall as debt for payReparations. Persistent data lives in BetaState and is flagged with
 * setDirty, while peace offers live only in the two static maps here.
 */
package com.dalrobex.fapindustry.beta;

import com.dalrobex.fapindustry.burmalda.BurmaldaMenuConfig;
import com.dalrobex.fapindustry.burmalda.BurmaldaPayloads;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Войны: объявление, обратный отсчёт, подсчёт урона, репарации и мир. */
public final class BetaWars {
    private BetaWars() {}

    /**
     * Maps a war id to the epoch millisecond at which its peace offer expires. concludePeace sets
     * it 120 seconds ahead, and endWar and peaceDeny remove it. Because it is a private static
     * map, offers last only while the server process runs.
     */
    private static final Map<UUID, Long> peaceOffers = new HashMap<>();
    /** Maps a war id to the group that made its peace offer; that side cannot accept it itself. */
    private static final Map<UUID, UUID> peaceOfferSides = new HashMap<>();

    /**
     * True when the player's side has a war with an unexpired peace offer, whichever side made the
     * offer.
     */
    public static boolean hasPeaceOfferFor(ServerPlayer p) {
        BetaState s = BetaState.get(p.getServer());
        BetaState.War w = s.warOfGroup(s.groupOf(p.getUUID()).id);
        if (w == null) return false;
        Long exp = peaceOffers.get(w.id);
        return exp != null && exp > System.currentTimeMillis();
    }

    /**
     * Reports whether BetaState records a reparations debt for the player's side.
     */
    public static boolean owesDebt(ServerPlayer p) {
        BetaState s = BetaState.get(p.getServer());
        return s.hasDebt(s.groupOf(p.getUUID()).id);
    }

    /**
     * Declares a war from the leader's side against a clan named by target or, failing that, the
     * side of the player with that name. Each check returns early with an error message, and a war
     * is stored only when all of them pass: clan owner, own base, no debt, target found, not self,
     * target base, neither side already at war, and no running cooldown for the pair.
     */
    public static void declare(net.minecraft.server.MinecraftServer server, ServerPlayer leader, String target) {
        BetaState s = BetaState.get(server);
        BetaState.Group g = s.groupOf(leader.getUUID());
        // For clans only the owner may declare; party and solo sides have no leader check here.
        if (g.kind == BetaState.Kind.CLAN) {
            BetaState.Clan c = s.clanById(g.id);
            if (c != null && !c.owner.equals(leader.getUUID())) {
                BetaChat.err(leader, "Войну объявляет глава клана."); return;
            }
        }
        BetaState.Base own = s.baseOfGroup(g.id);
        if (own == null) { BetaChat.err(leader, "У вас нет базы — войну объявить нельзя (сторона = база)."); return; }
        if (s.hasDebt(g.id)) { BetaChat.err(leader, "У вашей стороны долг по репарациям. §7Выплата: /war payreparations"); return; }

        BetaState.Group d;
        String dName;
        // Clan names are tried before player names, so a clan whose name equals a player's name
        // wins the lookup.
        BetaState.Clan tgtClan = s.clanByName(target);
        if (tgtClan != null) {
            // A clan target gets a fresh group built from the clan's member list, whereas a player
            // target takes whatever group groupOf reports for that player.
            d = new BetaState.Group(BetaState.Kind.CLAN, tgtClan.id, new ArrayList<>(tgtClan.members), "клан " + tgtClan.name);
            dName = "клан " + tgtClan.name;
        } else {
            UUID u = BetaGroups.findUuid(server, target);
            if (u == null) { BetaChat.err(leader, "Не найден игрок или клан: " + target); return; }
            d = s.groupOf(u);
            dName = target;
        }
        if (d.id.equals(g.id)) { BetaChat.err(leader, "Нельзя воевать самого себя."); return; }
        BetaState.Base dBase = s.baseOfGroup(d.id);
        if (dBase == null) { BetaChat.err(leader, "У " + dName + " нет базы — войну объявить нельзя."); return; }
        if (s.warOfGroup(g.id) != null) { BetaChat.err(leader, "Ваша сторона уже воюет (бета: одна война на базу)."); return; }
        if (s.warOfGroup(d.id) != null) { BetaChat.err(leader, dName + " уже воюет."); return; }
        // Cooldowns are keyed by pairKey of both group ids and hold an end time set by endWar. The
        // wait is shown in whole minutes, rounded down, so 90 seconds left reads as 1 minute.
        Long cd = s.warCooldowns.get(s.pairKey(g.id, d.id));
        if (cd != null && cd > System.currentTimeMillis()) {
            BetaChat.err(leader, "Повторная война с этой стороной будет доступна через " + ((cd - System.currentTimeMillis()) / 60_000L) + " мин."); return;
        }

        BetaConfig cfg = Beta.config();
        BetaState.War war = new BetaState.War();
        war.id = UUID.randomUUID();
        war.sideA = g.id; war.sideB = d.id;
        war.kindA = g.kind; war.kindB = d.kind;
        // Side names come from the bases' names, not from the target string, so later messages and
        // panels show base names.
        war.nameA = own.name; war.nameB = dBase.name;
        war.state = BetaState.WAR_PENDING;
        war.declaredAt = System.currentTimeMillis();
        // The pending window is days converted to milliseconds: with warPendingExpireDays of 7
        // this is 7 × 24 × 3,600,000 = 604,800,000 ms after declaration.
        war.pendingExpireAt = war.declaredAt + cfg.warPendingExpireDays * 24L * 3600_000L;
        // Snapshots are taken now and never refreshed; every later damage percentage compares a
        // base against these counts.
        war.snapA = countBase(server, own);
        war.snapB = countBase(server, dBase);
        // This value is replaced with 0 when the countdown ends, which forces an immediate
        // recount.
        war.lastRecountAt = war.declaredAt;
        s.wars.add(war);
        s.setDirty();

        BetaChat.broadcast(server, "§c" + leader.getName().getString() + " объявляет войну против §f" + dName + "§c!");
        BetaChat.broadcast(server,
            "§7Объявление состоится, когда с обеих сторон будет хотя бы по одному игроку в сети. §8Если стороны не пересекутся за 7 дней — война отменяется.");
        // уведомим онлайн-членов целевой стороны
        for (UUID u : d.members) {
            // Only members online right now are told; offline members of the target get no stored
            // notice from this loop.
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            if (p != null) BetaChat.send(p, "§cВам объявили войну! §7Состояние: /war myinfo");
        }
    }

    // состояния войны: 0 — ожидание, 1 — обратный отсчёт, 2 — идёт, 3 — завершена
    private static final long WAR_STEP_MS = 2000L;

    /**
     * Advances every stored war one step and has to be called repeatedly. Pending wars either
     * expire or start the countdown, countdown wars lose a fixed 2000 ms per call, and active wars
     * ask for a recount once a minute. Expired pending wars are collected and removed after the
     * loop, because s.wars is being iterated. A single war that is due sets recount for all active
     * wars.
     */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        long now = System.currentTimeMillis();
        BetaState s = BetaState.get(server);
        BetaConfig cfg = Beta.config();
        boolean recount = false;
        List<BetaState.War> toEnd = new ArrayList<>();
        for (BetaState.War w : s.wars) {
            switch (w.state) {
                // The break inside this arrow case leaves the switch, so an expired war is never
                // also checked for presence.
                case BetaState.WAR_PENDING -> {
                    if (now >= w.pendingExpireAt) {
                        // Expired wars skip endWar, so they get no pair cooldown and do not
                        // trigger the history trim to 200 entries.
                        w.state = BetaState.WAR_OVER; w.result = "не состоялась (стороны не пересеклись в сети)"; w.endedAt = now;
                        toEnd.add(w); break;
                    }
                    // This is the same transition as in onPresenceChange; whichever runs first
                    // moves the war out of pending, and the other then skips it.
                    if (anyOnline(server, s, w.sideA, w.kindA) && anyOnline(server, s, w.sideB, w.kindB)) {
                        w.state = BetaState.WAR_COUNTDOWN; w.countdownLeftMs = cfg.warCountdownMs; s.setDirty();
                        BetaChat.broadcastRaw(server, "§c§lОБЪЯВЛЕНИЕ О ВОЙНЕ!");
                        BetaChat.broadcastRaw(server, "§f" + w.nameA + " §7против §f" + w.nameB + " §7— §eначало через 1 час§7.");
                    }
                }
                case BetaState.WAR_COUNTDOWN -> {
                    // The countdown pauses, without resetting, whenever either side has nobody
                    // online.
                    if (!anyOnline(server, s, w.sideA, w.kindA) || !anyOnline(server, s, w.sideB, w.kindB)) break;
                    // The decrement is fixed per call, not measured from the clock, so real
                    // elapsed time matches warCountdownMs only if tick runs every two seconds.
                    w.countdownLeftMs -= WAR_STEP_MS;
                    if (w.countdownLeftMs <= 0) {
                        // Zeroing lastRecountAt and setting recount makes this same tick take the
                        // first damage reading.
                        w.state = BetaState.WAR_ACTIVE; w.countdownLeftMs = 0; w.lastRecountAt = 0; s.setDirty(); recount = true;
                        BetaChat.broadcastRaw(server, "§4§lВОЙНА НАЧАЛАСЬ!");
                        BetaChat.broadcastRaw(server, "§f" + w.nameA + " §7против §f" + w.nameB + "§7. Между сторонами сняты защиты территорий: механизмы и взрывы снарядов работают. Коллекторы неломаемы.");
                        BetaChat.broadcastRaw(server, "§7Воевать можно, пока у обеих сторон есть хотя бы один онлайн. §8Урон считается по снапшоту объявления.");
                    } else if (w.countdownLeftMs % 60000L < WAR_STEP_MS) {
                        s.setDirty();
                    }
                }
                case BetaState.WAR_ACTIVE -> {
                    // A zero lastRecountAt also counts as due, which covers wars that have just
                    // become active.
                    if (now - w.lastRecountAt >= 60_000 || w.lastRecountAt == 0) { recount = true; }
                }
                default -> {}
            }
        }
        s.wars.removeAll(toEnd);
        // Cancelled wars go straight into history and are announced as cancelled.
        if (!toEnd.isEmpty()) {
            s.history.addAll(toEnd); s.setDirty();
            for (BetaState.War w : toEnd)
                BetaChat.broadcast(server, "§7Война " + w.nameA + " против " + w.nameB + " отменена.");
        }
        // копия списка: recountWar может завершить войну и убрать её из s.wars
        if (recount) for (BetaState.War w : new ArrayList<>(s.wars)) if (w.state == BetaState.WAR_ACTIVE) recountWar(server, s, w, cfg);
    }

    // пересечение сторон в сети запускает обратный отсчет
    public static void onPresenceChange(net.minecraft.server.MinecraftServer server) {
        // Lets presence events start countdowns without waiting for the next tick; a null server
        // is ignored. It does not look at pendingExpireAt.
        if (server == null) return;
        BetaState s = BetaState.get(server);
        for (BetaState.War w : s.wars) {
            if (w.state == BetaState.WAR_PENDING) {
                BetaConfig cfg = Beta.config();
                if (anyOnline(server, s, w.sideA, w.kindA) && anyOnline(server, s, w.sideB, w.kindB)) {
                    w.state = BetaState.WAR_COUNTDOWN; w.countdownLeftMs = cfg.warCountdownMs; s.setDirty();
                    BetaChat.broadcastRaw(server, "§c§lОБЪЯВЛЕНИЕ О ВОЙНЕ!");
                    BetaChat.broadcastRaw(server, "§f" + w.nameA + " §7против §f" + w.nameB + " §7— §eначало через 1 час§7.");
                }
            }
        }
    }

    /**
     * Counts a base by scanning every block column of each claimed chunk in the overworld, from
     * collectorY − down to collectorY + up inclusive. Each non-air block adds to blocks, blocks
     * that BetaService.isMechanism accepts also add to mech, and blocks with an item form are
     * tallied by item registry id. For one chunk with down 10 and up 20 this reads 16 × 16 × 31 =
     * 7,936 positions.
     */
    public static BetaState.Snap countBase(net.minecraft.server.MinecraftServer server, BetaState.Base base) {
        BetaState.Snap snap = new BetaState.Snap();
        net.minecraft.server.level.ServerLevel level = server.overworld();
        int up = base.up(Beta.config()), down = base.down(Beta.config());
        for (long c : base.chunks) {
            // Chunk coordinates shifted left by 4 give the first block x and z, so chunk 2 covers
            // blocks 32 to 47.
            int cx = BetaState.chunkX(c), cz = BetaState.chunkZ(c);
            for (int x = cx << 4; x < (cx << 4) + 16; x++)
                for (int z = cz << 4; z < (cz << 4) + 16; z++)
                    for (int y = base.collectorY - down; y <= base.collectorY + up; y++) {
                        net.minecraft.world.level.block.state.BlockState bs = level.getBlockState(new BlockPos(x, y, z));
                        if (bs.isAir()) continue;
                        snap.blocks++;
                        if (BetaService.isMechanism(bs)) snap.mech++;
                        net.minecraft.world.item.Item itm = bs.getBlock().asItem();
                        // Blocks without an item form still count toward blocks and mech but never
                        // toward items, so reparations cannot ask for them.
                        if (itm != net.minecraft.world.item.Items.AIR) {
                            String id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(itm).toString();
                            snap.items.merge(id, 1, Integer::sum);
                        }
                    }
        }
        return snap;
    }

    /**
     * Recomputes both damage percentages from fresh counts and ends the war as "destruction" once
     * either side reaches warEndDamagePercent. A side whose base no longer exists is set to 100
     * percent, provided it had a snapshot; a side without a snapshot keeps its previous value. The
     * percentage itself comes from Snap.damagePct with the configured mechanism and block weights.
     */
    public static void recountWar(net.minecraft.server.MinecraftServer server, BetaState s, BetaState.War w, BetaConfig cfg) {
        // Stamped before counting, so the next minute is measured from the start of this recount.
        w.lastRecountAt = System.currentTimeMillis();
        BetaState.Base baseA = s.baseOfGroup(w.sideA), baseB = s.baseOfGroup(w.sideB);
        if (baseA != null && w.snapA != null) {
            BetaState.Snap now = countBase(server, baseA);
            w.dmgA = w.snapA.damagePct(now.mech, now.blocks, cfg.warMechanismWeight, cfg.warBlockWeight);
        } else if (w.snapA != null) w.dmgA = 100.0;
        if (baseB != null && w.snapB != null) {
            BetaState.Snap now = countBase(server, baseB);
            w.dmgB = w.snapB.damagePct(now.mech, now.blocks, cfg.warMechanismWeight, cfg.warBlockWeight);
        } else if (w.snapB != null) w.dmgB = 100.0;
        s.setDirty();
        if (w.dmgA >= cfg.warEndDamagePercent || w.dmgB >= cfg.warEndDamagePercent)
            endWar(server, s, w, "destruction");
    }

    public static void markRecount(BetaState.Base base) { /* следующий тик recountWar заберет */ }

    /**
     * Closes a war with the given result: marks it over, stores the pair cooldown, moves it from
     * the active list to history and drops any peace offer. "peace" and "disband" only announce
     * the end; any other result picks a winner by damage and applies reparations.
     */
    public static void endWar(net.minecraft.server.MinecraftServer server, BetaState s, BetaState.War w, String result) {
        BetaConfig cfg = Beta.config();
        w.state = BetaState.WAR_OVER; w.result = result; w.endedAt = System.currentTimeMillis();
        // The cooldown end is hours converted to milliseconds, for example warCooldownHours 24
        // gives endedAt + 86,400,000.
        s.warCooldowns.put(s.pairKey(w.sideA, w.sideB), w.endedAt + cfg.warCooldownHours * 3600_000L);
        s.wars.remove(w); s.history.add(w);
        // History is capped at the newest 200 wars by clearing the oldest prefix; with 203 entries
        // the first 3 are dropped.
        if (s.history.size() > 200) s.history.subList(0, s.history.size() - 200).clear();
        peaceOffers.remove(w.id);
        s.setDirty();
        if ("peace".equals(result)) {
            BetaChat.broadcast(server, "§aМИР! §f" + w.nameA + " §7и §f" + w.nameB + " §7заключили мир. §7Репараций нет.");
            return;
        }
        if ("disband".equals(result)) {
            BetaChat.broadcast(server, "§7Война §f" + w.nameA + " против " + w.nameB + " §7завершилась — у одной из сторон пала база.");
            return;
        }
        // The side that took more damage loses. aWon is true when A's damage is at least B's, and
        // B is then the winner, so equal damage such as 40.0 and 40.0 also makes B the winner.
        boolean aWon = w.dmgA >= w.dmgB;
        UUID winner = aWon ? w.sideB : w.sideA;
        String winnerName = aWon ? w.nameB : w.nameA, loserName = aWon ? w.nameA : w.nameB;
        BetaChat.broadcastRaw(server, "§6§lВОЙНА ЗАКОНЧЕНА!");
        BetaChat.broadcastRaw(server, "§f" + winnerName + " §aпобеждает §f" + loserName + "§7 (урон побеждённого: " + BetaChat.pct(aWon ? w.dmgA : w.dmgB) + ").");
        // Runs after the war is already in history, so any debt written to w there is what
        // payReparations later finds by scanning history.
        applyReparations(server, s, w, winner);
    }

    /**
     * Bills the losing side for part of what the winner's base lost since its snapshot. Each
     * item's shortfall is its snapshot count minus its current count; only positive shortfalls
     * count, scaled by reparationsPercent and rounded up. Items are then taken from online losers
     * and split among the winners, and anything not collected becomes debt on the war.
     */
    private static void applyReparations(net.minecraft.server.MinecraftServer server, BetaState s, BetaState.War w, UUID winner) {
        BetaConfig cfg = Beta.config();
        boolean winnerIsA = w.sideA.equals(winner);
        BetaState.Snap snapW = winnerIsA ? w.snapA : w.snapB;
        BetaState.Base winnerBase = s.baseOfGroup(winner);
        // Without a winner snapshot nothing happens and no message is sent.
        if (snapW == null) return;
        // недостача (снапшот − сейчас), берем положительные разности
        Map<String, Integer> diff = new TreeMap<>();
        // If the winner's base is gone, diff stays empty and the war ends with the no-payment
        // message.
        if (winnerBase != null) {
            BetaState.Snap now = countBase(server, winnerBase);
            for (var e : snapW.items.entrySet()) {
                int d = e.getValue() - now.items.getOrDefault(e.getKey(), 0);
                // Example: 100 stone in the snapshot and 40 now gives 60; with reparationsPercent
                // 25 that is ceil(15.0) = 15. A shortfall of 1 with any positive percent rounds up
                // to 1.
                if (d > 0) diff.put(e.getKey(), (int) Math.ceil(d * cfg.reparationsPercent / 100.0));
            }
        }
        if (diff.isEmpty()) {
            BetaChat.broadcast(server, "§7Репарации: §fбаза победителя не пострадала — выплат нет.");
            return;
        }
        // а) инвентари проигравших
        Map<String, Integer> need = new TreeMap<>(diff);
        // Only loser members who are online at this moment pay; offline members are skipped, and
        // their part stays in need.
        for (UUID u : membersOf(s, winnerIsA ? w.sideB : w.sideA, winnerIsA ? w.kindB : w.kindA)) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            if (p == null) continue;
            // Iterates a copy because settled entries are removed from need. Items are taken from
            // each member up to what they hold, until that item's need reaches zero.
            for (var e : new TreeMap<>(need).entrySet()) {
                net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(e.getKey());
                if (rl == null) continue;
                net.minecraft.world.item.Item itm = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(rl);
                if (itm == null || itm == net.minecraft.world.item.Items.AIR) continue;
                int have = BetaChat.countOf(p, itm);
                if (have <= 0) continue;
                // Example: need is 15 stone and a member holds 9, so 9 are taken and need becomes
                // 6. The next member, holding 20, then gives 6, and stone leaves need.
                int take = Math.min(have, e.getValue());
                BetaChat.takeOf(p, itm, take);
                need.merge(e.getKey(), -take, Integer::sum);
                if (need.get(e.getKey()) <= 0) need.remove(e.getKey());
            }
        }
        // б) доставка победителям
        List<UUID> winMembers = membersOf(s, winner, winnerIsA ? w.kindA : w.kindB);
        List<ServerPlayer> winOnline = new ArrayList<>();
        // Winners receive items directly only if they are online; the list order decides who gets
        // the remainder.
        for (UUID u : winMembers) { ServerPlayer p = server.getPlayerList().getPlayer(u); if (p != null) winOnline.add(p); }
        Map<String, Integer> delivered = new TreeMap<>();
        for (var e : diff.entrySet()) {
            // The amount actually collected per item is the original bill minus what is still
            // needed, so only items taken from losers are handed out.
            int paid = e.getValue() - need.getOrDefault(e.getKey(), 0);
            if (paid > 0) delivered.put(e.getKey(), paid);
        }
        if (!delivered.isEmpty()) {
            // равномерно, остаток — первому онлайн
            for (var e : delivered.entrySet()) {
                net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(e.getKey());
                if (rl == null) continue;
                net.minecraft.world.item.Item itm = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(rl);
                if (itm == null || itm == net.minecraft.world.item.Items.AIR) continue;
                // The share is floored and divides by the larger of the online and total winner
                // counts, with a minimum of 1. Example: 10 items, 3 members, 2 online gives per =
                // 10 / 3 = 3; the two online players get 3 each and the remaining 4 go to the
                // first online player. With 2 items and 3 members, per is 1.
                int per = Math.max(1, e.getValue() / Math.max(1, Math.max(winOnline.size(), winMembers.size())));
                int left = e.getValue();
                // With no winner online, shares are queued in pendingDelivery for deliverPending
                // to hand out at login; the remainder is queued for the first member.
                if (winOnline.isEmpty()) {
                    for (UUID u : winMembers) {
                        int a = Math.min(left, per);
                        if (a <= 0) break;
                        s.pendingDelivery.computeIfAbsent(u, k -> new LinkedHashMap<>()).merge(e.getKey(), a, Integer::sum);
                        left -= a;
                    }
                    // If winMembers is empty, nothing at all is queued for this item.
                    if (left > 0 && !winMembers.isEmpty())
                        s.pendingDelivery.computeIfAbsent(winMembers.get(0), k -> new LinkedHashMap<>()).merge(e.getKey(), left, Integer::sum);
                } else {
                    // Each online winner receives up to per of the item in list order, stopping
                    // once nothing is left.
                    for (ServerPlayer p : winOnline) {
                        int a = Math.min(left, per);
                        if (a <= 0) break;
                        BetaChat.giveOf(p, new ItemStack(itm, a)); left -= a;
                    }
                    if (left > 0 && !winOnline.isEmpty()) BetaChat.giveOf(winOnline.get(0), new ItemStack(itm, left));
                }
            }
            BetaChat.broadcast(server, "§7Репарации выплачены победителям.");
        }
        // в) остаток — долг
        if (!need.isEmpty()) {
            // The remaining need is copied into the war's debt, and the war is already in history;
            // declare checks hasDebt for the declaring side.
            w.debt.putAll(need); s.setDirty();
            BetaChat.broadcast(server, "§cУ проигравших долг по репарациям. §7Выплата: /war payreparations §8(до выплаты новые войны запрещены).");
        }
    }

    /**
     * Removes the player's queue from pendingDelivery before giving anything, so entries whose
     * item id no longer resolves are discarded rather than kept. Each entry is given as one stack.
     * The state is saved only if at least one item was given.
     */
    public static void deliverPending(ServerPlayer p) {
        BetaState s = BetaState.get(p.getServer());
        Map<String, Integer> pend = s.pendingDelivery.remove(p.getUUID());
        if (pend == null || pend.isEmpty()) return;
        int n = 0;
        for (var e : pend.entrySet()) {
            net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(e.getKey());
            if (rl == null) continue;
            net.minecraft.world.item.Item itm = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(rl);
            if (itm == null || itm == net.minecraft.world.item.Items.AIR) continue;
            BetaChat.giveOf(p, new ItemStack(itm, e.getValue()));
            n += e.getValue();
        }
        if (n > 0) { s.setDirty(); BetaChat.send(p, "§aДоставлено репараций: §f" + n + " предмет(ов)."); }
    }

    /**
     * Lets a member of the losing side pay debt from their own inventory. It settles the first war
     * in history that has debt and lists the caller's group as loser; other wars with debt wait
     * for later calls. Each item is paid up to what the player holds.
     */
    public static void payReparations(net.minecraft.server.MinecraftServer server, ServerPlayer p) {
        BetaState s = BetaState.get(server);
        BetaState.Group g = s.groupOf(p.getUUID());
        BetaState.War w = null;
        // долг висит на завершённых войнах, а они лежат в истории
        for (BetaState.War x : s.history) if (!x.debt.isEmpty() && x.loser().equals(g.id)) { w = x; break; }
        if (w == null) { BetaChat.err(p, "У вашей стороны нет долга по репарациям."); return; }
        // The caller's side lost that war (as endWar decides it) and pays; the winning side receives the items.
        boolean loserIsA = w.sideA.equals(g.id);
        List<UUID> winMembers = membersOf(s, loserIsA ? w.sideB : w.sideA, loserIsA ? w.kindB : w.kindA);
        int paid = 0;
        for (var e : new TreeMap<>(w.debt).entrySet()) {
            net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(e.getKey());
            if (rl == null) continue;
            net.minecraft.world.item.Item itm = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(rl);
            if (itm == null || itm == net.minecraft.world.item.Items.AIR) continue;
            int have = BetaChat.countOf(p, itm);
            // Example: debt is 6 stone and the player holds 4; 4 are taken, debt becomes 2, and
            // the final message reports that debt remains.
            int take = Math.min(have, e.getValue());
            if (take <= 0) continue;
            BetaChat.takeOf(p, itm, take);
            w.debt.merge(e.getKey(), -take, Integer::sum);
            if (w.debt.get(e.getKey()) <= 0) w.debt.remove(e.getKey());
            paid += take;
            // всё — первому онлайн победителю, иначе — в pending первого участника
            List<ServerPlayer> online = new ArrayList<>();
            // Online winners are looked up again for every item paid, and the whole payment goes
            // to the first one found.
            for (UUID x : winMembers) { ServerPlayer pp = server.getPlayerList().getPlayer(x); if (pp != null) online.add(pp); }
            // When no winner is online, the following loop queues the item for the first listed
            // winner only and stops.
            if (!online.isEmpty()) BetaChat.giveOf(online.get(0), new ItemStack(itm, take));
            else for (UUID x : winMembers) { s.pendingDelivery.computeIfAbsent(x, k -> new LinkedHashMap<>()).merge(e.getKey(), take, Integer::sum); break; }
        }
        // Saved even when nothing was paid.
        s.setDirty();
        if (paid > 0) BetaChat.send(p, "§aВыплачено предметов: §f" + paid + "§a.");
        if (w.debt.isEmpty()) BetaChat.broadcast(server, "§aДолг по репарациям завершённой войны погашен полностью.");
        else BetaChat.send(p, "§cДолг остался. §7/war myinfo — список.");
    }

    /**
     * Records a peace offer from the caller's side, valid for two minutes, and sends accept and
     * decline buttons to eligible online members of the opposing side. A new offer for the same
     * war replaces the earlier expiry and offering side.
     */
    public static void concludePeace(net.minecraft.server.MinecraftServer server, ServerPlayer p) {
        BetaState s = BetaState.get(server);
        BetaState.Group g = s.groupOf(p.getUUID());
        BetaState.War w = s.warOfGroup(g.id);
        if (w == null) { BetaChat.err(p, "Ваша сторона ни с кем не воюет."); return; }
        if (g.kind == BetaState.Kind.CLAN) {
            BetaState.Clan c = s.clanById(g.id);
            if (c != null && !c.owner.equals(p.getUUID())) { BetaChat.err(p, "Предлагать мир может глава клана."); return; }
        }
        boolean aIsG = w.sideA.equals(g.id);
        List<UUID> foe = membersOf(s, aIsG ? w.sideB : w.sideA, aIsG ? w.kindB : w.kindA);
        peaceOffers.put(w.id, System.currentTimeMillis() + 120_000);
        peaceOfferSides.put(w.id, g.id);
        boolean any = false;
        for (UUID u : foe) {
            ServerPlayer fp = server.getPlayerList().getPlayer(u);
            if (fp == null) continue;
            BetaState.Group fg = s.groupOf(u);
            // mayAnswer is true for any non-clan member and for the clan owner. The offer goes to party
            // members, a solo player, or the clan owner only.
            boolean mayAnswer = !(fg.kind == BetaState.Kind.CLAN
                && (s.clanById(fg.id) == null || !s.clanById(fg.id).owner.equals(u)));
            if (fg.kind == BetaState.Kind.PARTY || mayAnswer) {
                any = true;
                BetaChat.send(fp, "§f" + p.getName().getString() + " §fпредлагает мир.");
                // The buttons send commands that carry the war id, so the answer can be matched to
                // this war.
                fp.sendSystemMessage(BetaChat.buttons("§7Принять?", List.of(
                    BetaChat.ok("ПРИНЯТЬ МИР", "/war _peace " + w.id),
                    BetaChat.no("ОТКЛОНИТЬ", "/war _peacedeny " + w.id))));
            }
        }
        // any is true only when at least one eligible recipient was online.
        BetaChat.send(p, any ? "§aПредложение мира отправлено главе другой стороны." : "§cГлава другой стороны не в сети — они узнают при следующем входе в сеть (предложите мир повторно).");
    }

    /**
     * Ends the war as "peace" after checks made in order: the war exists and its offer is
     * unexpired, the caller's group is one of the sides, the caller's group did not make the
     * offer, and a clan caller is the clan owner. A peace ending skips reparations.
     */
    public static void peaceAccept(net.minecraft.server.MinecraftServer server, ServerPlayer p, UUID warId) {
        BetaState s = BetaState.get(server);
        BetaState.War w = s.warById(warId);
        Long exp = peaceOffers.get(warId);
        // An offer whose expiry equals the current millisecond still passes, since only an expiry
        // below now is rejected.
        if (w == null || exp == null || exp < System.currentTimeMillis()) { BetaChat.err(p, "Предложение мира неактуально."); return; }
        BetaState.Group g = s.groupOf(p.getUUID());
        boolean aIsG = w.sideA.equals(g.id), bIsG = w.sideB.equals(g.id);
        if (!aIsG && !bIsG) { BetaChat.err(p, "Это не ваша война."); return; }
        if (g.id.equals(peaceOfferSides.get(warId))) { BetaChat.err(p, "Мир предложила ваша сторона — принять его должна другая."); return; }
        if (g.kind == BetaState.Kind.CLAN) {
            BetaState.Clan c = s.clanById(g.id);
            if (c != null && !c.owner.equals(p.getUUID())) { BetaChat.err(p, "Мир принимает глава клана."); return; }
        }
        endWar(server, s, w, "peace");
    }

    /**
     * Removes the offer for that war id, and broadcasts only when an offer existed.
     */
    public static void peaceDeny(net.minecraft.server.MinecraftServer server, ServerPlayer p, UUID warId) {
        if (peaceOffers.remove(warId) != null)
            BetaChat.broadcast(server, "§cПредложение мира отклонено. §7Война продолжается.");
    }

    // ===== collector lost =====
    public static void onBaseCollectorBroken(net.minecraft.server.MinecraftServer server, BetaState.Base base, ServerPlayer breaker) {
        // Handles a destroyed collector. It reads the base's name, group and kind before
        // removeBase, broadcasts the new territory, and ends every war involving the group as
        // "disband", without reparations. A party base also dissolves its party.
        BetaState s = BetaState.get(server);
        String name = base.name; UUID gid = base.groupId; BetaState.Kind kind = base.kind;
        s.removeBase(base); BetaNetworking.broadcastTerritory(server);
        BetaChat.broadcast(server, "§f" + breaker.getName().getString() + " §7сломал коллектор базы §f" + name + "§7. §cТерритория свободна.");
        endWarsOf(server, s, gid, "disband");
        if (kind == BetaState.Kind.PARTY) {
            BetaState.Party found = null;
            // Finds the party by id with a linear scan.
            for (BetaState.Party x : s.parties) if (x.id.equals(gid)) { found = x; break; }
            if (found != null) { s.partyRemoved(found); BetaChat.broadcast(server, "§cПати расторгнуто (коллектор сломан)."); }
        }
    }

    /**
     * Does the same as the collector case, minus the breaker message and the party dissolution.
     */
    public static void onBaseLost(net.minecraft.server.MinecraftServer server, BetaState.Base base, String reason) {
        BetaState s = BetaState.get(server);
        s.removeBase(base); BetaNetworking.broadcastTerritory(server);
        endWarsOf(server, s, base.groupId, "disband");
    }

    /**
     * Iterates a copy because endWar removes each war from s.wars.
     */
    private static void endWarsOf(net.minecraft.server.MinecraftServer server, BetaState s, UUID gid, String result) {
        for (BetaState.War x : new ArrayList<>(s.wars))
            if (x.sideA.equals(gid) || x.sideB.equals(gid)) endWar(server, s, x, result);
    }

    // ===== helpers =====
    public static BetaState.War activeWarBetween(BetaState s, UUID a, UUID b) {
        // Matches countdown wars as well as active ones, in either side order, so (a, b) and (b,
        // a) find the same war.
        for (BetaState.War w : s.wars) {
            if (w.state != BetaState.WAR_ACTIVE && w.state != BetaState.WAR_COUNTDOWN) continue;
            if ((w.sideA.equals(a) && w.sideB.equals(b)) || (w.sideA.equals(b) && w.sideB.equals(a))) return w;
        }
        return null;
    }
    public static boolean fightingNow(net.minecraft.server.MinecraftServer server, BetaState.War w) {
        BetaState s = BetaState.get(server);
        return w.state == BetaState.WAR_ACTIVE && anyOnline(server, s, w.sideA, w.kindA) && anyOnline(server, s, w.sideB, w.kindB);
    }
    /**
     * True if any member from membersOf is on the player list; an unknown party or clan has no
     * members and yields false.
     */
    public static boolean anyOnline(net.minecraft.server.MinecraftServer server, BetaState s, UUID gid, BetaState.Kind kind) {
        for (UUID u : membersOf(s, gid, kind)) if (server.getPlayerList().getPlayer(u) != null) return true;
        return false;
    }
    /**
     * A solo side's group id is the player's own UUID, a party yields exactly its two members a
     * and b, and a clan yields a copy of its member list. Unknown party or clan ids give an empty
     * list.
     */
    public static List<UUID> membersOf(BetaState s, UUID gid, BetaState.Kind kind) {
        return switch (kind) {
            case SOLO -> List.of(gid);
            case PARTY -> { for (BetaState.Party p : s.parties) if (p.id.equals(gid)) yield List.of(p.a, p.b); yield List.of(); }
            case CLAN -> { BetaState.Clan c = s.clanById(gid); yield c == null ? List.of() : new ArrayList<>(c.members); }
        };
    }
    /**
     * Builds a display name; for a party, the member names are joined with " + ".
     */
    public static String baseName(net.minecraft.server.MinecraftServer server, BetaState.Group g) {
        return switch (g.kind) {
            case SOLO -> "база " + BetaGroups.nameOf(server, g.id);
            case PARTY -> { List<String> ns = new ArrayList<>(); for (UUID u : g.members) ns.add(BetaGroups.nameOf(server, u)); yield "база " + String.join(" + ", ns); }
            case CLAN -> "база клана " + clanNameById(server, g.id);
        };
    }
    /**
     * Unknown clan ids show as "?".
     */
    private static String clanNameById(net.minecraft.server.MinecraftServer server, UUID id) {
        BetaState.Clan c = BetaState.get(server).clanById(id); return c == null ? "?" : c.name;
    }
    public static String warStateText(BetaState.War w, BetaConfig cfg) {
        return switch (w.state) {
            case BetaState.WAR_PENDING -> "ждёт обе стороны в сети";
            // Minutes are floored but shown as at least 1, so 30 seconds left still reads as about
            // 1 minute.
            case BetaState.WAR_COUNTDOWN -> "начало через ~" + Math.max(1, w.countdownLeftMs / 60000) + " мин";
            // Shows 100 minus warEndDamagePercent; with 70 this reads 30%.
            case BetaState.WAR_ACTIVE -> "идёт (до конца " + (100 - cfg.warEndDamagePercent) + "% сноса)";
            default -> "завершена: " + w.result;
        };
    }

    /** GUI-панель со списком войн. */
    public static void sendWarPanel(net.minecraft.server.MinecraftServer server, ServerPlayer p, String mode) {
        // Builds a menu for one mode and sends it gzipped to the player. "myinfo" lists the
        // player's current wars, "history" all past wars, "myhistory" the player's past wars, and
        // any other mode all current wars. The overview page names at most 7 wars, and only the
        // first 7 get their own page and button.
        BetaState s = BetaState.get(server);
        BetaConfig cfg = Beta.config();
        List<BetaState.War> wars;
        String title;
        switch (mode) {
            case "myinfo" -> {
                wars = new ArrayList<>();
                for (BetaState.War w : s.wars) {
                    BetaState.Group g = s.groupOf(p.getUUID());
                    if (w.sideA.equals(g.id) || w.sideB.equals(g.id)) wars.add(w);
                }
                title = "МОИ ВОЙНЫ";
            }
            case "history", "myhistory" -> {
                wars = new ArrayList<>(s.history);
                if (mode.equals("myhistory")) {
                    BetaState.Group g = s.groupOf(p.getUUID());
                    wars.removeIf(w -> !w.sideA.equals(g.id) && !w.sideB.equals(g.id));
                }
                title = mode.equals("myhistory") ? "МОЯ ИСТОРИЯ ВОЙН" : "ИСТОРИЯ ВОЙН";
            }
            default -> {
                wars = new ArrayList<>(s.wars);
                title = "ВОЙНЫ БУРМАЛЯНДИИ";
            }
        }
        BurmaldaMenuConfig menu = new BurmaldaMenuConfig();
        menu.title = title;
        BurmaldaMenuConfig.MenuPage page = new BurmaldaMenuConfig.MenuPage();
        page.id = "overview"; page.title = title; page.subtitle = "всего: " + wars.size();
        page.image = "lore_war";
        List<String> text = new ArrayList<>();
        text.add("§6§l" + title);
        text.add("");
        if (wars.isEmpty()) text.add("§7Пусто — войн нет.");
        int n = 1;
        for (BetaState.War w : wars) {
            // With 10 wars, the text adds "and 3 more" after the seventh line.
            if (n > 7) { text.add("§8… и ещё " + (wars.size() - 7) + " (см. вкладки)"); break; }
            text.add("§e" + (n++) + ". §f" + w.nameA + " §7против §f" + w.nameB + " §8— " + warStateText(w, cfg));
            text.add("");
        }
        page.text = text;
        menu.pages.add(page);
        // The overview button sits at column 3, row 1, and is 2 by 2 cells.
        menu.buttons.add(button("overview", 3, 1, 2, 2));
        int i = 0;
        for (BetaState.War w : wars) {
            if (i >= 7) break;
            BurmaldaMenuConfig.MenuPage bp = new BurmaldaMenuConfig.MenuPage();
            bp.id = "war" + i;
            bp.title = w.nameA + " vs " + w.nameB;
            bp.subtitle = warStateText(w, cfg);
            bp.image = "clan_military";
            List<String> t = new ArrayList<>();
            t.add("§6§lСторона A: §f" + w.nameA + " §7(" + w.kindA.title() + ")");
            t.add("§6§lСторона B: §f" + w.nameB + " §7(" + w.kindB.title() + ")");
            t.add("");
            t.add("§7Состояние: §f" + warStateText(w, cfg));
            // Damage is shown only for active or finished wars, since pending and countdown wars
            // have not been recounted.
            if (w.state == BetaState.WAR_ACTIVE || w.state == BetaState.WAR_OVER) {
                t.add("§7Урон A: §c" + BetaChat.pct(w.dmgA) + " §7| Урон B: §c" + BetaChat.pct(w.dmgB));
            }
            if (w.state == BetaState.WAR_COUNTDOWN) {
                t.add("§7До начала: §f" + (w.countdownLeftMs / 60000) + " мин");
            }
            if (w.state == BetaState.WAR_OVER) {
                t.add("§7Исход: §f" + w.result);
                // Formatted in the server's default time zone, with day, month, hour and minute
                // only.
                t.add("§7Завершена: §f" + new SimpleDateFormat("dd.MM HH:mm").format(new Date(w.endedAt)));
            }
            if (!w.debt.isEmpty()) {
                t.add("");
                t.add("§cДолг по репарациям:");
                int j = 0;
                for (var e : w.debt.entrySet()) {
                    // At most 6 debt entries are listed before an ellipsis.
                    if (j++ >= 6) { t.add("§8…"); break; }
                    t.add("§7" + e.getKey() + " x" + e.getValue());
                }
            }
            t.add("");
            t.add("§8Снапшот сделан при объявлении. Механизмы считаются за 60%, блоки за 40%.");
            bp.text = t;
            menu.pages.add(bp);
            // Buttons fill rows of four 2-wide cells starting at row 2: war 0 at column 0 of row
            // 2, war 3 at column 6 of row 2, war 4 at column 0 of row 3.
            menu.buttons.add(button("war" + i, (i % 4) * 2, 2 + i / 4, 2, 2));
            i++;
        }
        menu.sanitize();
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p,
            new BurmaldaPayloads.Menu(menu.toGzip()));
    }

    /**
     * Creates a grid button that opens the named page.
     */
    private static BurmaldaMenuConfig.MenuButtonDef button(String page, int col, int row, int w, int h) {
        BurmaldaMenuConfig.MenuButtonDef b = new BurmaldaMenuConfig.MenuButtonDef();
        b.page = page; b.col = col; b.row = row; b.w = w; b.h = h; return b;
    }
}
