/*
 * Keeps the module's parties, clans, bases, wars, war archive, pair cooldowns and pending item
 * deliveries as one saved-data entry in the overworld's data storage, so they survive a restart.
 * get() either loads the entry through load() or creates an empty one, and save() writes every
 * collection back to NBT. Bases are found through three maps, by group, by chunk and by collector,
 * which addBaseIndex, reindexBaseChunks and removeBase keep in step. The player-to-party,
 * player-to-clan and name-to-clan caches are not saved; reindex() rebuilds them after loading, and
 * the partyAdded/clan* methods update them one step at a time. Mutating methods call setDirty() so
 * the storage writes the state again.
 */
package com.dalrobex.fapindustry.beta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Состояние модуля в виде {@link SavedData} привязки Overworld — переживает рестарт
 * сервера. Содержит Пати, Кланы, Базы, Войны и индексы для быстрого поиска.
 */
public final class BetaState extends SavedData {
    /**
     * Key of the entry in overworld data storage; with a different key get() would find nothing
     * and start from an empty state.
     */
    public static final String DATA_NAME = "burmalda_beta";

    // === Состояния войны ===
    public static final int WAR_PENDING = 0;
    /**
     * War phases are stored as plain ints under "State"; warOfGroup treats every value except
     * WAR_OVER as a running war.
     */
    public static final int WAR_COUNTDOWN = 1;
    public static final int WAR_ACTIVE = 2;
    public static final int WAR_OVER = 3;

    /**
     * Values stored in War.result; they are written and read back as plain strings.
     */
    public static final String RESULT_DESTRUCTION = "destruction";
    public static final String RESULT_PEACE = "peace";
    public static final String RESULT_DISBAND = "disband";

    // === Организации ===
    public enum Kind {
        /**
         * key is the string written to NBT ("Kind", "KindA", "KindB") and read back by byKey.
         */
        SOLO("solo"), PARTY("party"), CLAN("clan");

        public final String key;

        Kind(String key) {
            this.key = key;
        }

        public String title() {
            return switch (this) {
                case SOLO -> "соло";
                case PARTY -> "пати";
                case CLAN -> "клан";
            };
        }

        /**
         * Linear scan over the constants; an unknown, empty or missing key falls back to SOLO
         * instead of failing the load.
         */
        static Kind byKey(String k) {
            for (Kind kind : values()) {
                if (kind.key.equals(k)) return kind;
            }
            return SOLO;
        }
    }

    /** Пати — двойка игроков. */
    public static final class Party {
        /**
         * id is the party's own group id, distinct from both member ids; a and b are the two
         * players.
         */
        public UUID id;
        public UUID a;
        public UUID b;

        Party(UUID id, UUID a, UUID b) {
            this.id = id;
            this.a = a;
            this.b = b;
        }

        boolean has(UUID u) {
            return a.equals(u) || b.equals(u);
        }

        /**
         * Returns b when u is a, otherwise a, even if u is in neither slot, so callers should
         * check has(u) first.
         */
        UUID other(UUID u) {
            return a.equals(u) ? b : a;
        }
    }

    /** Клан — группа игроков с владельцем. */
    public static final class Clan {
        public UUID id;
        public String name = "";
        public UUID owner;
        /**
         * Insertion order is kept, so members are saved and restored in join order.
         */
        public LinkedHashSet<UUID> members = new LinkedHashSet<>();

        public boolean democratic;        // true = демократия, false = автократия
        public long nextElectionAt;       // следующее открытие окна голосования
        public long electionEndsAt;       // когда голосование закрывается
        /**
         * One vote per voter: a second put for the same voter replaces the earlier candidate.
         */
        public Map<UUID, UUID> votes = new HashMap<>(); // голосующий → кандидат в текущих выборах

        Clan(UUID id, String name, UUID owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }
    }

    /**
     * База — одна зона для соло/пати/клана: группа-владелец, коллектор, стадия и набор чанков.
     */
    public static final class Base {
        /**
         * Key of basesByGroup; addBaseIndex files the base under this value.
         */
        public UUID groupId;             // id пати или клана (для соло = userId)
        public Kind kind;
        public String name = "";
        /**
         * Key of basesByCollector; load decodes it with BlockPos.of to find the collector's chunk
         * for the old-save split.
         */
        public long collectorPos;        // BlockPos.asLong() блока коллектора
        /**
         * Centre of the vertical band that baseAtPos accepts, together with up() and down().
         */
        public int collectorY;
        public int stage;
        public int stageProgress;        // накопительный прогресс текущей стадии
        // === Два пула чанков: защитные и пограничные ===
        public LinkedHashSet<Long> chunks = new LinkedHashSet<>(); // объединение обоих пулов
        public LinkedHashSet<Long> defensiveChunks = new LinkedHashSet<>();
        public LinkedHashSet<Long> territorialChunks = new LinkedHashSet<>();
        public HashSet<Long> foreignBlocksInOffline = new HashSet<>();
        public HashSet<UUID> blacklist = new HashSet<>();
        /**
         * Default only for newly built bases; load overwrites it with the stored "Color" value.
         */
        public int color = 0xE8A33D;
        /** Цвет сообщений чата. Дефолт — {@code 0xFFFFFF} (белый). */
        public int msgColor = 0xFFFFFF;
        /**
         * Журнал действий базы — кольцевой буфер, не больше {@code LOG_CAPACITY} записей;
         * при превышении старые вытесняются. Сохраняется вместе с базой.
         */
        public final java.util.ArrayDeque<LogEntry> log = new java.util.ArrayDeque<>();

