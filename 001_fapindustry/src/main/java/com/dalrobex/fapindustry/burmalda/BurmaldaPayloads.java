/*
 * Declares the packets for the spin machine, each a record that implements CustomPacketPayload
 * with a type id under the "burmalda" namespace and a stream codec built from its own write method
 * and reading constructor. Every codec writes and reads the same fields in the same order, which
 * is what keeps the two sides of the connection in sync. The item table can be split across
 * several Catalog packets that carry their part index and totals, and its rows name items by
 * integer id with a value. Query and Spin name a slot with the item id the sender expects there;
 * Value and Result send back prices and spin outcomes.
 */
package com.dalrobex.fapindustry.burmalda;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Payloads of the Burmaldrop machine. The item table ({@link Catalog}) can be
 * sent in several consecutive parts.
 */
public final class BurmaldaPayloads {
    private BurmaldaPayloads() {}

    /**
     * Every payload type id goes through here, so all of them share the "burmalda" namespace and
     * differ only by path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("burmalda", path);
    }

    /**
     * One part of the item table; totalParts says how many parts make up the
     * whole table of totalEntries rows.
     */
    public record Catalog(int totalParts, int partIndex, int totalEntries,
                          List<CatalogEntry> entries) implements CustomPacketPayload {
        /**
         * The type id registered for catalog parts; receivers tell payloads apart by this id, not
         * by their fields.
         */
        public static final Type<Catalog> TYPE = new Type<>(id("catalog"));
        /**
         * CustomPacketPayload.codec pairs the instance write method with the buffer-reading
         * constructor, so the two must stay mirror images.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Catalog> STREAM_CODEC =
            CustomPacketPayload.codec(Catalog::write, Catalog::new);

        Catalog(RegistryFriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so the three header varints are
            // read in the same order write emits them, and the entries come last.
            this(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), readEntries(buf));
        }

        void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(totalParts);
            buf.writeVarInt(partIndex);
            buf.writeVarInt(totalEntries);
            // The row count goes before the rows so readEntries knows how many to read.
            buf.writeVarInt(entries.size());
            for (CatalogEntry entry : entries) {
                entry.write(buf);
            }
        }

        private static List<CatalogEntry> readEntries(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            // Preallocation is capped at the bytes left in the buffer, so a large declared count
            // cannot reserve more slots than the data could fill; the loop still reads count rows.
            java.util.ArrayList<CatalogEntry> out = new java.util.ArrayList<>(Math.max(0, Math.min(count, buf.readableBytes())));
            for (int i = 0; i < count; i++) {
                out.add(CatalogEntry.read(buf));
            }
            return out;
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** One catalog row. */
    public record CatalogEntry(int itemId, long value) {
        public static CatalogEntry read(RegistryFriendlyByteBuf buf) {
            // A row is a varint item id followed by a varlong value, in the same order write uses.
            return new CatalogEntry(buf.readVarInt(), buf.readVarLong());
        }

        public void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(itemId);
            buf.writeVarLong(value);
        }
    }

