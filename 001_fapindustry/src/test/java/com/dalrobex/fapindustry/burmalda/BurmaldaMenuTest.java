package com.dalrobex.fapindustry.burmalda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.Mods;
import com.dalrobex.fapindustry.beta.BetaPayloads;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The /burmalda menu, its tiles and its editor. */
class BurmaldaMenuTest {
    private Host h;
    private ServerPlayer op;

    /** Starts from the default menu (the file is written anew when missing). */
    @BeforeEach
    @AfterEach
    void defaultMenu() throws Exception {
        if (h == null) {
            h = Mods.fresh();
            op = h.player();
        }
        Files.deleteIfExists(BurmaldaMenuConfig.file());
        BurmaldaMenuConfig.invalidate(BurmaldaMenuConfig.load(BurmaldaMenuConfig.file()));
    }

    private <T> T last(Class<T> type) {
        return PacketDistributor.sentTo(op).stream().filter(type::isInstance).map(type::cast).toList().getLast();
    }

    private static boolean hasTile(BurmaldaMenuConfig cfg, String page) {
        return cfg.buttons.stream().anyMatch(b -> b.page.equals(page));
    }

    @Test
    void menuOpensAndItsCmdAndActTilesRun() throws Exception {
        assertTrue(h.run("/burmalda").contains("[screen BurmaldaMenuScreen]"));
        BurmaldaMenuConfig sent = BurmaldaMenuConfig.fromGzip(last(BurmaldaPayloads.Menu.class).data());
        assertTrue(hasTile(sent, "cmd:burmaldrop") && hasTile(sent, "act:burmaldrop"));
        assertFalse(hasTile(BurmaldaMenuConfig.load(BurmaldaMenuConfig.file()), "act:burmaldrop"), "beta tiles stay out of the file");

        // Grid at 480x270: cell 25 px from (142,73); cmd:burmaldrop 2x2 at col 0 row 0, act:burmaldrop at col 0 row 3.
        Thread.sleep(1000); // the tiles assemble
        h.screenText();
        h.run("mouse 285 140"); // the "lore" page tile (col 5 row 2)
        Thread.sleep(400);
        assertTrue(h.screenText().contains("§6§lЛегенда о Бурмаляндии"));
        h.run("key 256");

        assertTrue(h.run("/burmalda").contains("[screen BurmaldaMenuScreen]"));
        Thread.sleep(1000);
        h.screenText();
        assertTrue(h.run("mouse 160 90").contains("[screen BurmaldaScreen]"));

        assertTrue(h.run("/burmalda").contains("[screen BurmaldaMenuScreen]"));
        Thread.sleep(1000);
        h.screenText();
        assertTrue(h.run("mouse 150 158").contains("[screen BurmaldaScreen]"));
        assertEquals(new BetaPayloads.UiAction("burmaldrop", ""), PacketDistributor.sentToServer().getLast());
    }

    @Test
    void settingsSaveToTheFileOnlyForOperators() throws Exception {
        assertTrue(h.run("/burmalda settings").contains("[screen BurmaldaMenuSettingsScreen]"));
        BurmaldaPayloads.MenuSettings settings = last(BurmaldaPayloads.MenuSettings.class);
        assertEquals(BurmaldaMenuConfig.GALLERY, settings.gallery());
        assertFalse(hasTile(BurmaldaMenuConfig.fromGzip(settings.data()), "act:burmaldrop"));

        // The buttons tab (96,22) hides the page's boxes: a click where the id box sits and typing
        // leave the page alone. Back on the pages tab (12,22).
        h.run("mouse 100 25");
        h.run("mouse 229 51");
        h.run("type zz");
        h.run("mouse 20 25");
        // The first page renamed key by key through the id of "clans" to "clansx": the clans
        // page keeps its tile.
        h.run("press id");
        for (int i = 0; i < 4; i++) h.run("key 259");
        h.run("type clansx");
        // The first page's title box, then "СОХРАНИТЬ НА СЕРВЕР" at (80,210).
        h.run("press заголовок");
        h.run("type X");
        assertTrue(h.run("mouse 80 210").contains("§6[Бурмалда] §aМеню сохранено: §f5§a страниц, §f7§a кнопок."));
        Path file = BurmaldaMenuConfig.file();
        assertEquals("Лор БурмаляндииX", BurmaldaMenuConfig.load(file).pages.getFirst().title);
        assertEquals("clansx", BurmaldaMenuConfig.load(file).pages.getFirst().id);
        assertTrue(hasTile(BurmaldaMenuConfig.load(file), "clans") && hasTile(BurmaldaMenuConfig.load(file), "clansx"));
        assertEquals("Лор БурмаляндииX", BurmaldaMenuConfig.active().pages.getFirst().title);

        String saved = Files.readString(file);
        h.server().getPlayerList().deop(op.getGameProfile());
        h.run("type Y");
        assertTrue(h.run("mouse 80 210").contains("Сохранять меню может только оператор."));
        assertFalse(h.run("/burmalda settings").contains("[screen"));
        assertFalse(h.run("/burmalda reload").contains("перезагружено"));
        h.server().getPlayerList().op(op.getGameProfile());
        PacketDistributor.sendToServer(new BurmaldaPayloads.MenuAction("save", new byte[] {1, 2, 3}));
        assertTrue(op.receivedChat().getLast().getString().startsWith("§c[Бурмалда] Меню не сохранено"));
        assertEquals(saved, Files.readString(file));

        // A file edited by hand: reload reads it and sends it to everyone online.
        Files.writeString(file, "{\"title\":\"T\",\"pages\":[{\"id\":\"p\",\"title\":\"P\"}],\"buttons\":[]}");
        h.login("Bob", false);
        h.as("Op");
        assertTrue(h.run("/burmalda reload").contains("Меню перезагружено: §f1§a страниц, §f0§a кнопок. Разослано игрокам: §f2"));
        assertEquals("P", BurmaldaMenuConfig.fromGzip(last(BurmaldaPayloads.Menu.class).data()).pages.getFirst().title);
    }
}
