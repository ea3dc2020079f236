/*
 * Defines the custom network payloads the beta uses: four that open client screens or push
 * territory data, plus chunk-claim requests and menu actions sent back. Each payload record pairs
 * a TYPE, whose id comes from id(), with a STREAM_CODEC built from its own write method and its
 * buffer constructor. That constructor must read the fields in exactly the order write puts them.
 * Lists go through writeList and readList as a VarInt count followed by the elements.
 * TerritoryEntry and LogLine have no TYPE of their own and travel only inside Territory and
 * OpenSettings.
 */
package com.dalrobex.fapindustry.beta;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Пейлоады беты: карта территорий, RGB-круг, меню настроек базы (сервер → клиент),
 * заявки на чанки и действия меню (клиент → сервер). Все пишутся и читаются вручную:
 * порядок чтения обязан совпадать с порядком записи.
 */
public final class BetaPayloads {
    /**
     * Only a holder for nested types and static helpers, so it is never instantiated.
     */
    private BetaPayloads() {}

    /**
     * All beta payload ids share the "burmalda_beta" namespace, apart from the roulette's
     * "burmalda" one.
     */
    private static ResourceLocation id(String path) {
        // For example, id("open_map") yields burmalda_beta:open_map, which is the TYPE id of
        // OpenMap.
        return ResourceLocation.fromNamespaceAndPath("burmalda_beta", path);
    }

    /**
     * Writes the size as a VarInt and then each element through the given writer. An empty list
     * costs a single zero byte. readList is the exact mirror and relies on the same element
     * encoding.
     */
    private static <T> void writeList(RegistryFriendlyByteBuf buf, List<T> list, BiConsumer<RegistryFriendlyByteBuf, T> writer) {
        buf.writeVarInt(list.size());
        for (T value : list) writer.accept(buf, value);
    }

    /**
     * Reads the VarInt count, then calls reader that many times. It consumes exactly what
     * writeList produced only if reader matches the writer used for that list.
     */
    private static <T> List<T> readList(RegistryFriendlyByteBuf buf, Function<RegistryFriendlyByteBuf, T> reader) {
        int count = buf.readVarInt();
        // Every element takes at least one byte, so the capacity is capped by what is left; a
        // corrupt count then fails on reading instead of allocating a huge list.
        List<T> out = new ArrayList<>(Math.max(0, Math.min(count, buf.readableBytes())));
        // A count of zero or less yields an empty list because the loop never runs. With count
        // 1000 and 12 readable bytes, the initial capacity is 12, yet all 1000 reads are still
        // attempted.
        for (int i = 0; i < count; i++) out.add(reader.apply(buf));
        return out;
    }

