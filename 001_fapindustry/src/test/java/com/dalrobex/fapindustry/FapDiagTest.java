/*
 * Checks the diag log through a whole server life: a fresh host must log its start and active
 * scenario, a border lerp while ticking, and both stop markers without a slow-exit line. It also
 * waits for the exit watchdog thread and requires it gone or dead. Only log bytes appended after
 * the test began are read.
 */
package com.dalrobex.fapindustry;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

import standin.Host;

class FapDiagTest {
    static final Path LOG = FMLPaths.GAMEDIR.get().resolve("logs/fapindustry-diag.log");

    /**
     * Decodes only the bytes after offset, so lines from earlier runs in the same log cannot
     * satisfy a check.
     */
    static String logSince(long offset) throws Exception {
        byte[] all = Files.readAllBytes(LOG);
        return new String(all, (int) offset, all.length - (int) offset, StandardCharsets.UTF_8);
    }

    /**
     * Finds the watchdog by thread name; null when no live thread has that name.
     */
    static Thread watchdog() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("FAP-exit-watchdog")).findFirst().orElse(null);
    }

    @Test
    void serverLifecycleIsWrittenToTheDiagLog() throws Exception {
        Mods.host();
        // Log size before the host starts, or zero when the log does not exist yet.
        long offset = Files.exists(LOG) ? Files.size(LOG) : 0;
        Host host = Mods.fresh();
        MinecraftServer server = host.server();
        String started = logSince(offset);
        assertTrue(started.contains("[server] SERVER STARTED") && started.contains("scenario active="), started);

        // A 60-second lerp keeps the border moving during the 200 ticks, which is when the lerp
        // line is expected.
        server.overworld().getWorldBorder().lerpSizeBetween(1000, 2000, 60_000);
        host.tick(200);
        assertTrue(logSince(offset).contains("border lerping: remaining="));

        host.stopServer();
        Thread thread = watchdog();
        // Waits up to two seconds for the watchdog to end before the check.
        if (thread != null) thread.join(2000);
        assertTrue(watchdog() == null || !watchdog().isAlive());
        String stopped = logSince(offset);
        assertTrue(stopped.contains("SERVER-STOPPING: stopServer begins") && stopped.contains("SERVER-STOPPED: stopServer finished in"), stopped);
        assertFalse(stopped.contains("SLOW EXIT"));
    }
}
