/*
 * Runs the join list through its commands. While the list is on, players who are neither operators
 * nor listed are disconnected, both those already online and those logging in. Names match
 * regardless of case and are stored in lower case. The enabled flag and the exceptions are written
 * to the oplist file.
 */
package com.dalrobex.fapindustry.oplist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.Mods;

import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Host;

class FapOplistTest {
    /**
     * Written before the host starts, so each run begins with the list off and empty; the finally
     * block writes it again and reloads.
     */
    static final String OFF = "{\"enabled\": false, \"exceptions\": []}";

    static void says(Host host, String command, String expected) {
        String out = host.run(command);
        assertTrue(out.contains(expected), command + " gave: " + out);
    }

    @Test
    void onlyOperatorsAndListedPlayersMayJoinWhileOn() throws Exception {
        Files.createDirectories(FapOplist.file().getParent());
        Files.writeString(FapOplist.file(), OFF);
        Host host = Mods.fresh();
        try {
            // Eve joins while the list is off, so turning it on disconnects her, and the reply
            // reports 1 player.
            ServerPlayer eve = host.login("Eve", false);
            host.as("Op");
            says(host, "/oplist on", "Отключено безоповых: §f1");
            assertNotNull(eve.connection.disconnectReason());
            says(host, "login Bob", "[Bob left: §6Бурмаляндия§7 сейчас закрыта.");
            says(host, "/oplist add Bob", "добавлен в исключения");
            says(host, "/oplist add bob", "уже в списке");
            ServerPlayer bob = host.login("Bob", false);
            assertNull(bob.connection.disconnectReason());
            // Commands now run as Bob, who is listed but not an operator, so /oplist is
            // unavailable to him; as("Op") switches back.
            says(host, "/oplist", "Unknown or incomplete command");
            host.as("Op");
            says(host, "/oplist list", "Исключения (1): §fbob");
            assertEquals("{\"enabled\":true,\"exceptions\":[\"bob\"]}", Files.readString(FapOplist.file()).replaceAll("\\s", ""));
            says(host, "/oplist remove BOB", "убран из исключений");
            says(host, "/oplist remove bob", "не найден в списке");
            says(host, "/oplist off", "пускают всех");
            says(host, "login Zed", "[as Zed]");
        } finally {
            Files.writeString(FapOplist.file(), OFF);
            FapOplist.load();
        }
    }
}