        /** Пушит запись в журнал (кольцевой). */
        public void addLog(LogEntry e) {
            // Null entries are ignored, so the buffer never holds null.
            if (e == null) return;
            log.addLast(e);
            while (log.size() > LOG_CAPACITY) log.pollFirst();
        }

        /** Защитный ли чанк. */
        public boolean isDefensive(long chunkKey) {
            // Checks run in this order, so a chunk found in both pools counts as defensive, and a
            // chunk in neither pool falls back to membership in the union.
            if (defensiveChunks.contains(chunkKey)) return true;
            if (territorialChunks.contains(chunkKey)) return false;
            return chunks.contains(chunkKey); // запасной вариант — чанк без пула
        }

        /** Сколько защитных чанков можно ещё занять на текущей стадии. */
        public int budgetDefensive(BetaConfig cfg) {
            // Stage allowance minus chunks held, clamped at zero: allowance 9 with 11 held gives
            // 0, not -2.
            return Math.max(0, cfg.defensiveChunksForStage(kind, stage) - defensiveChunks.size());
        }

        /**
         * The raw allowance for the current kind and stage, without subtracting what is already
         * held.
         */
        public int totalDefensive(BetaConfig cfg) {
            return cfg.defensiveChunksForStage(kind, stage);
        }

        /**
         * Same clamp as budgetDefensive, applied to the territorial pool and its own allowance.
         */
        public int budgetTerritorial(BetaConfig cfg) {
            return Math.max(0, cfg.territorialChunksForStage(kind, stage) - territorialChunks.size());
        }

        public int totalTerritorial(BetaConfig cfg) {
            return cfg.territorialChunksForStage(kind, stage);
        }

        /** Суммарный остаток бюджета обоих пулов (budgetDefensive + budgetTerritorial). */
        public int budget(BetaConfig cfg) { return budgetDefensive(cfg) + budgetTerritorial(cfg); }
        /**
         * Combined allowance of both pools, ignoring chunks already held.
         */
        public int totalChunks(BetaConfig cfg) { return totalDefensive(cfg) + totalTerritorial(cfg); }
        /**
         * up and down are the block heights above and below collectorY that baseAtPos accepts.
         */
        public int up(BetaConfig cfg) { return cfg.heightUp(kind, stage); }
        public int down(BetaConfig cfg) { return cfg.heightDown(kind, stage); }
    }

    /** Группа — зона действия операции (соло/пати/клан). Для соло groupId == userId. */
    public static final class Group {
        /**
         * Built fresh by groupOf on each call and never stored in the state.
         */
        public final Kind kind;
        public final UUID id;       // groupId
        /**
         * A copy of the clan's members for clans, an immutable List.of for party and solo.
         */
        public final List<UUID> members;
        public final String label;

        Group(Kind kind, UUID id, List<UUID> members, String label) {
            this.kind = kind;
            this.id = id;
            this.members = members;
            this.label = label;
        }

        public boolean contains(UUID u) {
            return members.contains(u);
        }
    }

    /** Запись журнала: действие над базой. Хранится в кольцевом буфере {@link Base#log}. */
    public static final class LogEntry {
        public long time;          // время события
        public String player = ""; // имя игрока
        public int action;         // код действия
        public String target = ""; // описание цели
        public int x, y, z;        // координаты
        public boolean blocked;    // действие заблокировано

        public LogEntry() {}
        public LogEntry(long t, String p, int a, String tgt, int x, int y, int z, boolean blocked) {
            // Null player or target becomes "?"; the no-arg constructor leaves both as empty
            // strings.
            this.time = t; this.player = p == null ? "?" : p; this.action = a;
            this.target = tgt == null ? "?" : tgt; this.x = x; this.y = y; this.z = z; this.blocked = blocked;
        }
    }

    /** Максимум записей в журнале базы. */
    private static final int LOG_CAPACITY = 128;

    /**
     * Counts taken for one war side: mechanisms, blocks and items by id; damagePct compares later
     * counts against them, and the TreeMap keeps item ids sorted.
     */
    public static final class Snap {
        public int mech;
        public int blocks;
        public TreeMap<String, Integer> items = new TreeMap<>();

        /**
         * Урон в процентах 0..100: доля потерянных механизмов и блоков относительно снимка,
         * взвешенная {@code mechWeight} и {@code blocksWeight}.
         */
        public double damagePct(int remainingMech, int remainingBlocks, int mechWeight, int blocksWeight) {
            // Example: snapshot 10 mechanisms, 4 left gives ratio 0.6; 200 blocks, 150 left gives
            // 0.25; with weights 60 and 40 that is 36 + 10 = 46. Only the final sum is clamped to
            // 0..100.
            double d = ratio(remainingMech, mech) * mechWeight + ratio(remainingBlocks, blocks) * blocksWeight;
            return Math.max(0.0, Math.min(100.0, d));
        }

