package com.dalrobex.fapindustry.beta;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/**
 * Импорт записей GriefLogger: читает sqlite-базу {@code database.db} через драйвер
 * {@code org.sqlite.JDBC} только для чтения.
 *
 * <p>Используемые таблицы: blocks, users, materials, levels. Берутся действия 0, 1 и 3
 * в мире overworld. Best-effort: если файла нет или база кривая — возвращаем то, что
 * успели прочитать (обычно пусто).
 */
public final class BetaLogsImport {

    private BetaLogsImport() {}

    /** Есть ли database.db в рабочей папке сервера. */
    public static boolean available() {
        try {
            // A relative path resolves against the JVM working directory.
            return new File("database.db").isFile();
        } catch (Throwable t) {
            return false;
        }
    }

    /** Строки лога GriefLogger в своих чанках за {@code maxAgeMs} (свежие первыми), без игроков из {@code excludedUsers}. */
    public static List<BetaState.LogEntry> importFor(MinecraftServer server, long[] chunkKeys,
                                                    Set<UUID> excludedUsers, long maxAgeMs, int maxLines) {
        List<BetaState.LogEntry> out = new ArrayList<>();
        if (server == null || chunkKeys == null || chunkKeys.length == 0) return out;
        if (!available()) return out;
        Connection con = null;
        try {
            Class.forName("org.sqlite.JDBC");
            Properties props = new Properties();
            // open_mode 1 opens the database read-only. busy_timeout limits waiting on a lock held
            // by the writer to 250 ms.
            props.setProperty("open_mode", "1"); props.setProperty("busy_timeout", "250");
            con = DriverManager.getConnection("jdbc:sqlite:database.db", props);
            Set<Long> chunks = new HashSet<>();
            for (long ck : chunkKeys) chunks.add(ck);
            // max(1) keeps the cutoff in the past even for zero or negative ages.
            long cutoff = System.currentTimeMillis() - Math.max(1L, maxAgeMs);
            // id мира overworld в базе GriefLogger.
            int levelId = -1;
            try (PreparedStatement ps = con.prepareStatement("SELECT id FROM levels WHERE name = ?")) {
                ps.setString(1, "minecraft:overworld");
                try (ResultSet rs = ps.executeQuery()) { if (rs.next()) levelId = rs.getInt(1); }
            }
            // If there is no overworld row in levels, the result is empty.
            if (levelId < 0) return out;
            // Свежие записи действий 0, 1, 3; дальше фильтруем по исключённым игрокам и своим чанкам.
            try (PreparedStatement ps = con.prepareStatement(
                  "SELECT b.time, u.name, u.uuid, m.name, b.x, b.y, b.z, b.action "
                + "FROM blocks b JOIN users u ON u.id = b.user JOIN materials m ON m.id = b.type "
                + "WHERE b.time > ? AND b.level = ? AND b.action IN (0,1,3) "
                + "ORDER BY b.time DESC LIMIT ?")) {
                ps.setLong(1, cutoff);
                ps.setInt(2, levelId);
                // Over-fetches because user and chunk filtering happen here in Java. maxLines 50
                // gives 600 rows, and 200 gives 1200. Matches beyond this limit are never seen, so
                // the result can be shorter than maxLines.
                ps.setInt(3, Math.max(maxLines * 6, 600)); // берём с запасом, потом фильтруем
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next() && out.size() < maxLines) {
                        long time = rs.getLong(1);
                        String uname = rs.getString(2);
                        String uuidStr = rs.getString(3);
                        String block = rs.getString(4);
                        int x = rs.getInt(5), y = rs.getInt(6), z = rs.getInt(7);
                        int act = rs.getInt(8);
                        // Rows without a name are dropped. An unparseable UUID cannot match
                        // excludedUsers, so that row is kept.
                        if (uname == null || uname.isBlank()) continue;
                        UUID uid = null;
                        if (uuidStr != null && !uuidStr.isBlank()) {
                            try { uid = UUID.fromString(uuidStr); } catch (IllegalArgumentException ignored) {}
                        }
                        if (uid != null && excludedUsers.contains(uid)) continue; // исключённый игрок
                        // Chunk X goes in the high 32 bits and chunk Z in the low 32. The mask
                        // stops Z's sign from spreading. >> 4 floors negatives: x = -17, z = 20
                        // gives chunk (-2, 1). Callers must encode chunkKeys the same way.
                        long ck = (((long) (x >> 4)) << 32) | ((z >> 4) & 0xffffffffL);
                        if (!chunks.contains(ck)) continue;
                        out.add(new BetaState.LogEntry(time, uname, act, block, x, y, z, false));
                    }
                }
            }
        } catch (Throwable t) {
            Beta.LOGGER.debug("[{}] импорт GriefLogger пропущен: {}", Beta.BRAND, t.toString());
        } finally {
            // Runs on every path, including the early returns inside try.
            if (con != null) try { con.close(); } catch (Throwable ignored) {}
        }
        return out;
    }

    /** Импорт в фоновом потоке; результат передаётся в поток сервера. */
    public static void importAsync(MinecraftServer server, long[] chunkKeys, Set<UUID> excludedUsers,
                                  long maxAgeMs, int maxLines, Consumer<List<BetaState.LogEntry>> apply) {
        // A new daemon thread per call, so it never holds up shutdown. apply runs on the server
        // thread, and its exceptions are swallowed. If execute throws, the result is dropped.
        Thread t = new Thread(() -> {
            List<BetaState.LogEntry> res = importFor(server, chunkKeys, excludedUsers, maxAgeMs, maxLines);
            try {
                server.execute(() -> {
                    try { apply.accept(res); } catch (Throwable ignored) {}
                });
            } catch (Throwable ignored) {}
        }, Beta.BRAND + "-gl-import");
        t.setDaemon(true);
        t.start();
    }
}