    /** Открыть экран «Границы баз» вокруг чанка. */
    public record OpenMap(int centerChunkX, int centerChunkZ, int radius) implements CustomPacketPayload {
        /**
         * The same TYPE instance is returned by type() and identifies this payload when it is
         * registered and dispatched.
         */
        public static final Type<OpenMap> TYPE = new Type<>(id("open_map"));
        /**
         * codec() takes the encoder first and the decoder second, so write serialises and the
         * buffer constructor deserialises.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenMap> STREAM_CODEC =
            CustomPacketPayload.codec(OpenMap::write, OpenMap::new);

        OpenMap(RegistryFriendlyByteBuf buf) {
            // The chunk coordinates are fixed four-byte ints, so negative values cost no extra.
            // The radius is a VarInt, which is compact for small non-negative numbers.
            this(buf.readInt(), buf.readInt(), buf.readVarInt());
        }

        /**
         * The field order here must stay identical to the reads in the buffer constructor above.
         */
        void write(RegistryFriendlyByteBuf buf) {
            buf.writeInt(centerChunkX);
            buf.writeInt(centerChunkZ);
            buf.writeVarInt(radius);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Открыть RGB-круг с текущим цветом базы. */
    public record OpenColorPicker(int currentColor) implements CustomPacketPayload {
        public static final Type<OpenColorPicker> TYPE = new Type<>(id("open_color_picker"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenColorPicker> STREAM_CODEC =
            CustomPacketPayload.codec(OpenColorPicker::write, OpenColorPicker::new);

        OpenColorPicker(RegistryFriendlyByteBuf buf) {
            // Reads the colour as a plain int, matching writeInt in write.
            this(buf.readInt());
        }

        void write(RegistryFriendlyByteBuf buf) {
            // Colours may carry an alpha byte and so be negative; a plain int keeps them 4 bytes.
            buf.writeInt(currentColor);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Меню настроек базы: сводка, стадия, участники, чёрный список и журнал. */
    public record OpenSettings(int centerChunkX, int centerChunkZ, int radius,
                               String baseName, int kind, int stage, int maxStage,
                               int chunksUsed, int chunksTotal, int budget,
                               int defensiveUsed, int defensiveTotal,
                               int territorialUsed, int territorialTotal,
                               int upBlocks, int downBlocks, int msgColor, int mapColor,
                               boolean canEdit, boolean warActive, String status, String sourceTag,
                               String stageItem, int stageHave, int stageNeed,
                               List<String> members, List<Boolean> memberOnline,
                               List<String> blacklistNames, List<LogLine> logs) implements CustomPacketPayload {
        public static final Type<OpenSettings> TYPE = new Type<>(id("open_settings"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenSettings> STREAM_CODEC =
            CustomPacketPayload.codec(OpenSettings::write, OpenSettings::new);

        /**
         * Java evaluates the arguments left to right, so the reads below follow write exactly.
         */
        OpenSettings(RegistryFriendlyByteBuf buf) {
            // Each argument lines up with one write call in write(): three ints or VarInts for the
            // position, the name, a run of VarInt counters, two raw int colours, two flags, three
            // strings, two stage counters and four lists.
            this(buf.readInt(), buf.readInt(), buf.readVarInt(),
                buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readInt(), buf.readInt(),
                buf.readBoolean(), buf.readBoolean(), buf.readUtf(), buf.readUtf(),
                buf.readUtf(), buf.readVarInt(), buf.readVarInt(),
                readList(buf, b -> b.readUtf()), readList(buf, b -> b.readBoolean()),
                readList(buf, b -> b.readUtf()), readList(buf, LogLine::read));
        }

        /**
         * Adding a field requires a write here, a matching read at the same position in the buffer
         * constructor, and a new record component at the same place.
         */
        void write(RegistryFriendlyByteBuf buf) {
            buf.writeInt(centerChunkX);
            buf.writeInt(centerChunkZ);
            buf.writeVarInt(radius);
            buf.writeUtf(baseName);
            buf.writeVarInt(kind);
            buf.writeVarInt(stage);
            buf.writeVarInt(maxStage);
            buf.writeVarInt(chunksUsed);
            buf.writeVarInt(chunksTotal);
            buf.writeVarInt(budget);
            buf.writeVarInt(defensiveUsed);
            buf.writeVarInt(defensiveTotal);
            buf.writeVarInt(territorialUsed);
            buf.writeVarInt(territorialTotal);
            buf.writeVarInt(upBlocks);
            buf.writeVarInt(downBlocks);
            // Both colours use writeInt rather than writeVarInt, for the same reason as in
            // OpenColorPicker: a value with a high alpha byte is negative.
            buf.writeInt(msgColor);
            buf.writeInt(mapColor);
            buf.writeBoolean(canEdit);
            buf.writeBoolean(warActive);
            buf.writeUtf(status);
            buf.writeUtf(sourceTag);
            buf.writeUtf(stageItem);
            buf.writeVarInt(stageHave);
            buf.writeVarInt(stageNeed);
            // Each of the four lists carries its own count, and they are written in this order:
            // members, memberOnline, blacklistNames, logs.
            writeList(buf, members, (b, s) -> b.writeUtf(s));
            writeList(buf, memberOnline, (b, online) -> b.writeBoolean(online));
            writeList(buf, blacklistNames, (b, s) -> b.writeUtf(s));
            writeList(buf, logs, (b, line) -> line.write(b));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Раскраска чанков для одного игрока и сводка его базы. */
    public record Territory(List<TerritoryEntry> entries, int myBudget, int myTotal, int myStage,
                            boolean myWarActive, boolean hasBase, int myKind) implements CustomPacketPayload {
        public static final Type<Territory> TYPE = new Type<>(id("territory"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Territory> STREAM_CODEC =
            CustomPacketPayload.codec(Territory::write, Territory::new);

        Territory(RegistryFriendlyByteBuf buf) {
            // The entry list is read first because write puts it before the summary fields. Each
            // element is decoded by TerritoryEntry.read.
            this(readList(buf, TerritoryEntry::read), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readBoolean(), buf.readBoolean(), buf.readVarInt());
        }

        void write(RegistryFriendlyByteBuf buf) {
            // Each entry is serialised by TerritoryEntry.write, the counterpart of the reader used
            // in the constructor.
            writeList(buf, entries, (b, entry) -> entry.write(b));
            buf.writeVarInt(myBudget);
            buf.writeVarInt(myTotal);
            buf.writeVarInt(myStage);
            buf.writeBoolean(myWarActive);
            buf.writeBoolean(hasBase);
            buf.writeVarInt(myKind);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Один чанк базы: цвет, владелец, флаги «своё/враг/ЧС/защитный». */
    public record TerritoryEntry(long chunk, int rgb, String name, int kind, int collectorX, int collectorZ,
                                 boolean mine, boolean enemy, int textColor, boolean bl, boolean defensive) {
        /**
         * Not a payload itself: it is encoded only as an element of Territory's list, so it has no
         * TYPE or codec.
         */
        static TerritoryEntry read(RegistryFriendlyByteBuf buf) {
            return new TerritoryEntry(buf.readLong(), buf.readInt(), buf.readUtf(), buf.readVarInt(),
                buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readBoolean(), buf.readInt(),
                buf.readBoolean(), buf.readBoolean());
        }

        void write(RegistryFriendlyByteBuf buf) {
            // The chunk key is written as a full eight-byte long.
            buf.writeLong(chunk);
            buf.writeInt(rgb);
            buf.writeUtf(name);
            buf.writeVarInt(kind);
            // writeInt keeps the collector coordinates at four bytes even when they are negative.
            buf.writeInt(collectorX);
            buf.writeInt(collectorZ);
            buf.writeBoolean(mine);
            buf.writeBoolean(enemy);
            buf.writeInt(textColor);
            buf.writeBoolean(bl);
            buf.writeBoolean(defensive);
        }
    }

    /** Строка журнала базы. */
    public record LogLine(long time, String player, int action, String target, int x, int y, int z,
                          boolean blocked, boolean blacklisted) {
        /**
         * Only decoded as an element of OpenSettings.logs, through readList.
         */
        static LogLine read(RegistryFriendlyByteBuf buf) {
            return new LogLine(buf.readLong(), buf.readUtf(), buf.readVarInt(), buf.readUtf(),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readBoolean());
        }

        void write(RegistryFriendlyByteBuf buf) {
            // The time is written as a full eight-byte long.
            buf.writeLong(time);
            buf.writeUtf(player);
            buf.writeVarInt(action);
            buf.writeUtf(target);
            buf.writeInt(x);
            buf.writeInt(y);
            buf.writeInt(z);
            buf.writeBoolean(blocked);
            buf.writeBoolean(blacklisted);
        }
    }

    /** Заявка: захватить защитные и территориальные чанки, отпустить остальные. */
    public record ClaimChunks(List<Long> claimDefensive, List<Long> claimTerritorial,
                              List<Long> unclaim) implements CustomPacketPayload {
        public static final Type<ClaimChunks> TYPE = new Type<>(id("claim_chunks"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ClaimChunks> STREAM_CODEC =
            CustomPacketPayload.codec(ClaimChunks::write, ClaimChunks::new);

        ClaimChunks(RegistryFriendlyByteBuf buf) {
            // All three lists hold longs, so reading them in a different order than write would
            // silently move keys between claim and unclaim.
            this(readList(buf, b -> b.readLong()), readList(buf, b -> b.readLong()), readList(buf, b -> b.readLong()));
        }

        void write(RegistryFriendlyByteBuf buf) {
            // Each key is a fixed eight-byte long. Three keys in one list take one count byte plus
            // 24 bytes.
            writeList(buf, claimDefensive, (b, key) -> b.writeLong(key));
            writeList(buf, claimTerritorial, (b, key) -> b.writeLong(key));
            writeList(buf, unclaim, (b, key) -> b.writeLong(key));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Действие меню с аргументом; исполняет {@link BetaCommands#uiAction}. */
    public record UiAction(String action, String arg) implements CustomPacketPayload {
        public static final Type<UiAction> TYPE = new Type<>(id("ui_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, UiAction> STREAM_CODEC =
            CustomPacketPayload.codec(UiAction::write, UiAction::new);

        UiAction(RegistryFriendlyByteBuf buf) {
            // Two strings in the order action, arg, the same order write uses.
            this(buf.readUtf(), buf.readUtf());
        }

        void write(RegistryFriendlyByteBuf buf) {
            buf.writeUtf(action);
            buf.writeUtf(arg);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