        private static double ratio(int remaining, int total) {
            // A total of zero or less gives 0 instead of dividing by zero; more remaining than the
            // snapshot gives a negative ratio.
            return total <= 0 ? 0.0 : (1.0 - (double) remaining / total);
        }
    }

    /**
     * Война между двумя группами. Фазы: {@link #WAR_PENDING}, {@link #WAR_COUNTDOWN},
     * {@link #WAR_ACTIVE}, {@link #WAR_OVER}.
     */
    public static final class War {
        public UUID id;
        public UUID sideA;
        public UUID sideB;
        public String nameA = "";
        public String nameB = "";
        public Kind kindA = Kind.SOLO;
        public Kind kindB = Kind.SOLO;
        /**
         * New wars start as WAR_PENDING; sideA and sideB are group ids of the kind given by kindA
         * and kindB.
         */
        public int state = WAR_PENDING;
        public long declaredAt;
        /** Момент авто-снятия WAR_PENDING. */
        public long pendingExpireAt;
        /** WAR_COUNTDOWN: остаток таймера, мс. */
        public long countdownLeftMs;
        /**
         * A snapshot may be null in memory; writeSnap saves it as an empty compound, so after
         * reload it is a Snap with zero counts and no items.
         */
        public Snap snapA;
        public Snap snapB;
        public double dmgA;
        public double dmgB;
        public long lastRecountAt;
        public String result = "";
        public long endedAt;
        /** Долг: предмет → количество. */
        public TreeMap<String, Integer> debt = new TreeMap<>();

        /** Проигравшая сторона, как её решает BetaWars.endWar: больший урон, при равенстве — A. */
        public UUID loser() {
            // Ties go against sideA: dmgA 30.0 and dmgB 30.0 return sideA.
            return dmgA >= dmgB ? sideA : sideB;
        }
    }

    // === Хранилище ===
    public final List<Party> parties = new ArrayList<>();
    public final List<Clan> clans = new ArrayList<>();
    /**
     * Lower-cased with Locale.ROOT so lookups ignore case the same way on every system; rebuilt by
     * reindex and changed by clanAdded and clanRemoved.
     */
    public final Map<String, UUID> clanIdsByName = new HashMap<>(); // lower-case name → id
    /**
     * Insertion-ordered, so save writes bases in the order they were indexed.
     */
    public final Map<UUID, Base> basesByGroup = new LinkedHashMap<>();
    /**
     * One base per chunk key; a later put for the same key replaces the earlier base.
     */
    public final Map<Long, Base> basesByChunk = new HashMap<>();
    public final Map<Long, Base> basesByCollector = new HashMap<>();
    /**
     * Can also hold WAR_OVER wars; warOfGroup skips them and warById does not.
     */
    public final List<War> wars = new ArrayList<>();
    /** Архив завершённых войн; при сохранении пишутся последние 100. */
    public final List<War> history = new ArrayList<>(64);
    /** Кулдауны по ключу пары групп ({@link #pairKey}). */
    public final Map<String, Long> warCooldowns = new HashMap<>();
    /** Предметы, ждущие выдачи: UUID игрока → (id предмета → количество). */
    public final Map<UUID, LinkedHashMap<String, Integer>> pendingDelivery = new HashMap<>();

    // === Индексы-кэши ===
    private final Map<UUID, Party> partyByPlayer = new HashMap<>();
    /**
     * Neither this cache nor partyByPlayer is saved; both exist only in memory and are refilled by
     * reindex after load.
     */
    private final Map<UUID, Clan> clanByPlayer = new HashMap<>();

