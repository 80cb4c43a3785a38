// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** The value under the id, or null for an unknown id. */
    V getValue(ResourceLocation id);

    ResourceLocation getKey(V value);

    Collection<V> getValues();
}
