package com.example.myspellsaddon.spellmaker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The custom spell names the client knows, keyed by the full spell ID string. */
public final class ClientSpellNameCache {
    private ClientSpellNameCache() {
    }

    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();

    /** The custom name, or null when none is set. */
    public static String get(String spellIdString) {
        return NAMES.get(spellIdString);
    }

    public static void put(String spellIdString, String name) {
        NAMES.put(spellIdString, name);
    }
}
