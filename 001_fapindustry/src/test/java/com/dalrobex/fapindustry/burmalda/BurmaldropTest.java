/*
 * Exercises the /burmaldrop roulette end to end. Spins are sent as payloads or clicked on the
 * rendered screen, and results are read back from the packets sent to the operator, the inventory
 * and chat. Each test writes burmalda_config.json, and sometimes burmalda_prices.json, then
 * applies them with "/burmaldrop reload". restore deletes both files and reloads the price store
 * and spin service, so no test inherits another's prices or chances. The checks also cover the
 * claim flow for a won item, cooldowns and refusals, operator price commands and export, and stats
 * kept in saved data.
 */
package com.dalrobex.fapindustry.burmalda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.Mods;
import com.dalrobex.fapindustry.beta.BetaPayloads;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The /burmaldrop roulette, its operator commands and its stats. */
class BurmaldropTest {
    /** Chance 1 (base and floor): every spin wins; no cooldown. */
    static final String WIN = "{\"base_chance\":1.0,\"min_chance\":1.0,\"spin_cooldown_ms\":0}";

    /**
     * A new host for every test; op is the player it starts with, who holds operator rights.
     */
    private Host h;
    private ServerPlayer op;

    @BeforeEach
    void start() throws Exception {
        h = Mods.fresh();
        op = h.player();
        // Also runs before each test, so a file left by a crashed earlier run cannot leak in.
        restore();
    }

    @AfterEach
    void restore() throws Exception {
        // Both files are deleted, and the store and service are reloaded from the now-missing
        // files, which puts them back on their defaults.
        Files.deleteIfExists(config("burmalda_config.json"));
        Files.deleteIfExists(config("burmalda_prices.json"));
        BurmaldaPriceStore.get().reload();
        BurmaldaSpinService.INSTANCE.reloadConfig(h.server());
    }

    static Path config(String name) {
        return FMLPaths.CONFIGDIR.get().resolve(name);
    }

    /** Writes burmalda_config.json and applies it as an operator does. */
    private void configure(String json) throws Exception {
        // Goes through the operator command rather than calling the service directly, so every
        // test also checks that the reload message appears.
        Files.writeString(config("burmalda_config.json"), json);
        assertTrue(h.run("/burmaldrop reload").contains("Конфиг и матрица перезагружены"));
    }

    private <T> T last(Class<T> type) {
        List<T> all = PacketDistributor.sentTo(op).stream().filter(type::isInstance).map(type::cast).toList();
        // Returns null when no payload of the type has been sent yet, so callers can test for
        // absence.
        return all.isEmpty() ? null : all.getLast();
    }

    private static int id(Item item) {
        return BuiltInRegistries.ITEM.getId(item);
    }

    private BurmaldaPayloads.Result spin(int slot, Item expected, Item target) {
        // Sends the slot together with the registry ids of the item expected there and of the
        // target. The result returned is the latest Result sent to the operator.
        PacketDistributor.sendToServer(new BurmaldaPayloads.Spin(slot, id(expected), id(target)));
        return last(BurmaldaPayloads.Result.class);
    }

    private int count(Item item) {
        int n = 0;
        // Counts across every container slot, armour and offhand included, summing the stacks of
        // the item.
        for (int i = 0; i < op.getInventory().getContainerSize(); i++) {
            ItemStack s = op.getInventory().getItem(i);
            if (s.getItem() == item) n += s.getCount();
        }
        return n;
    }

    /** Renders the screen as frames go by until it draws the text (the spin is animated in real time). */
    private void waitFor(String text) throws InterruptedException {
        // Polls for up to 100 frames 100 ms apart, about 10 s, re-rendering each time because the
        // animation runs on wall-clock time. The final assert names the missing text.
        for (int i = 0; i < 100 && h.screenText().stream().noneMatch(s -> s.contains(text)); i++) Thread.sleep(100);
        assertTrue(h.screenText().stream().anyMatch(s -> s.contains(text)), text);
    }

