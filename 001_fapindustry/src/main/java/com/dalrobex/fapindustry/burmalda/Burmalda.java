/*
 * Holds shared constants for the network channel, its version, the config file and the command,
 * plus one logger; the private constructor prevents instances.
 */
package com.dalrobex.fapindustry.burmalda;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public final class Burmalda {
    public static final String CHANNEL = "burmalda";
    public static final String NETWORK_VERSION = "2";
    public static final String CONFIG_FILE = "burmalda_config.json";
    public static final String COMMAND = "burmaldrop";
    public static final Logger LOGGER = LogUtils.getLogger();

    private Burmalda() {
    }

    public static void logBoot(String message) {
        // The message goes in as a placeholder argument, so any braces inside it print literally.
        LOGGER.info("[Burmaldrop] {}", message);
    }
}
