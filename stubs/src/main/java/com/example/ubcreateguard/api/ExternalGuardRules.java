// Stand-in for UBCreateGuard's ExternalGuardRules: the rule overrides other mods hand in, kept as given.
package com.example.ubcreateguard.api;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ExternalGuardRules {
    private static final Map<String, Set<String>> PRODUCTION = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> STORAGE = new ConcurrentHashMap<>();

    private ExternalGuardRules() {
    }

    /** Item ids whose production by machines is blocked, per owning mod. */
    public static void setProductionOverrides(Collection<String> itemIds, String owner) {
        PRODUCTION.put(owner, Collections.unmodifiableSet(new LinkedHashSet<>(itemIds)));
    }

    /** Item ids that machines may not store, per owning mod. */
    public static void setStorageOverrides(Collection<String> itemIds, String owner) {
        STORAGE.put(owner, Collections.unmodifiableSet(new LinkedHashSet<>(itemIds)));
    }

    public static void clearAll(String owner) {
        PRODUCTION.remove(owner);
        STORAGE.remove(owner);
    }

    public static Set<String> getProductionOverrides(String owner) {
        return PRODUCTION.getOrDefault(owner, Set.of());
    }

    public static Set<String> getStorageOverrides(String owner) {
        return STORAGE.getOrDefault(owner, Set.of());
    }
}
