package com.dalrobex.fapindustry;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.server.FapDiagServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;

import standin.Host;

class FapDiagTest {
    static final Path LOG = FMLPaths.GAMEDIR.get().resolve("logs/fapindustry-diag.log");

    static String logSince(long offset) throws Exception {
        byte[] all = Files.readAllBytes(LOG);
        return new String(all, (int) offset, all.length - (int) offset, StandardCharsets.UTF_8);
    }

    static Thread watchdog() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("FAP-exit-watchdog")).findFirst().orElse(null);
    }

    @Test
    void serverLifecycleIsWrittenToTheDiagLog() throws Exception {
        Mods.host();
        long offset = Files.exists(LOG) ? Files.size(LOG) : 0;
        Host host = Mods.fresh();
        MinecraftServer server = host.server();
        String started = logSince(offset);
        assertTrue(started.contains("[server] SERVER STARTED") && started.contains("scenario active="), started);

        server.overworld().getWorldBorder().lerpSizeBetween(1000, 2000, 60_000);
        host.tick(200);
        assertTrue(logSince(offset).contains("border lerping: remaining="));

        FapDiagServer.onServerStopping(new ServerStoppingEvent(server));
        for (int i = 0; i < 100 && !logSince(offset).contains("[exit] deadlocks: none"); i++) Thread.sleep(20);
        String stopping = logSince(offset);
        assertTrue(stopping.contains("watchdog round 1") && stopping.contains("[exit] mem: used="), stopping);
        Thread thread = watchdog();
        FapDiagServer.onServerStopped(new ServerStoppedEvent(server));
        if (thread != null) thread.join(2000);
        assertTrue(watchdog() == null || !watchdog().isAlive());
        assertTrue(logSince(offset).contains("SERVER-STOPPED: stopServer finished in"));
        assertFalse(logSince(offset).contains("SLOW EXIT"));
    }
}
