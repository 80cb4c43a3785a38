// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/** Effects are stored on entities, not simulated: the vanilla ones do nothing on their ticks here. */
public class MobEffect {
    public MobEffect(MobEffectCategory category, int color) {
    }

    /** applyEffectTick: runs on each tick that isDurationEffectTick allows. */
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    /** isDurationEffectTick */
    public boolean m_6584_(int duration, int amplifier) { return false; }

    @Override public String toString() { return String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(this)); }
}
