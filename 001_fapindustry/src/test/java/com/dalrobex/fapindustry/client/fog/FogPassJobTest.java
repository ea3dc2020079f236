package com.dalrobex.fapindustry.client.fog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.Mods;
import com.dalrobex.fapindustry.mixin.LevelRendererMixin;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.Host;

/**
 * What the fog pass decides before its GL work (there is no GL here), set by the server's
 * fog commands and fapfog-client.toml, and the smoke puffs near the border; the vanilla
 * border hidden while the server suppresses the fog.
 */
class FogPassJobTest {

    @Test
    void fogCommandsSuppressAndTuneThePassAndItsParticles() throws Exception {
        Host host = Mods.fresh();
        WorldBorder border = host.server().overworld().getWorldBorder();
        border.setSize(60); // the player stands 29.5 blocks from the edge
        host.tick();
        List<ParticleOptions> puffs = Minecraft.getInstance().level.addedParticles();
        // The shader was read: the pass got as far as GL, so it has not turned itself off.
        assertTrue(FogPass.stats().startsWith("borderfog-shader: ready=false failed=false suppressed=false"), FogPass.stats());
        assertFalse(puffs.isEmpty());

        host.run("/fapindustry fog height 80");
        assertTrue(FogPass.stats().contains("heightUp=80 (server)"), FogPass.stats());
        // Fog off: the pass, its puffs and the vanilla border (LevelRendererMixin) all stand down.
        host.run("/fapindustry fog off");
        assertTrue(FogPass.isSuppressed());
        assertTrue(vanillaBorderHidden());
        int before = puffs.size();
        host.tick(5);
        assertEquals(before, puffs.size());

        host.run("/fapindustry fog on");
        assertFalse(FogPass.isSuppressed());
        assertFalse(vanillaBorderHidden());
        host.tick();
        assertTrue(puffs.size() > before);
        border.setSize(200); // 99.5 blocks away: too far for puffs
        before = puffs.size();
        host.tick(5);
        assertEquals(before, puffs.size());
    }

    /** Whether LevelRendererMixin's handler, called as the mixin would be, cancels the vanilla border. */
    private static boolean vanillaBorderHidden() throws Exception {
        Method handler = LevelRendererMixin.class.getDeclaredMethod("fapindustry$hideWorldBorder", Camera.class, CallbackInfo.class);
        handler.setAccessible(true);
        CallbackInfo ci = new CallbackInfo("renderWorldBorder", true);
        handler.invoke(new LevelRendererMixin() {}, new Camera(), ci);
        return ci.isCancelled();
    }

    @Test
    void clientTomlTunesThePassAndUntouchedOldDefaultsMigrate() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("fapfog-client.toml");
        String saved = Files.readString(file);
        try {
            assertTrue(tuned(file, "visibility = 5.0\nmaxOpacity = 0.9").contains("VIS=5.00 maxOp=0.900"));
            // The untouched 2.0.10-2.0.11 pair gives the soft fog of this version...
            String old = tuned(file, "visibility = 4.0\nmaxOpacity = 0.97\ninnerWidth = 12.0");
            assertTrue(old.contains("INNER=4.0 HAZE=44.0 VIS=22.00 maxOp=0.990"), old);
            // ...but one value of the pair changed keeps the player's own tuning.
            assertTrue(tuned(file, "visibility = 4.0\nmaxOpacity = 0.98").contains("VIS=4.00 maxOp=0.980"));
        } finally {
            Files.writeString(file, saved);
            BorderFogConfig.SPEC.load(file);
        }
    }

    /** Writes the [fog] entries (the rest default) and reads the file as the loader does. */
    private static String tuned(Path file, String entries) throws Exception {
        Files.writeString(file, "[fog]\n" + entries + "\n");
        BorderFogConfig.SPEC.load(file);
        return FogPass.stats();
    }
}
