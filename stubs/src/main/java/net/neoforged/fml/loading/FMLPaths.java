// Stand-in for NeoForge's FMLPaths: the game folder (system property standin.gameDir, else the working directory) and its config folder.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    // Read on each call, so a test may point the game folder elsewhere before it boots the mods.
    public Path get() {
        Path game = Path.of(System.getProperty("standin.gameDir", "")).toAbsolutePath().normalize();
        if (this == GAMEDIR) return game;
        try {
            return Files.createDirectories(game.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