    @Test
    void rouletteOpensPricesSpinsClaimsAndCancels() throws Exception {
        configure(WIN);
        h.run("give minecraft:dirt 3");
        int before = PacketDistributor.sentTo(op).size();
        assertTrue(h.run("/burmaldrop").contains("[screen BurmaldaScreen]"));
        List<CustomPacketPayload> got = PacketDistributor.sentTo(op);
        // Open must come first and Catalog second; exactly two payloads means the catalog fits in
        // one part.
        assertTrue(got.get(before) instanceof BurmaldaPayloads.Open, "Open goes first");
        assertEquals(before + 2, got.size());
        BurmaldaPayloads.Catalog part = last(BurmaldaPayloads.Catalog.class);
        // A single part holds every entry, so its entry count equals the declared total.
        assertEquals(part.totalEntries(), part.entries().size());
        assertTrue(part.entries().contains(new BurmaldaPayloads.CatalogEntry(id(Items.STONE), 1)));

        // Screen at 480x270: inventory card (60,140), catalog search (390,114), catalog card (360,140), spin (240,208).
        h.run("tick");
        h.run("mouse 60 140");
        // Clicking the inventory card queries slot 0, which holds dirt, and the reply reports it
        // as priced.
        assertEquals(new BurmaldaPayloads.Value(0, true, 1, 0, 0, 0), last(BurmaldaPayloads.Value.class));
        h.run("mouse 390 114");
        h.run("type minecraft:stone");
        h.run("mouse 360 140");
        h.run("mouse 240 208");
        BurmaldaPayloads.Result r = last(BurmaldaPayloads.Result.class);
        assertTrue(r.success());
        assertEquals(Items.STONE, r.output().getItem());
        assertEquals(2, count(Items.DIRT));
        // One dirt is spent right away, but the stone is only given on the claim click.
        assertEquals(0, count(Items.STONE), "the win waits for its claim");
        waitFor("НАЖМИТЕ, ЧТОБЫ ЗАБРАТЬ");
        // A further pause lets the claim prompt become clickable before the click at (240, 150).
        Thread.sleep(450);
        h.screenText();
        h.run("mouse 240 150");
        assertEquals(1, count(Items.STONE));

        // A second win, the screen closed mid-spin: Cancel drops it on the server.
        h.run("tick");
        h.run("mouse 60 140");
        h.run("mouse 360 140");
        h.run("mouse 240 208");
        assertTrue(last(BurmaldaPayloads.Result.class).success());
        // Escape during the spin sends Cancel, so the later Claim finds nothing and the stone
        // count stays at 1.
        assertTrue(h.run("key 256").contains("[screen closed]"));
        assertTrue(PacketDistributor.sentToServer().getLast() instanceof BurmaldaPayloads.Cancel);
        PacketDistributor.sendToServer(new BurmaldaPayloads.Claim());
        assertEquals(1, count(Items.STONE));

        // A third win, the window resized mid-spin: the screen goes idle and the known win is claimed.
        h.run("/burmaldrop");
        h.run("tick");
        h.run("mouse 60 140");
        h.run("mouse 390 114");
        h.run("type minecraft:stone");
        h.run("mouse 360 140");
        h.run("mouse 240 208");
        assertTrue(last(BurmaldaPayloads.Result.class).success());
        // Re-initialising the screen mid-spin claims the known win, which is why stone goes from 1
        // to 2 without a click.
        Minecraft.getInstance().screen.init(Minecraft.getInstance(), 480, 270);
        assertEquals(2, count(Items.STONE));
    }

