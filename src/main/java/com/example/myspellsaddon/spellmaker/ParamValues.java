package com.example.myspellsaddon.spellmaker;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * The values a cast reads, by param name. Each getter returns the given default when the key is missing or its
 * value does not parse. Values never change once made, so scheduled tasks can read them later.
 */
public final class ParamValues {
    private final Map<String, String> values;

    public ParamValues(Map<String, String> values) {
        this.values = Map.copyOf(values);
    }

    /** The defaults of every param the template declares. */
    public static ParamValues defaultsFor(SpellMakerTemplate template) {
        Map<String, String> defaults = new LinkedHashMap<>();
        for (ParamDef def : template.params()) {
            defaults.put(def.key(), String.valueOf(def.defaultValue()));
        }
        return new ParamValues(defaults);
    }

    /** These values with the given ones laid over them. */
    public ParamValues with(Map<String, String> overrides) {
        Map<String, String> merged = new LinkedHashMap<>(values);
        merged.putAll(overrides);
        return new ParamValues(merged);
    }

    public float getFloat(String key, float dflt) {
        try {
            return values.containsKey(key) ? Float.parseFloat(values.get(key).trim()) : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public int getInt(String key, int dflt) {
        try {
            return values.containsKey(key) ? Integer.parseInt(values.get(key).trim()) : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public boolean getBoolean(String key, boolean dflt) {
        String value = values.get(key);
        if ("true".equalsIgnoreCase(value)) return true;
        if ("false".equalsIgnoreCase(value)) return false;
        return dflt;
    }

    public String getString(String key, String dflt) {
        return values.getOrDefault(key, dflt);
    }

    public ResourceLocation getResourceLocation(String key, String dfltId) {
        ResourceLocation id = ResourceLocation.m_135820_(values.getOrDefault(key, dfltId));
        return id != null ? id : ResourceLocation.m_135820_(dfltId);
    }
}
