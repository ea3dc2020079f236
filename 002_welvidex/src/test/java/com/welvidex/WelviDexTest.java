/*
 * Exercises the WelviDex client mod: its config file is read, filled with missing defaults and
 * exposed through a configuration screen, and three mixin handlers slow shown bearing angles,
 * contraption angles and rotating-part speeds by the configured multiplier. Each test writes a
 * config and rebuilds the mod so the values take effect, then calls the handler found by
 * reflection and compares what it returns or stores with the real value.
 */
package com.welvidex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatingInstance;
import com.welvidex.config.WelviDexConfig;
import com.welvidex.mixin.BearingAngleMixin;
import com.welvidex.mixin.ControlledContraptionEntityMixin;
import com.welvidex.mixin.RotatingInstanceMixin;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import standin.Host;

/**
 * Mixins are not applied here, so each handler is called directly on an instance of its mixin class.
 */
class WelviDexTest {
    /**
     * JUnit gives each test its own empty directory, so config files never leak between tests.
     */
    @TempDir
    Path gameDir;

    @BeforeEach
    void useGameDir() {
        // Set before any host or mod is built in the test, so both look for config under this
        // test's directory.
        System.setProperty("standin.gameDir", gameDir.toString());
    }

    @Test
    void configFileAndScreen() throws Exception {
        // An edited file is read back; the setting it lacks is written with its default.
        Path file = Files.createDirectories(gameDir.resolve("config")).resolve("welvidex-client.toml");
        // Only the multiplier is written; slowBearingContraptions is left out on purpose.
        Files.writeString(file, "[client]\nvisualSpeedMultiplier = 0.5\n");
        Host host = Host.load(List.of(WelviDexMod.class), List.of());
        assertEquals(0.5F, WelviDexConfig.visualMultiplier());
        // Loading the host writes the missing setting back with its default of true.
        assertTrue(Files.readString(file).contains("slowBearingContraptions = true"));

        ModContainer container = host.container(WelviDexMod.MODID);
        // The mod registers its screen factory as a container extension; null is passed as the
        // parent screen.
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertInstanceOf(ConfigurationScreen.class, factory.createScreen(container, null));
    }

    @Test
    void bearingAngleSlowed() throws Exception {
        config("0.25", true);
        // An anonymous subclass makes the mixin class the superclass, which is where handler looks
        // for the method.
        BearingAngleMixin mixin = new BearingAngleMixin() { };
        MechanicalBearingBlockEntity bearing = new MechanicalBearingBlockEntity();
        float[] shown = new float[4];
        // Real angles step by 8, with 355 to 3 crossing the wrap.
        float[] real = { 355F, 3F, 11F, 19F };
        for (int i = 0; i < real.length; i++) {
            bearing.setAngle(real[i]);
            // The callback starts out holding the real angle; the handler overwrites its return
            // value with the shown one.
            CallbackInfoReturnable<Float> cir = new CallbackInfoReturnable<>("getInterpolatedAngle", true, bearing.getInterpolatedAngle(1F));
            handler(mixin).invoke(mixin, 1F, cir);
            shown[i] = cir.getReturnValueF();
        }
        // Steps of 8 across 360 show as steps of 2.
        assertEquals(Arrays.toString(new float[] { 355F, 357F, 359F, 1F }), Arrays.toString(shown));

        // With contraptions at real speed, the bearing that turns them shows its real angle too.
        config("0.25", false);
        // With slowing off, the handler leaves the real angle of 27 untouched.
        bearing.setAngle(27F);
        CallbackInfoReturnable<Float> cir = new CallbackInfoReturnable<>("getInterpolatedAngle", true, bearing.getInterpolatedAngle(1F));
        handler(mixin).invoke(mixin, 1F, cir);
        assertEquals(27F, cir.getReturnValueF());
    }

    @Test
    void contraptionAngleSlowed() throws Exception {
        config("0.25", true);
        ControlledContraptionEntityMixin mixin = new ControlledContraptionEntityMixin() { };
        ControlledContraptionEntity entity = new ControlledContraptionEntity();
        float[] shown = new float[3];
        float[] real = { 10F, 2F, -6F };
        for (int i = 0; i < real.length; i++) {
            // The handler takes the real angle and returns the one to set; 10 to 2 is a step of
            // -8, shown as -2, giving 8 and then 6.
            entity.setAngle((float) handler(mixin).invoke(mixin, real[i]));
            shown[i] = entity.getAngle();
        }
        assertEquals(Arrays.toString(new float[] { 10F, 8F, 6F }), Arrays.toString(shown));

        config("0.25", false);
        // With slowing off, -6 comes back unchanged, not normalised to 354.
        assertEquals(-6F, (float) handler(mixin).invoke(mixin, -6F));
    }

    @Test
    void rotatingSpeedSlowed() throws Exception {
        config("0.25", true);
        RotatingInstanceMixin mixin = new RotatingInstanceMixin() { };
        // The handler scales the real speed, 32 × 0.25 = 8, before it is set.
        RotatingInstance instance = new RotatingInstance().setRotationalSpeed((float) handler(mixin).invoke(mixin, 32F));
        assertEquals(8F, instance.getRotationalSpeed());

        config("0.0", true);
        // A multiplier of 0 stops the shown rotation, whatever the real speed.
        assertEquals(0F, (float) handler(mixin).invoke(mixin, 64F));
    }

    /**
     * Writes both settings in full, then builds a new mod instance so they are read again before
     * the next handler call.
     */
    private void config(String multiplier, boolean slowContraptions) throws Exception {
        Path dir = Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(dir.resolve("welvidex-client.toml"),
                "[client]\nvisualSpeedMultiplier = " + multiplier + "\nslowBearingContraptions = " + slowContraptions + "\n");
        new WelviDexMod(new ModContainer(WelviDexMod.MODID));
    }

    // The one private handler each mixin declares.
    private static Method handler(Object mixin) {
        // getSuperclass skips the anonymous subclass, whose own declared methods do not include
        // the handler; setAccessible lets the private handler be invoked.
        Method m = Arrays.stream(mixin.getClass().getSuperclass().getDeclaredMethods())
                .filter(x -> x.getName().startsWith("welvidex$")).findFirst().orElseThrow();
        m.setAccessible(true);
        return m;
    }
}