    @Test
    void refusedSpinsKeepTheItem() throws Exception {
        configure(WIN);
        op.getInventory().setItem(0, new ItemStack(Items.PAPER));
        op.getInventory().setItem(1, new ItemStack(Items.BARRIER));
        op.getInventory().setItem(2, new ItemStack(Items.APPLE, 3));

        PacketDistributor.sendToServer(new BurmaldaPayloads.Query(0, id(Items.PAPER)));
        assertFalse(last(BurmaldaPayloads.Value.class).priced());
        PacketDistributor.sendToServer(new BurmaldaPayloads.Query(2, id(Items.PAPER)));
        // Slot 2 holds apples, so a query naming paper there is refused, just as it is for an
        // unpriced item.
        assertFalse(last(BurmaldaPayloads.Value.class).priced(), "slot no longer holds the item");
        assertEquals("Матрица не знает цену этому предмету.", spin(0, Items.PAPER, Items.STONE).message());
        assertEquals("Этот предмет вне Бурмалдропа.", spin(1, Items.BARRIER, Items.STONE).message());
        // Every refusal leaves the inventory as it was, as the four counts below confirm.
        assertTrue(spin(2, Items.PAPER, Items.STONE).message().startsWith("Предмет в слоте сменился"));
        op.getInventory().setItem(3, new ItemStack(Items.DIAMOND));
        // The target must be worth at least as much as the input, so diamond into apple is
        // refused.
        assertEquals("Цель должна быть равной или дороже входа.", spin(3, Items.DIAMOND, Items.APPLE).message());
        assertEquals(1, count(Items.DIAMOND));
        assertEquals(1, count(Items.PAPER));
        assertEquals(1, count(Items.BARRIER));
        assertEquals(3, count(Items.APPLE));

        assertTrue(spin(2, Items.APPLE, Items.STONE).success());
        configure("{\"base_chance\":1.0,\"min_chance\":1.0,\"spin_cooldown_ms\":60000}");
        // The 60000 ms cooldown appears as 60 s. Only the earlier successful spin used an apple,
        // so 3 becomes 2.
        assertEquals("Не так часто. Подожди 60 с.", spin(2, Items.APPLE, Items.STONE).message());
        assertEquals(2, count(Items.APPLE));

        // Switched off: neither the command nor the beta menu tile opens the roulette.
        configure("{\"enabled\":false}");
        int before = PacketDistributor.sentTo(op).size();
        String out = h.run("/burmaldrop");
        assertTrue(out.contains("временно не доступен") && !out.contains("[screen"), out);
        PacketDistributor.sendToServer(new BetaPayloads.UiAction("burmaldrop", ""));
        assertTrue(op.receivedChat().getLast().getString().contains("временно не доступен"));
        // With the roulette disabled, no payload at all is sent to the player by either route.
        assertEquals(before, PacketDistributor.sentTo(op).size());
    }

    @Test
    void statsCountSpinsWinsAndBestWin() throws Exception {
        op.getInventory().setItem(0, new ItemStack(Items.DIRT, 2));
        configure(WIN);
        assertTrue(spin(0, Items.DIRT, Items.DIAMOND).success());
        configure("{\"base_chance\":0.0,\"min_chance\":0.0,\"spin_cooldown_ms\":0}");
        BurmaldaPayloads.Result loss = spin(0, Items.DIRT, Items.DIAMOND);
        assertFalse(loss.success());
        // A loss carries no item and no message.
        assertTrue(loss.output().isEmpty() && loss.message().isEmpty());
        assertNull(BurmaldaSpinService.INSTANCE.claimPendingReward(op.getUUID()), "a loss drops the unclaimed win");
        assertEquals(0, count(Items.DIRT));
        // Two spins and one win give 50.0%; the best-drop figure comes from the won diamond's
        // value.
        assertEquals("§6[Бурмалдроп] §7Прокрутов: §f2§7, побед: §f1§7 (50.0%)§7, лучший дроп: §f220\n",
                h.run("/burmaldrop stats"));
    }

