// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package io.redspace.ironsspellbooks.api.config;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import net.minecraft.resources.ResourceLocation;

public class DefaultConfig {
    public DefaultConfig setSchoolResource(ResourceLocation school) { return this; }

    public DefaultConfig setMinRarity(SpellRarity rarity) { return this; }

    public DefaultConfig setMaxLevel(int maxLevel) { return this; }

    public DefaultConfig setCooldownSeconds(double seconds) { return this; }

    public DefaultConfig build() { return this; }
}
