/*
 * Drives the base UI the way a client would: UiAction payloads, clicks on the open settings screen
 * found by reflection, and mouse, key and press lines on the map and dialog screens. Results are
 * read from the player's chat and from the last payloads sent. One test walks the menu actions and
 * their refusals. Another claims and releases chunks through both map screens, then sends a
 * ClaimChunks payload straight to the server to check its own limits. The last fills an SQLite
 * database in the working directory and checks which block-log rows reach the settings logs.
 */
package com.dalrobex.fapindustry.beta;

import static com.dalrobex.fapindustry.beta.BetaKit.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dalrobex.fapindustry.beta.client.BetaMapPane;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Menu actions, chunk claims from both maps, the GriefLogger lines in the settings logs. */
class BetaUiTest {

    /**
     * Returns only the chat lines that arrived during this action: the size before sending marks
     * where new lines start and subList takes the rest; the list is read right after sending, so
     * only replies delivered during the send count.
     */
    private static String ui(String action, String arg) {
        int before = host.player().receivedChat().size();
        PacketDistributor.sendToServer(new BetaPayloads.UiAction(action, arg));
        List<Component> chat = host.player().receivedChat();
        return chat.subList(before, chat.size()).stream().map(Component::getString).toList().toString();
    }

    /**
     * Gives an empty string when no screen is open, so comparisons never meet null.
     */
    private static String screen() {
        return Minecraft.getInstance().screen == null ? "" : Minecraft.getInstance().screen.getClass().getSimpleName();
    }

    @Test
    void menuActions() throws Exception {
        start("Bob", "Ann");
        // Without a base the base menu answers with a refusal instead of opening a screen.
        assertTrue(ui("menu", "base").contains("У вас нет базы"));
        base("Bob", 0, 0);
        BetaState.Base base = baseOf("Bob");
        ui("menu", "base");
        assertEquals("BetaSettingsScreen", screen());

        // A swatch click stores the colour as opaque ARGB: the chat colour's RGB with alpha 0xFF
        // set, so GRAY 0xAAAAAA becomes 0xFFAAAAAA.
        click("swatch:gray");
        assertEquals(0xFF000000 | ChatFormatting.GRAY.getColor(), base.msgColor);
        click("swatch:dark_gray");
        assertEquals(0xFF000000 | ChatFormatting.DARK_GRAY.getColor(), base.msgColor);
        // Swatch clicks also resend the text-colour menu, which becomes the last menu payload the
        // player got.
        assertEquals("ЦВЕТ ТЕКСТА", menu("Bob").title);
        int wheelX = (int) field(Minecraft.getInstance().screen, "wheelCx");
        int wheelY = (int) field(Minecraft.getInstance().screen, "wheelCy");
        // A click 10 pixels right of the wheel centre picks a new outline colour, different from
        // 0xE8A33D.
        assertTrue(host.run("mouse " + (wheelX + 10) + " " + wheelY).contains("Цвет контура на карте"));
        assertNotEquals(0xE8A33D, base.color & 0xFFFFFF);
        // The mask keeps the low 24 bits, so the #RRGGBB text is compared without alpha.
        assertTrue(host.screenText().contains(String.format("#%06X", base.color & 0xFFFFFF)));

        click("view:blacklist");
        click("bl:add");
        // Adding by name goes through a dialog: the name is typed, then the dialog's confirm
        // button is pressed.
        host.run("type Ann");
        host.run("press \u041e\u041a");
        assertTrue(base.blacklist.contains(p("Ann").getUUID()));
        // The new territory reaches Ann's client at once: Bob's chunks carry her blacklist flag.
        assertTrue(last("Ann", BetaPayloads.Territory.class).entries().stream().allMatch(BetaPayloads.TerritoryEntry::bl));
        ui("menu", "settings");
        click("view:blacklist");
        assertTrue(click("blremove:Ann").contains("Ann убран из чёрного списка"));
        assertTrue(base.blacklist.isEmpty());
        // Removing the entry clears the flag on every territory entry the former blacklisted
        // player sees.
        assertTrue(last("Ann", BetaPayloads.Territory.class).entries().stream().noneMatch(BetaPayloads.TerritoryEntry::bl));

        ui("menu", "bl");
        assertEquals("ЧЁРНЫЙ СПИСОК", menu("Bob").title);
        ui("menu", "tc");
        assertEquals("ЦВЕТ ТЕКСТА", menu("Bob").title);
        ui("menu", "rgb");
        assertEquals("BetaColorWheelScreen", screen());
        assertTrue(host.run("press ГОТОВО").contains("Цвет контура на карте"));
        ui("menu", "map");
        assertEquals("BetaMapScreen", screen());
        ui("burmaldrop", "");
        assertEquals("BurmaldaScreen", screen());
        // Unknown menus and actions, the retired stage purchase and malformed arguments each get a
        // message in chat.
        assertTrue(ui("menu", "x").contains("Неизвестное меню"));
        assertTrue(ui("stagebuy", "").contains("Стадии больше не покупают"));
        assertTrue(ui("x", "").contains("Неизвестное действие"));
        // pink is not an accepted colour code and ##12 is not #RRGGBB, so both replies carry the
        // usage line.
        assertTrue(ui("msgcolor", "pink").contains("Цвет: §f/base msgcolor <код>"));
        assertTrue(ui("colorhex", "##12").contains("/base colorhex #RRGGBB"));
        // A group member cannot be blacklisted.
        assertTrue(ui("bladd", "Bob").contains("Участника группы нельзя внести в чёрный список"));
    }