    @Test
    void operatorCommandsReloadPriceExportAndPrices() throws Exception {
        configure("{\"base_values\":{\"minecraft:dirt\":5.0}}");
        assertTrue(h.run("/burmaldrop price minecraft:dirt").contains("minecraft:dirt §7= §e5\n"));
        assertTrue(h.run("/burmaldrop price minecraft:paper").contains("не оценён"));
        assertTrue(h.run("/burmaldrop prices reload").contains("Файла нет"));

        // The file holds two entries, paper at 7 and dirt at -3, and the reload below reports one
        // applied entry.
        Files.writeString(config("burmalda_prices.json"), "{\"values\":{\"minecraft:paper\":7,\"minecraft:dirt\":-3}}");
        String out = h.run("/burmaldrop prices reload");
        // The reload also sends the updated catalog to the one online player, so the latest
        // Catalog already has paper at 7.
        assertTrue(out.contains("§f1§a записей") && out.contains("каталог обновлён игрокам: §f1"), out);
        assertTrue(last(BurmaldaPayloads.Catalog.class).entries().contains(new BurmaldaPayloads.CatalogEntry(id(Items.PAPER), 7)));
        assertTrue(h.run("/burmaldrop price minecraft:paper").contains("= §e7"));
        assertTrue(h.run("/burmaldrop prices").contains("ручных цен: §f1§7, применено при последнем расчёте: §f1"));

        out = h.run("/burmaldrop export");
        assertTrue(out.contains("burmalda_export.json") && out.contains("ручных цен 1"), out);
        JsonElement paper = null;
        for (JsonElement e : JsonParser.parseString(Files.readString(config("burmalda_export.json"))).getAsJsonObject().getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("id").getAsString().equals("minecraft:paper")) paper = e;
        }
        // The exported paper entry is marked as coming from the manual override, with its recipe
        // list alongside.
        assertEquals("{\"id\":\"minecraft:paper\",\"value\":7,\"source\":\"override\","
                + "\"recipes\":[{\"type\":\"minecraft:crafting\",\"out\":1,\"in\":[]}]}", String.valueOf(paper));

        assertTrue(h.run("/burmaldrop variants minecraft:dirt").contains("ванильные предметы прогрессией не расширяются"));
        h.login("Bob", false);
        // Bob logs in without operator rights, and for him the price command shows no value.
        assertFalse(h.run("/burmaldrop price minecraft:dirt").contains("= §e"));
    }

    @Test
    void statsKeptInSavedDataAndLogoutDropsTheReward() throws Exception {
        configure(WIN);
        for (int i = 0; i < 36; i++) op.getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
        assertTrue(spin(0, Items.DIRT, Items.STONE).success());
        // With all 36 main slots full of dirt, the claimed stone cannot fit and is dropped as an
        // entity within 3 blocks.
        PacketDistributor.sendToServer(new BurmaldaPayloads.Claim()); // no room: the win drops at the feet
        List<ItemEntity> dropped = op.level().getEntitiesOfClass(ItemEntity.class, op.getBoundingBox().inflate(3));
        assertEquals(List.of(Items.STONE), dropped.stream().map(e -> e.getItem().getItem()).toList());

        assertTrue(spin(0, Items.DIRT, Items.STONE).success());
        BurmaldaStats stats = h.server().overworld().getDataStorage()
                .get(new SavedData.Factory<>(BurmaldaStats::new, BurmaldaStats::load, null), "burmalda_stats");
        assertTrue(stats.isDirty());
        // A save and load through NBT must reproduce two spins, two wins and a best drop of 1.0
        // for the operator.
        CompoundTag tag = stats.save(new CompoundTag(), RegistryAccess.EMPTY);
        assertEquals(new BurmaldaStats.Entry(2, 2, 1.0), BurmaldaStats.load(tag, RegistryAccess.EMPTY).get(op.getUUID()));

        h.logout("Op");
        // Logging out drops the pending reward, so the claim after login adds no stone, while the
        // stats survive.
        op = h.login("Op", true);
        PacketDistributor.sendToServer(new BurmaldaPayloads.Claim());
        assertEquals(0, count(Items.STONE));
        assertTrue(h.run("/burmaldrop stats").contains("Прокрутов: §f2§7, побед: §f2"));
    }
}
