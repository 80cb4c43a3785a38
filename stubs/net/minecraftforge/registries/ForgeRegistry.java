// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> BY_KEY = new HashMap<>();
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    /** The registry behind a registry key, made on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> of(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) BY_KEY.computeIfAbsent(key.m_135782_(), k -> new ForgeRegistry<>());
    }

    public void register(ResourceLocation id, V value) {
        if (values.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        values.put(id, value);
        keys.put(value, id);
    }

    @Override public V getValue(ResourceLocation id) { return values.get(id); }

    @Override public ResourceLocation getKey(V value) { return keys.get(value); }

    @Override public Collection<V> getValues() { return Collections.unmodifiableCollection(values.values()); }
}
