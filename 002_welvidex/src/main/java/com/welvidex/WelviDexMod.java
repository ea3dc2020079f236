/*
 * Registers the mod's client config file and, on the client only, tries to add NeoForge's built-in
 * config screen for it. The config screen hookup uses reflection and a dynamic proxy, so the mod
 * class names no client-only types directly. If any lookup or registration step fails, the screen
 * is skipped and only the config file is used.
 */
package com.welvidex;

import com.welvidex.config.WelviDexConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.function.Supplier;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod(WelviDexMod.MODID)
public class WelviDexMod {
    public static final String MODID = "welvidex";

    public WelviDexMod(ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.CLIENT, WelviDexConfig.SPEC, "welvidex-client.toml");

        // Client classes are only looked up reflectively, and only on the client.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registerNativeConfigScreen(modContainer);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerNativeConfigScreen(ModContainer modContainer) {
        // Any Throwable, such as a missing class or a failed registration call, abandons the
        // screen registration without affecting the config.
        try {
            Class<?> factoryClass = Class.forName("net.neoforged.neoforge.client.gui.IConfigScreenFactory");
            Class<?> screenClass = Class.forName("net.neoforged.neoforge.client.gui.ConfigurationScreen");

            // The proxy handles only createScreen. It looks up the ConfigurationScreen constructor
            // whose parameter types exactly match the called method's, then passes the call's
            // arguments straight through. Any other method called on the proxy returns null.
            Object factory = Proxy.newProxyInstance(
                    WelviDexMod.class.getClassLoader(),
                    new Class<?>[] { factoryClass },
                    (proxy, method, args) -> {
                        if ("createScreen".equals(method.getName())) {
                            Constructor<?> constructor = screenClass.getConstructor(method.getParameterTypes());
                            return constructor.newInstance(args);
                        }
                        return null;
                    });

            // Raw casts are needed because the extension point type is only known at runtime. The
            // supplier hands out the same proxy instance every time.
            modContainer.registerExtensionPoint((Class) factoryClass, (Supplier) () -> factory);
        } catch (Throwable ignored) {
            // The in-game config screen is optional; the config file still applies.
        }
    }
}