    /** Opens the machine UI with the chance settings and the player's spin stats. */
    public record Open(double baseChance, double exponent, double minChance, long cooldownMs,
                       int spins, int wins, long bestWin, boolean stageGate) implements CustomPacketPayload {
        public static final Type<Open> TYPE = new Type<>(id("open"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> STREAM_CODEC =
            CustomPacketPayload.codec(Open::write, Open::new);

        Open(RegistryFriendlyByteBuf buf) {
            // The reads match write field for field: three doubles, the cooldown as a varlong,
            // spins and wins as varints, the best win as a varlong, then the stage flag.
            this(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readVarLong(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarLong(), buf.readBoolean());
        }

        void write(RegistryFriendlyByteBuf buf) {
            buf.writeDouble(baseChance);
            buf.writeDouble(exponent);
            buf.writeDouble(minChance);
            buf.writeVarLong(cooldownMs);
            buf.writeVarInt(spins);
            buf.writeVarInt(wins);
            buf.writeVarLong(bestWin);
            buf.writeBoolean(stageGate);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Asks for the value of the item in a slot. */
    public record Query(int slot, int expectedItemId) implements CustomPacketPayload {
        public static final Type<Query> TYPE = new Type<>(id("query"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Query> STREAM_CODEC =
            CustomPacketPayload.codec(Query::write, Query::new);

        Query(RegistryFriendlyByteBuf buf) {
            // The slot is read first, then the item id the sender expected in it.
            this(buf.readVarInt(), buf.readVarInt());
        }

        void write(RegistryFriendlyByteBuf buf) {
            // Slot and expected item id are varints, so small non-negative numbers take few bytes
            // on the wire.
            buf.writeVarInt(slot);
            buf.writeVarInt(expectedItemId);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Outcome of a spin: chance, input/output values, output stack and texts. */
    public record Result(boolean success, double chance, long inValue, long outValue,
                         ItemStack output, String targetLabel, String message) implements CustomPacketPayload {
        public static final Type<Result> TYPE = new Type<>(id("result"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Result> STREAM_CODEC =
            CustomPacketPayload.codec(Result::write, Result::new);

        Result(RegistryFriendlyByteBuf buf) {
            // The output stack uses the optional codec, so an empty stack can be sent, for example
            // on a failed spin; the label and message are read with limits of 128 and 256
            // characters.
            this(buf.readBoolean(), buf.readDouble(), buf.readVarLong(), buf.readVarLong(),
                ItemStack.OPTIONAL_STREAM_CODEC.decode(buf), buf.readUtf(128), buf.readUtf(256));
        }

        void write(RegistryFriendlyByteBuf buf) {
            buf.writeBoolean(success);
            buf.writeDouble(chance);
            buf.writeVarLong(inValue);
            buf.writeVarLong(outValue);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, output);
            // writeUtf is given the same limits as the reading side, 128 for the label and 256 for
            // the message.
            buf.writeUtf(targetLabel, 128);
            buf.writeUtf(message, 256);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Spin request for the item in a slot toward a target item. */
    public record Spin(int slot, int expectedItemId, int targetItemId) implements CustomPacketPayload {
        public static final Type<Spin> TYPE = new Type<>(id("spin"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Spin> STREAM_CODEC =
            CustomPacketPayload.codec(Spin::write, Spin::new);

        Spin(RegistryFriendlyByteBuf buf) {
            // The three varints are read as slot, expected item id and target item id, matching
            // write.
            this(buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
        }

        void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(slot);
            buf.writeVarInt(expectedItemId);
            buf.writeVarInt(targetItemId);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Value of the item in a slot, with the player's spin stats. */
    public record Value(int slot, boolean priced, long value,
                        int spins, int wins, long bestWin) implements CustomPacketPayload {
        public static final Type<Value> TYPE = new Type<>(id("value"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Value> STREAM_CODEC =
            CustomPacketPayload.codec(Value::write, Value::new);

        Value(RegistryFriendlyByteBuf buf) {
            // Slot, priced flag and value come first, then the same spin, win and best-win stats
            // that Open carries.
            this(buf.readVarInt(), buf.readBoolean(), buf.readVarLong(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarLong());
        }

        void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(slot);
            // The value is sent alongside the priced flag; the receiver reads both to tell whether
            // it holds a real price.
            buf.writeBoolean(priced);
            buf.writeVarLong(value);
            buf.writeVarInt(spins);
            buf.writeVarInt(wins);
            buf.writeVarLong(bestWin);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Has no fields; receiving a packet of this type is the whole message.
     */
    public record Claim() implements CustomPacketPayload {
        public static final Type<Claim> TYPE = new Type<>(id("claim"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Claim> STREAM_CODEC =
            CustomPacketPayload.codec(Claim::write, Claim::new);

        Claim(RegistryFriendlyByteBuf buf) {
            // Nothing is read, because write puts no bytes on the wire.
            this();
        }

        void write(RegistryFriendlyByteBuf buf) {
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Another fieldless payload, kept distinct from Claim only by its type id.
     */
    public record Cancel() implements CustomPacketPayload {
        public static final Type<Cancel> TYPE = new Type<>(id("cancel"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Cancel> STREAM_CODEC =
            CustomPacketPayload.codec(Cancel::write, Cancel::new);

        Cancel(RegistryFriendlyByteBuf buf) {
            this();
        }

        void write(RegistryFriendlyByteBuf buf) {
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Opaque menu data. */
    public record Menu(byte[] data) implements CustomPacketPayload {
        /**
         * The byte array is sent as-is, and these methods never look inside it.
         */
        public static final Type<Menu> TYPE = new Type<>(id("menu"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Menu> STREAM_CODEC =
            CustomPacketPayload.codec(Menu::write, Menu::new);

        Menu(RegistryFriendlyByteBuf buf) {
            // readByteArray reads the length prefix that writeByteArray puts in front of the
            // bytes.
            this(buf.readByteArray());
        }

        void write(RegistryFriendlyByteBuf buf) {
            buf.writeByteArray(data);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Menu settings data plus a list of gallery names. */
    public record MenuSettings(byte[] data, List<String> gallery) implements CustomPacketPayload {
        public static final Type<MenuSettings> TYPE = new Type<>(id("menu_settings"));
        public static final StreamCodec<RegistryFriendlyByteBuf, MenuSettings> STREAM_CODEC =
            CustomPacketPayload.codec(MenuSettings::write, MenuSettings::new);

        MenuSettings(RegistryFriendlyByteBuf buf) {
            this(buf.readByteArray(), readGallery(buf));
        }

        private static List<String> readGallery(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            // Like readEntries, initial capacity is capped by the remaining readable bytes while
            // the loop still reads every declared name, each limited to 128 characters.
            java.util.ArrayList<String> out = new java.util.ArrayList<>(Math.max(0, Math.min(count, buf.readableBytes())));
            for (int i = 0; i < count; i++) out.add(buf.readUtf(128));
            return out;
        }

        void write(RegistryFriendlyByteBuf buf) {
            // The byte block comes first, then the name count and the names, the order readGallery
            // expects after readByteArray.
            buf.writeByteArray(data);
            buf.writeVarInt(gallery.size());
            for (String name : gallery) buf.writeUtf(name, 128);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** A named menu action with its data. */
    public record MenuAction(String action, byte[] data) implements CustomPacketPayload {
        public static final Type<MenuAction> TYPE = new Type<>(id("menu_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, MenuAction> STREAM_CODEC =
            CustomPacketPayload.codec(MenuAction::write, MenuAction::new);

        MenuAction(RegistryFriendlyByteBuf buf) {
            // The action name is limited to 32 characters on both sides and is read before its
            // byte data.
            this(buf.readUtf(32), buf.readByteArray());
        }

        void write(RegistryFriendlyByteBuf buf) {
            // The same 32-character limit as the reading constructor; both sides must agree on it.
            buf.writeUtf(action, 32);
            buf.writeByteArray(data);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
