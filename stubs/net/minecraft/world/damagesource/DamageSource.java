// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceLocation type;
    private final Entity causingEntity;

    public DamageSource(ResourceLocation type, Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    /** getEntity: who caused the damage. */
    public Entity m_7639_() { return causingEntity; }

    @Override public String toString() { return type.toString(); }
}