    /** Clicks the middle of chunk (cx, cz) on the pane of the open map. */
    private static void chunk(BetaMapPane pane, int cx, int cz) {
        // Aims at the middle of the chunk's cell by averaging the pane's edges; integer division
        // floors, so edges 100 and 111 give a click at 105.
        host.run("mouse " + (pane.chunkX0(cx) + pane.chunkX1(cx)) / 2 + " " + (pane.chunkZ0(cz) + pane.chunkZ1(cz)) / 2);
    }

    @Test
    void claimChunksFromTheMaps() throws Exception {
        start("Bob", "Ann");
        base("Ann", 40, 8); // chunk (2, 0)
        base("Bob", 0, 0); // chunks -1..0 x -1..0: the whole defensive budget of 4
        host.run("give minecraft:stone 2"); // the client's map picks only chunks it has loaded
        host.run("use 20 63 5");
        // These stones lie in chunks (1, 0) and (1, 1), the two chunks claimed later.
        host.run("use 20 63 20");
        BetaState.Base base = baseOf("Bob");

        // The base map (menu:map) after the settings: territorial mode, chunk (1, 0), apply.
        ui("menu", "settings");
        ui("menu", "map");
        BetaMapPane pane = (BetaMapPane) field(Minecraft.getInstance().screen, "pane");
        host.run("press \u0420\u0415\u0416\u0418\u041c: \ud83d\udee1 \u0417\u0410\u0429\u0418\u0422\u0410 (\u0417)");
        chunk(pane, 1, 0);
        // Panned west until the mark and the base lie east of the map: the mark is not drawn, and
        // the pointer beside the map over Bob's chunk gets no tooltip.
        for (int i = 0; i <= pane.viewRadius(); i++) host.run("key 65");
        chunk(pane, 0, 0);
        assertTrue(host.screenText().stream().noneMatch(s -> s.equals("Т") || s.contains("Bob")), host.screenText().toString());
        for (int i = 0; i <= pane.viewRadius(); i++) host.run("key 68");
        chunk(pane, 5, 5); // not next to the base
        chunk(pane, 2, 0); // Ann's
        // (5, 5) and (2, 0) were ignored, so applying claims only (1, 0).
        assertTrue(host.run("press \u041f\u0420\u0418\u041c\u0415\u041d\u0418\u0422\u042c (1)").contains("территорий: §f1"));
        assertTrue(base.territorialChunks.contains(BetaState.chunkKey(1, 0)));

        // The map of the settings: edit, territorial (1, 1), release (1, 0), OK.
        ui("menu", "settings");
        pane = (BetaMapPane) field(Minecraft.getInstance().screen, "pane");
        click("edit:toggle");
        click("claim:mode");
        chunk(pane, 1, 1);
        chunk(pane, 1, 0);
        chunk(pane, 0, 0); // the collector's own chunk cannot be released
        // The report counts one chunk claimed, (1, 1), and one released, (1, 0); (0, 0) stays.
        assertTrue(click("map:apply").contains("территорий: §f1§a, освобождено: §f1"));
        assertEquals(List.of(BetaState.chunkKey(1, 1)), List.copyOf(base.territorialChunks));
        // baseAt resolves a chunk key to its base and drops (1, 0) at once.
        assertSame(base, state().baseAt(BetaState.chunkKey(1, 1)));
        assertNull(state().baseAt(BetaState.chunkKey(1, 0)));

        // The server's own rules: within each pool's limit, only adjacent chunks, no other base's chunk.
        PacketDistributor.sendToServer(new BetaPayloads.ClaimChunks(List.of(BetaState.chunkKey(1, -1)),
                List.of(BetaState.chunkKey(5, 5), BetaState.chunkKey(2, 0), BetaState.chunkKey(1, -1), BetaState.chunkKey(1, 0)),
                List.of(BetaState.chunkKey(0, 0))));
        // The defensive list adds nothing because all 4 defensive chunks are in use; of the
        // territorial list only (1, -1) is added, and releasing the collector's chunk (0, 0) is
        // refused, so the defensive count stays 4.
        String report = p("Bob").receivedChat().getLast().getString();
        assertTrue(report.contains("защитных: §f0§a, территорий: §f1") && report.contains("(лимит защитных исчерпан)"), report);
        // territorialChunks iterates in insertion order, so the new chunk follows (1, 1).
        assertEquals(List.of(BetaState.chunkKey(1, 1), BetaState.chunkKey(1, -1)), List.copyOf(base.territorialChunks));
        assertEquals(4, base.defensiveChunks.size());
        // (2, 0) still belongs to the other base.
        assertNotSame(base, state().baseAt(BetaState.chunkKey(2, 0)));
    }

