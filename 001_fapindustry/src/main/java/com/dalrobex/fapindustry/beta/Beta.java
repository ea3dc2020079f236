package com.dalrobex.fapindustry.beta;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * «Бурмалда Бета» — политический слой: режимы SOLO/PARTY/CLAN и войны.
 *
 * <p>Точка входа мода: регистрирует сеть, {@link BetaService} и команды. Темпы и
 * стоимости — в {@link BetaConfig}.
 */
@Mod("fapindustry")
public final class Beta {

    public static final Logger LOGGER = LogUtils.getLogger();
    public static final String BRAND = "burmalda-beta";

    /** Лениво загруженный конфиг. */
    private static volatile BetaConfig config;

    /**
     * Lazy load without a lock. Two threads racing on the first call may each read the file, and
     * the last write wins. The volatile field ensures a fully built config is seen by readers.
     */
    public static BetaConfig config() {
        BetaConfig c = config;
        if (c == null) {
            c = BetaConfig.load();
            config = c;
        }
        return c;
    }

    /** Перечитать config/burmalda_beta.json «на лету». */
    public static void reloadConfig() {
        // This swaps in a whole new object, so callers still holding an earlier config() result
        // keep the old values.
        config = BetaConfig.load();
    }

    public Beta(IEventBus modEventBus) {
        // Catching Throwable only logs the failure. Listeners registered before the failing step
        // stay registered.
        try {
            modEventBus.addListener(BetaNetworking::register);
            NeoForge.EVENT_BUS.register(BetaService.INSTANCE);
            // Команды регистрируются через общую шину NeoForge.
            NeoForge.EVENT_BUS.addListener(BetaCommands::register);
            // config() here triggers the first load, which writes the defaults file if it is
            // missing.
            LOGGER.info("[{}] политический слой активен: /base /party /clan /war "
                            + "(соло=4 чанка, пати=6, клан=9; защиты: механизмы Create + взрывы снарядов; слом коллектора овнером {} c)",
                    BRAND, config().collectorBreakSeconds);
        } catch (Throwable t) {
            LOGGER.error("[{}] инициализация провалилась — слой отключён", BRAND, t);
        }
    }
}