    /**
     * computeIfAbsent runs load() when a stored entry exists and the no-arg constructor otherwise;
     * the instance lives in overworld storage, so every caller gets the same state whatever its
     * dimension.
     */
    public static BetaState get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        DimensionDataStorage storage = overworld.getDataStorage();
        return storage.computeIfAbsent(new SavedData.Factory<>(BetaState::new, BetaState::load, null), DATA_NAME);
    }

    /**
     * Order matters: bases are indexed one by one while loading, and reindex() runs last, once
     * every party and clan is present. A missing list key yields an empty list, so absent sections
     * load as empty.
     */
    public static BetaState load(CompoundTag tag, HolderLookup.Provider lookup) {
        BetaState s = new BetaState();
        // UUIDs are stored as int arrays. getList returns an empty list if the key is missing or
        // the element type differs.
        ListTag parties = tag.getList("Parties", Tag.TAG_COMPOUND);
        for (int i = 0; i < parties.size(); i++) {
            CompoundTag p = parties.getCompound(i);
            s.parties.add(new Party(p.getUUID("Id"), p.getUUID("A"), p.getUUID("B")));
        }
        ListTag clans = tag.getList("Clans", Tag.TAG_COMPOUND);
        for (int i = 0; i < clans.size(); i++) {
            CompoundTag cc = clans.getCompound(i);
            Clan c = new Clan(cc.getUUID("Id"), cc.getString("Name"), cc.getUUID("Owner"));
            // Members are int-array tags written by NbtUtils.createUUID in save, so the list is
            // requested with TAG_INT_ARRAY.
            ListTag members = cc.getList("Members", Tag.TAG_INT_ARRAY);
            for (int j = 0; j < members.size(); j++) {
                c.members.add(NbtUtils.loadUUID(members.get(j)));
            }
            // Missing keys read as false or 0, so a clan saved without election data loads as an
            // autocracy with zero timestamps.
            c.democratic = cc.getBoolean("Democratic");
            c.nextElectionAt = cc.getLong("NextElectionAt");
            c.electionEndsAt = cc.getLong("ElectionEndsAt");
            ListTag votes = cc.getList("Votes", Tag.TAG_COMPOUND);
            for (int v = 0; v < votes.size(); v++) {
                CompoundTag vote = votes.getCompound(v);
                c.votes.put(vote.getUUID("Voter"), vote.getUUID("Candidate"));
            }
            s.clans.add(c);
        }
        ListTag bases = tag.getList("Bases", Tag.TAG_COMPOUND);
        for (int i = 0; i < bases.size(); i++) {
            CompoundTag cb = bases.getCompound(i);
            Base b = new Base();
            b.groupId = cb.getUUID("Group");
            b.kind = Kind.byKey(cb.getString("Kind"));
            b.name = cb.getString("Name");
            b.collectorPos = cb.getLong("Collector");
            b.collectorY = cb.getInt("CollectorY");
            b.stage = cb.getInt("Stage");
            b.stageProgress = cb.getInt("StageProgress");
            b.color = cb.getInt("Color");
            // Explicit check so a base saved without this key gets white, not 0.
            b.msgColor = cb.contains("MsgColor") ? cb.getInt("MsgColor") : 0xFFFFFF;
            ListTag chunks = cb.getList("Chunks", Tag.TAG_LONG);
            // The cast cannot fail, because getList with TAG_LONG only yields long tags.
            for (int j = 0; j < chunks.size(); j++) b.chunks.add(((LongTag) chunks.get(j)).getAsLong());
            // Сейвы без двух пулов: чанк коллектора и чанки в пределах нормы стадии —
            // защитные, остальные — пограничные.
            if (cb.contains("DefChunks")) {
                // A list written by save is present even when empty, so only saves without this
                // key skip it.
                ListTag da = cb.getList("DefChunks", Tag.TAG_LONG);
                for (int j = 0; j < da.size(); j++) b.defensiveChunks.add(((LongTag) da.get(j)).getAsLong());
            }
            if (cb.contains("TerrChunks")) {
                ListTag ta = cb.getList("TerrChunks", Tag.TAG_LONG);
                for (int j = 0; j < ta.size(); j++) b.territorialChunks.add(((LongTag) ta.get(j)).getAsLong());
            }
            // Old-save split, run only when both pools are empty and the union is not. It walks
            // the union in saved order: the collector chunk is always defensive, and other chunks
            // are defensive while fewer than the stage allowance are taken. With an allowance of 4
            // and chunks c1, collector, c3, c4, c5, c6, the first four are defensive and c5 and c6
            // territorial; if the collector came after the allowance was reached, it would still
            // be added, making five.
            if (b.defensiveChunks.isEmpty() && b.territorialChunks.isEmpty() && !b.chunks.isEmpty()) {
                // Shifting block X and Z right by 4 is floor division by 16, the same conversion
                // that baseAt(BlockPos) uses.
                long collectorChunk = chunkKey(BlockPos.of(b.collectorPos).getX() >> 4, BlockPos.of(b.collectorPos).getZ() >> 4);
                for (Long ch : b.chunks) {
                    // def-норма по стадии; остаток в пограничку
                    if (ch == collectorChunk || b.defensiveChunks.size() < Beta.config().defensiveChunksForStage(b.kind, b.stage)) {
                        b.defensiveChunks.add(ch);
                    } else {
                        b.territorialChunks.add(ch);
                    }
                }
            }
            // The union is rebuilt from the pools, so after load chunks holds exactly defensive
            // plus territorial chunks, defensive first; a stored chunk that is in neither pool is
            // not kept.
            b.chunks.clear();
            b.chunks.addAll(b.defensiveChunks);
            b.chunks.addAll(b.territorialChunks);
            if (cb.contains("ForeignOffline")) {
                ListTag fo = cb.getList("ForeignOffline", Tag.TAG_LONG);
                for (int j = 0; j < fo.size(); j++) b.foreignBlocksInOffline.add(((LongTag) fo.get(j)).getAsLong());
            }
            ListTag bl = cb.getList("Blacklist", Tag.TAG_INT_ARRAY);
            for (int j = 0; j < bl.size(); j++) b.blacklist.add(NbtUtils.loadUUID(bl.get(j)));
            // Entries go straight into the deque, without addLog's capacity trim, in the order
            // they were saved.
            ListTag logList = cb.getList("Log", Tag.TAG_COMPOUND);
            for (int j = 0; j < logList.size(); j++) {
                CompoundTag le = logList.getCompound(j);
                // Missing A, X, Y or Z fall back to 0, and missing T, P, B or Bl to 0, empty
                // string or false.
                b.log.addLast(new LogEntry(le.getLong("T"), le.getString("P"),
                        le.contains("A") ? le.getInt("A") : 0, le.getString("B"),
                        le.contains("X") ? le.getInt("X") : 0, le.contains("Y") ? le.getInt("Y") : 0,
                        le.contains("Z") ? le.getInt("Z") : 0, le.getBoolean("Bl")));
            }
            // addBaseIndex also calls setDirty, so a state that loaded at least one base is marked
            // for saving again.
            s.addBaseIndex(b);
        }
        ListTag wars = tag.getList("Wars", Tag.TAG_COMPOUND);
        for (int i = 0; i < wars.size(); i++) {
            s.wars.add(readWar(wars.getCompound(i)));
        }
        ListTag hist = tag.getList("History", Tag.TAG_COMPOUND);
        for (int i = 0; i < hist.size(); i++) s.history.add(readWar(hist.getCompound(i)));
        ListTag coolTag = tag.getList("Cooldowns", Tag.TAG_COMPOUND);
        for (int i = 0; i < coolTag.size(); i++) {
            CompoundTag cd = coolTag.getCompound(i);
            s.warCooldowns.put(cd.getString("Pair"), cd.getLong("Until"));
        }
        // Keys are UUID strings written by save; a key UUID.fromString cannot parse throws
        // IllegalArgumentException and aborts the load.
        CompoundTag pend = tag.getCompound("Pending");
        for (String userK : pend.getAllKeys()) {
            CompoundTag items = pend.getCompound(userK);
            LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
            for (String k : items.getAllKeys()) counts.put(k, items.getInt(k));
            s.pendingDelivery.put(UUID.fromString(userK), counts);
        }
        // Builds partyByPlayer, clanByPlayer and clanIdsByName; the base maps were already filled
        // above.
        s.reindex();
        return s;
    }

    /**
     * Reads the same keys that writeWar writes; a missing key gives 0, an empty string or SOLO.
     */
    private static War readWar(CompoundTag w) {
        War war = new War();
        war.id = w.getUUID("Id");
        war.sideA = w.getUUID("A");
        war.sideB = w.getUUID("B");
        war.nameA = w.getString("NameA");
        war.nameB = w.getString("NameB");
        war.kindA = Kind.byKey(w.getString("KindA"));
        war.kindB = Kind.byKey(w.getString("KindB"));
        // The int is taken as stored; no range check against the WAR_ constants.
        war.state = w.getInt("State");
        war.declaredAt = w.getLong("DeclaredAt");
        war.pendingExpireAt = w.getLong("PendingExpireAt");
        war.countdownLeftMs = w.getLong("CountdownLeft");
        // A missing SnapA or SnapB reads as an empty compound, which yields a zeroed Snap, not
        // null.
        war.snapA = readSnap(w.getCompound("SnapA"));
        war.snapB = readSnap(w.getCompound("SnapB"));
        war.dmgA = w.getDouble("DmgA");
        war.dmgB = w.getDouble("DmgB");
        war.lastRecountAt = w.getLong("LastRecount");
        war.result = w.getString("Result");
        war.endedAt = w.getLong("EndedAt");
        readItems(w.getCompound("Debt"), war.debt);
        return war;
    }

    private static Snap readSnap(CompoundTag st) {
        Snap snap = new Snap();
        snap.mech = st.getInt("Mech");
        snap.blocks = st.getInt("Blocks");
        readItems(st.getCompound("Items"), snap.items);
        return snap;
    }

    /**
     * Adds into the given map instead of replacing it, so existing entries with other keys stay.
     */
    private static void readItems(CompoundTag ist, Map<String, Integer> items) {
        for (String k : ist.getAllKeys()) items.put(k, ist.getInt(k));
    }

    private static CompoundTag writeItems(Map<String, Integer> items) {
        CompoundTag ist = new CompoundTag();
        for (Map.Entry<String, Integer> it : items.entrySet()) ist.putInt(it.getKey(), it.getValue());
        return ist;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag partyList = new ListTag();
        for (Party p : parties) {
            CompoundTag cc = new CompoundTag();
            cc.putUUID("Id", p.id);
            cc.putUUID("A", p.a);
            cc.putUUID("B", p.b);
            partyList.add(cc);
        }
        tag.put("Parties", partyList);

        ListTag clanList = new ListTag();
        for (Clan c : clans) {
            CompoundTag cc = new CompoundTag();
            cc.putUUID("Id", c.id);
            cc.putString("Name", c.name);
            cc.putUUID("Owner", c.owner);
            ListTag members = new ListTag();
            // Int-array UUIDs, matching the TAG_INT_ARRAY type that load requests.
            for (UUID u : c.members) members.add(NbtUtils.createUUID(u));
            cc.put("Members", members);
            cc.putBoolean("Democratic", c.democratic);
            cc.putLong("NextElectionAt", c.nextElectionAt);
            cc.putLong("ElectionEndsAt", c.electionEndsAt);
            ListTag votes = new ListTag();
            for (Map.Entry<UUID, UUID> e : c.votes.entrySet()) {
                CompoundTag v = new CompoundTag();
                v.putUUID("Voter", e.getKey());
                v.putUUID("Candidate", e.getValue());
                votes.add(v);
            }
            cc.put("Votes", votes);
            clanList.add(cc);
        }
        tag.put("Clans", clanList);

        ListTag bases = new ListTag();
        // Only bases reachable through basesByGroup are saved, one per group id.
        for (Base b : basesByGroup.values()) {
            CompoundTag cb = new CompoundTag();
            cb.putUUID("Group", b.groupId);
            cb.putString("Kind", b.kind.key);
            cb.putString("Name", b.name);
            cb.putLong("Collector", b.collectorPos);
            cb.putInt("CollectorY", b.collectorY);
            cb.putInt("Stage", b.stage);
            cb.putInt("StageProgress", b.stageProgress);
            cb.putInt("Color", b.color);
            cb.putInt("MsgColor", b.msgColor);
            ListTag chunks = new ListTag();
            // The union is written as well; load only uses it for the old-save split when both
            // pool lists are empty.
            for (Long ch : b.chunks) chunks.add(LongTag.valueOf(ch));
            cb.put("Chunks", chunks);
            ListTag da = new ListTag();
            for (Long ch : b.defensiveChunks) da.add(LongTag.valueOf(ch));
            cb.put("DefChunks", da);
            ListTag ta = new ListTag();
            for (Long ch : b.territorialChunks) ta.add(LongTag.valueOf(ch));
            cb.put("TerrChunks", ta);
            ListTag fo = new ListTag();
            for (Long pk : b.foreignBlocksInOffline) fo.add(LongTag.valueOf(pk));
            cb.put("ForeignOffline", fo);
            ListTag bl = new ListTag();
            for (UUID u : b.blacklist) bl.add(NbtUtils.createUUID(u));
            cb.put("Blacklist", bl);
            ListTag logList = new ListTag();
            for (LogEntry e : b.log) {
                CompoundTag le = new CompoundTag();
                le.putLong("T", e.time); le.putString("P", e.player); le.putInt("A", e.action);
                le.putString("B", e.target); le.putInt("X", e.x); le.putInt("Y", e.y); le.putInt("Z", e.z);
                le.putBoolean("Bl", e.blocked);
                logList.add(le);
            }
            cb.put("Log", logList);
            bases.add(cb);
        }
        tag.put("Bases", bases);

        ListTag warList = new ListTag();
        for (War w : wars) warList.add(writeWar(w));
        tag.put("Wars", warList);

        // Архив — последние 100 войн.
        ListTag hist = new ListTag();
        // Keeps the tail of the list: with 130 entries hStart is 30 and indices 30..129 are
        // written. The in-memory list is not shortened; the next load gets only those 100.
        int hStart = Math.max(0, history.size() - 100);
        for (int i = hStart; i < history.size(); i++) hist.add(writeWar(history.get(i)));
        tag.put("History", hist);

        ListTag coolTag = new ListTag();
        for (Map.Entry<String, Long> e : warCooldowns.entrySet()) {
            CompoundTag cd = new CompoundTag();
            cd.putString("Pair", e.getKey());
            cd.putLong("Until", e.getValue());
            coolTag.add(cd);
        }
        tag.put("Cooldowns", coolTag);

        CompoundTag pend = new CompoundTag();
        for (Map.Entry<UUID, LinkedHashMap<String, Integer>> e : pendingDelivery.entrySet()) {
            // UUID.toString keys, which load turns back with UUID.fromString.
            pend.put(e.getKey().toString(), writeItems(e.getValue()));
        }
        tag.put("Pending", pend);
        return tag;
    }

    /**
     * Counterpart of readWar; the key names here and there must match.
     */
    private static Tag writeWar(War w) {
        CompoundTag cc = new CompoundTag();
        cc.putUUID("Id", w.id);
        cc.putUUID("A", w.sideA);
        cc.putUUID("B", w.sideB);
        cc.putString("NameA", w.nameA);
        cc.putString("NameB", w.nameB);
        cc.putString("KindA", w.kindA.key);
        cc.putString("KindB", w.kindB.key);
        cc.putInt("State", w.state);
        cc.putLong("DeclaredAt", w.declaredAt);
        cc.putLong("PendingExpireAt", w.pendingExpireAt);
        cc.putLong("CountdownLeft", w.countdownLeftMs);
        // writeSnap accepts null, so wars without snapshots are saved too.
        cc.put("SnapA", writeSnap(w.snapA));
        cc.put("SnapB", writeSnap(w.snapB));
        cc.putDouble("DmgA", w.dmgA);
        cc.putDouble("DmgB", w.dmgB);
        cc.putLong("LastRecount", w.lastRecountAt);
        cc.putString("Result", w.result);
        cc.putLong("EndedAt", w.endedAt);
        cc.put("Debt", writeItems(w.debt));
        return cc;
    }

    private static Tag writeSnap(Snap s) {
        CompoundTag st = new CompoundTag();
        // A null snapshot is written as an empty compound, which readSnap reads as zero counts and
        // no items.
        if (s == null) return st;
        st.putInt("Mech", s.mech);
        st.putInt("Blocks", s.blocks);
        st.put("Items", writeItems(s.items));
        return st;
    }

    // === Базы / Индексы ===
    public void addBaseIndex(Base b) {
        basesByGroup.put(b.groupId, b);
        basesByCollector.put(b.collectorPos, b);
        for (Long ch : b.chunks) basesByChunk.put(ch, b);
        setDirty();
    }

    /**
     * Перестроить индекс чанков под текущий набор {@code base.chunks}. Удаляет старые
     * записи byChunk для этой базы и вставляет эквивалентные для нового набора. Вызывать
     * после любого изменения {@code base.chunks}.
     */
    public void reindexBaseChunks(Base base) {
        // Scans the whole chunk map and drops entries by identity (==), then adds one entry per
        // current chunk; chunks taken from another base's entries move to this base.
        Iterator<Map.Entry<Long, Base>> it = basesByChunk.entrySet().iterator();
        while (it.hasNext()) if (it.next().getValue() == base) it.remove();
        for (Long ch : base.chunks) basesByChunk.put(ch, base);
        setDirty();
    }

    /**
     * Two-argument remove deletes the group and collector entries only if they still point to this
     * exact base; chunk entries are removed by identity with a full scan.
     */
    public void removeBase(Base base) {
        basesByGroup.remove(base.groupId, base);
        basesByCollector.remove(base.collectorPos, base);
        Iterator<Map.Entry<Long, Base>> it = basesByChunk.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == base) it.remove();
        }
        setDirty();
    }

    /**
     * Clears and rebuilds the three caches from the lists. A player listed in two parties or clans
     * maps to the later one, and two clans with names equal when lower-cased leave the later id in
     * clanIdsByName.
     */
    public void reindex() {
        partyByPlayer.clear();
        for (Party p : parties) {
            partyByPlayer.put(p.a, p);
            partyByPlayer.put(p.b, p);
        }
        clanByPlayer.clear();
        clanIdsByName.clear();
        for (Clan c : clans) {
            clanIdsByName.put(c.name.toLowerCase(Locale.ROOT), c.id);
            for (UUID m : c.members) clanByPlayer.put(m, c);
        }
    }

    /**
     * Null when the player is in no party; partyAdded and partyRemoved keep this current.
     */
    public Party partyOf(UUID u) {
        return partyByPlayer.get(u);
    }

    public Clan clanOf(UUID u) {
        return clanByPlayer.get(u);
    }

    /**
     * Linear scan of the clan list; null when no clan has that id.
     */
    public Clan clanById(UUID id) {
        for (Clan c : clans) if (c.id.equals(id)) return c;
        return null;
    }

    /**
     * Case-insensitive via clanIdsByName; name must not be null, since toLowerCase is called on
     * it.
     */
    public Clan clanByName(String name) {
        UUID id = clanIdsByName.get(name.toLowerCase(Locale.ROOT));
        return id == null ? null : clanById(id);
    }

    // Инкрементальное обновление индексов byPlayer/byName вместо полного reindex().
    public void partyAdded(Party p) {
        // Adds to the list and points both players at the party, without a full reindex.
        parties.add(p);
        partyByPlayer.put(p.a, p);
        partyByPlayer.put(p.b, p);
        setDirty();
    }
    /**
     * Removes both players' cache entries unconditionally, even if one now points to another
     * party.
     */
    public void partyRemoved(Party p) {
        parties.remove(p);
        partyByPlayer.remove(p.a);
        partyByPlayer.remove(p.b);
        setDirty();
    }
    /**
     * Indexes the name and every current member; members added later should go through
     * clanMemberAdded.
     */
    public void clanAdded(Clan c) {
        clans.add(c);
        clanIdsByName.put(c.name.toLowerCase(Locale.ROOT), c.id);
        for (UUID m : c.members) clanByPlayer.put(m, c);
        setDirty();
    }
    public void clanMemberAdded(Clan c, UUID m) {
        c.members.add(m);
        clanByPlayer.put(m, c);
        setDirty();
    }
    /**
     * Two-argument remove drops the cache entry only if the player still maps to this clan.
     */
    public void clanMemberRemoved(Clan c, UUID m) {
        c.members.remove(m);
        clanByPlayer.remove(m, c);
        setDirty();
    }
    /**
     * Removes the list entry, the name key as the name is now, and the members' cache entries that
     * still point to this clan.
     */
    public void clanRemoved(Clan c) {
        clans.remove(c);
        clanIdsByName.remove(c.name.toLowerCase(Locale.ROOT));
        for (UUID m : c.members) clanByPlayer.remove(m, c);
        setDirty();
    }

    // === Группы ===
    public Group groupOf(UUID u) {
        // Clan takes precedence over party: a player in both gets the clan group. A player in
        // neither gets a solo group whose id is the player's own id, which is how solo bases are
        // keyed in basesByGroup.
        Clan c = clanOf(u);
        if (c != null) return new Group(Kind.CLAN, c.id, new ArrayList<>(c.members), "клан " + c.name);
        Party p = partyOf(u);
        if (p != null) return new Group(Kind.PARTY, p.id, List.of(p.a, p.b), "пати");
        return new Group(Kind.SOLO, u, List.of(u), "соло");
    }

    public Base baseOfGroup(UUID groupId) {
        return basesByGroup.get(groupId);
    }

    /**
     * Члены группы по её id (клан/пати). Если id не найден среди кланов и пати — считается
     * соло и возвращается {@code {gid}}. Для {@code null} — пусто.
     */
    public java.util.Set<UUID> groupMembersById(UUID gid) {
        // Clans are searched before parties, both linearly; an id found in neither is taken as a
        // solo player's id. Clan and party results are new mutable sets; the solo and null cases
        // are immutable.
        if (gid == null) return java.util.Set.of();
        for (Clan c : clans) if (c.id.equals(gid)) return new java.util.HashSet<>(c.members);
        for (Party p : parties) if (p.id.equals(gid)) {
            java.util.HashSet<UUID> s = new java.util.HashSet<>();
            s.add(p.a); s.add(p.b);
            return s;
        }
        return java.util.Set.of(gid);
    }

    /**
     * posLong is a BlockPos.asLong value, the same encoding kept in Base.collectorPos.
     */
    public Base baseOfCollector(long posLong) {
        return basesByCollector.get(posLong);
    }

    /** База, которой принадлежит чанк. */
    public Base baseAt(long chunkKey) {
        return basesByChunk.get(chunkKey);
    }

    /**
     * Arithmetic shift floors negatives: block x = -1 falls in chunk -1, not 0.
     */
    public Base baseAt(BlockPos pos) {
        return baseAt(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
    }

    /**
     * cx fills the high 32 bits and cz the low 32, masked so its sign does not spill into cx: cx =
     * 1, cz = -1 gives 0x00000001FFFFFFFF. chunkX recovers 1 by arithmetic shift and chunkZ
     * recovers -1 from the low int.
     */
    public static long chunkKey(int cx, int cz) {
        return (((long) cx) << 32) | (cz & 0xffffffffL);
    }

    public static int chunkX(long key) {
        return (int) (key >> 32);
    }

    public static int chunkZ(long key) {
        return (int) key;
    }

    /** Base по позиции блока — проверяет чанк + диапазон Y. */
    public Base baseAtPos(BlockPos pos) {
        // Chunk ownership is not enough; the block's Y must be within the base's band, bounds
        // included. collectorY 64, up 10, down 5 accepts 59..74.
        Base b = baseAt(pos);
        if (b == null) return null;
        int y = pos.getY();
        int up = b.up(Beta.config()), down = b.down(Beta.config());
        if (y > b.collectorY + up || y < b.collectorY - down) return null;
        return b;
    }

    // === Войны ===
    public War warOfGroup(UUID groupId) {
        // Returns the first war in list order that is not WAR_OVER and has the group on either
        // side; null if none.
        for (War w : wars) {
            if (w.state == WAR_OVER) continue;
            if (w.sideA.equals(groupId) || w.sideB.equals(groupId)) return w;
        }
        return null;
    }

    /**
     * Searches only the wars list, including finished wars still there, not history.
     */
    public War warById(UUID id) {
        for (War w : wars) if (w.id.equals(id)) return w;
        return null;
    }

    /**
     * Orders the two ids by string comparison first, so pairKey(a, b) and pairKey(b, a) give the
     * same key for warCooldowns.
     */
    public String pairKey(UUID a, UUID b) {
        String ka = a.toString();
        String kb = b.toString();
        return ka.compareTo(kb) < 0 ? ka + "|" + kb : kb + "|" + ka;
    }

    /**
     * Предметы долга ({@link War#debt}) первой завершённой войны из {@link #history} с непустым
     * долгом, где {@code userId} — проигравшая сторона. Пусто — долга нет. Ключи отсортированы.
     */
    public java.util.Set<String> debtItems(UUID userId) {
        // Returns the first war in history order whose debt is non-empty and whose loser() is
        // userId; the keys come from a TreeMap, so they are sorted.
        for (War w : history) {
            if (w.debt.isEmpty()) continue;
            if (w.loser().equals(userId)) return w.debt.keySet();
        }
        return java.util.Set.of();
    }

    /**
     * Same condition as debtItems, returned as a boolean; true exactly when debtItems(userId)
     * would be non-empty.
     */
    public boolean hasDebt(java.util.UUID userId) {
        for (War w : history) if (!w.debt.isEmpty()
                && w.loser().equals(userId)) return true;
        return false;
    }
}