    private static void insert(Connection c, String table, Object... values) throws SQLException {
        // Builds one placeholder per value, "?" plus ", ?" repeated n - 1 times, so three values
        // give (?, ?, ?); values bind by position from 1, and at least one value is needed because
        // repeat(-1) throws.
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + table + " VALUES (?" + ", ?".repeat(values.length - 1) + ")")) {
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
        }
    }

    @Test
    void griefLoggerLinesInTheSettingsLogs() throws Exception {
        start("Bob");
        base("Bob", 0, 0);
        // The database file goes in the working directory, where the mod reads it from.
        Path db = Path.of("database.db");
        long now = System.currentTimeMillis();
        try {
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:database.db"); Statement st = c.createStatement()) {
                st.executeUpdate("CREATE TABLE levels(id INTEGER PRIMARY KEY, name TEXT)");
                st.executeUpdate("CREATE TABLE users(id INTEGER PRIMARY KEY, name TEXT, uuid TEXT)");
                st.executeUpdate("CREATE TABLE materials(id INTEGER PRIMARY KEY, name TEXT)");
                st.executeUpdate("CREATE TABLE blocks(time INTEGER, user INTEGER, type INTEGER, x INTEGER, y INTEGER, z INTEGER,"
                        + " action INTEGER, level INTEGER)");
                insert(c, "levels", 1, "minecraft:overworld");
                insert(c, "levels", 2, "minecraft:the_nether");
                insert(c, "materials", 1, "minecraft:oak_log");
                insert(c, "users", 1, "Ann", "797bad90-405a-3b0c-bc6e-c386fcab7958");
                insert(c, "users", 2, "Bob", p("Bob").getUUID().toString());
                // Ann broke a log in the base; Bob (a member), a far chunk, the nether, action 2, an
                // old line: all left out.
                insert(c, "blocks", now - 60_000, 1, 1, 5, 64, 5, 0, 1);
                // Columns run time, user, type, x, y, z, action, level; each row after the first
                // changes one of them: user 2, position (500, 500), level 2, action 2 or a much
                // older time.
                insert(c, "blocks", now - 50_000, 2, 1, 6, 64, 6, 1, 1);
                insert(c, "blocks", now - 40_000, 1, 1, 500, 64, 500, 0, 1);
                insert(c, "blocks", now - 30_000, 1, 1, 5, 64, 5, 0, 2);
                insert(c, "blocks", now - 20_000, 1, 1, 5, 64, 5, 2, 1);
                // 20L * 86_400_000 is 20 days in milliseconds.
                insert(c, "blocks", now - 20L * 86_400_000, 1, 1, 5, 64, 5, 1, 1);
            }
            // The first settings payload comes from the mod's own log alone; the loop then sleeps
            // 20 ms and ticks, up to 100 rounds or about 2 s, until a payload tagged with the
            // database source arrives.
            host.run("/base settings");
            assertEquals("встроенный журнал", last("Bob", BetaPayloads.OpenSettings.class).sourceTag());
            for (int i = 0; i < 100 && last("Bob", BetaPayloads.OpenSettings.class).sourceTag().startsWith("встроенный"); i++) {
                Thread.sleep(20);
                host.tick();
            }
            BetaPayloads.OpenSettings settings = last("Bob", BetaPayloads.OpenSettings.class);
            assertEquals("GriefLogger + журнал", settings.sourceTag());
            // Only the first row survives: the outsider, an overworld action-0 line in the base
            // chunk within the time window, carried with its time, name, action, material and
            // position.
            assertEquals(List.of(new BetaPayloads.LogLine(now - 60_000, "Ann", 0, "minecraft:oak_log", 5, 64, 5, false, false)),
                    settings.logs());
            String logs = click("view:logs");
            // The logs view header shows the same source tag.
            assertTrue(logs.contains("ХРОНИКИ ТЕРРИТОРИИ · GriefLogger + журнал") && logs.contains("oak_log"), logs);
        } finally {
            // Deleting the file keeps a later run from finding the tables already there, where
            // CREATE TABLE would fail.
            Files.deleteIfExists(db);
        }
    }
}
