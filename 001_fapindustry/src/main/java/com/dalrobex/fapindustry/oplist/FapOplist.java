/*
 * Keeps an operator-only join mode and a list of exempt player names in memory, and mirrors both
 * to a JSON file in the config directory. load() reads the file once, or writes defaults if it is
 * absent. Every mutator changes the static fields and then calls save(), so the file follows each
 * change. canJoin() reads the same fields to decide whether a player may enter, and names are
 * compared only after normalize(), so matching ignores case and surrounding spaces.
 */
package com.dalrobex.fapindustry.oplist;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Оплист: режим «вход только для операторов (уровня 2)», сохраняется в
 * {@code config/oplist.json}. Оператор уровня 2 обходит блокировку; игроков
 * без прав можно вписать в исключения (они смогут зайти).
 */
public final class FapOplist {

    private FapOplist() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("FapOplist");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    private static volatile boolean enabled = false;
    /**
     * Both fields start at their defaults, so until load() runs the mode is off and canJoin() lets
     * everyone in.
     */
    private static volatile List<String> exceptions = new ArrayList<>();

    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("oplist.json");
    }

    public static boolean enabled() {
        return enabled;
    }

    public static List<String> exceptions() {
        // Returns the live list, not a copy, so callers see later additions and removals.
        return exceptions;
    }

    public static void load() {
        try {
            if (Files.exists(file())) {
                try (Reader r = Files.newBufferedReader(file(), StandardCharsets.UTF_8)) {
                    State s = GSON.fromJson(r, State.class);
                    // Gson yields null for an empty file, and in that case the previous state is
                    // kept as it is.
                    if (s != null) {
                        enabled = s.enabled;
                        // A fresh list is built so later add/remove calls never touch the parsed
                        // State object, and a missing "exceptions" key becomes an empty list.
                        exceptions = s.exceptions == null ? new ArrayList<>() : new ArrayList<>(s.exceptions);
                    }
                }
            } else {
                // A missing file is created with the current defaults (disabled, no exceptions).
                save();
            }
        } catch (Throwable t) {
            // Any failure, including malformed JSON, is only logged; the status line below still
            // prints whatever state is in memory.
            LOGGER.error("[Oplist] Не смог прочитать {}", file(), t);
        }
        LOGGER.info("[Oplist] Статус: {} (исключений: {})",
                enabled ? "ВКЛ — вход только для операторов" : "выкл", exceptions.size());
    }

    public static void save() {
        try {
            Files.createDirectories(file().getParent());
            State s = new State();
            s.enabled = enabled;
            s.exceptions = new ArrayList<>(exceptions);
            try (Writer w = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
                GSON.toJson(s, w);
            }
        } catch (IOException e) {
            LOGGER.error("[Oplist] Не смог записать {}", file(), e);
        }
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        save();
    }

    /** Добавить ник в исключения. false, если ник пустой или уже есть. */
    public static boolean addException(String raw) {
        String name = normalize(raw);
        if (name.isEmpty() || exceptions.contains(name)) return false;
        exceptions.add(name);
        save();
        return true;
    }

    public static boolean removeException(String raw) {
        boolean removed = exceptions.remove(normalize(raw));
        if (removed) save();
        return removed;
    }

    /** Может ли этот игрок зайти. Всегда true при выключенном режиме. */
    public static boolean canJoin(ServerPlayer player) {
        // The checks run in this order: mode off lets anyone in, then permission level 2, and only
        // then the exception list.
        if (!enabled) return true;
        if (player.hasPermissions(2)) return true;
        return exceptions.contains(normalize(player.getGameProfile().getName()));
    }

    private static String normalize(String raw) {
        // For example, " Steve " becomes "steve", and null becomes "", which addException rejects.
        return raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
    }

    /** POJO для JSON. */
    private static class State {
        boolean enabled = false;
        List<String> exceptions = new ArrayList<>();
    }
}
