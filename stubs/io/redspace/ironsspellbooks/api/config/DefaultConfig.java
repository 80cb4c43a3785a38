// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package io.redspace.ironsspellbooks.api.config;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import net.minecraft.resources.ResourceLocation;

public class DefaultConfig {
    public ResourceLocation schoolResource;
    public SpellRarity minRarity;
    public int maxLevel;
    public double cooldownInSeconds;

    public DefaultConfig setSchoolResource(ResourceLocation school) {
        this.schoolResource = school;
        return this;
    }

    public DefaultConfig setMinRarity(SpellRarity rarity) {
        this.minRarity = rarity;
        return this;
    }

    public DefaultConfig setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
        return this;
    }

    public DefaultConfig setCooldownSeconds(double seconds) {
        this.cooldownInSeconds = seconds;
        return this;
    }

    public DefaultConfig build() { return this; }
}
