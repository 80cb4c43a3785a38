// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/** A school of magic; its spells deal damage of the school's own damage type. */
public class SchoolType {
    private final ResourceLocation damageType;

    public SchoolType(ResourceLocation damageType) {
        this.damageType = damageType;
    }

    public DamageSource getDamageSource(Entity projectile, Entity attacker) {
        return new DamageSource(damageType, attacker);
    }
}
