// Stand-in for UniversalBlocking's rule API: keeps the rules it is given.
package com.universalblocking.api;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Rules handed in by other mods, per owner: item id -> flag letters ("D U I P B A C"). */
public final class UniversalBlockingRules {
    private static final Logger LOGGER = LoggerFactory.getLogger("UniversalBlocking");
    private static final Map<String, Map<String, String>> RULES = new LinkedHashMap<>();

    private UniversalBlockingRules() {
    }

    /** Replaces every rule of {@code owner} with {@code itemFlags}. */
    public static synchronized void setRules(String owner, Map<String, String> itemFlags) {
        RULES.put(owner, new LinkedHashMap<>(itemFlags));
        LOGGER.info("Rules of {}: {}", owner, itemFlags);
    }

    public static synchronized void clearRules(String owner) {
        RULES.remove(owner);
    }

    /** A copy of the rules {@code owner} set; empty when none. */
    public static synchronized Map<String, String> rules(String owner) {
        return new LinkedHashMap<>(RULES.getOrDefault(owner, Map.of()));
    }
}
