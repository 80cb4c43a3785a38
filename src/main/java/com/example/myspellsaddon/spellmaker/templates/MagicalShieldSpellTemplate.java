package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.entity.ai.MagicalShieldManager;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * "Magical Shield" (UTILITY).
 *
 * <p>Activates an absorb shield on the caster through
 * {@link MagicalShieldManager} with a configurable absorb fraction and
 * mana cost per point of damage prevented, and deactivates it again
 * after a configurable duration.
 */
public class MagicalShieldSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "magical_shield";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UTILITY;
    }

    @Override
    public String displayName() {
        return "Magical Shield";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:enchant", "Activation Particle"),
                ParamDef.intParam("shieldDurationTicks", 100, "Shield Duration (ticks)"),
                ParamDef.floatParam("absorbPercent", 0.5f, "Fraction of Each Hit Prevented, Mana Permitting (0.5 = 50%)"),
                ParamDef.floatParam("manaCostPerDamage", 1.0f, "Mana Spent Per Point of Damage Prevented")));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:enchant"));
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        // Both values are passed through unclamped.
        float absorbPercent = values.getFloat("absorbPercent", 0.5f);
        float manaCostPerDamage = values.getFloat("manaCostPerDamage", 1.0f);
        // Floored at 1 so the deactivation is scheduled at least one tick after activation.
        int durationTicks = Math.max(1, values.getInt("shieldDurationTicks", 100));

        // The shield is activated before the particle lookup, so an unresolved particle never
        // prevents it.
        MagicalShieldManager.ShieldState shield =
                MagicalShieldManager.activate(caster, absorbPercent, manaCostPerDamage);

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:enchant"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, caster.m_20185_(),
                    caster.m_20186_() + caster.m_20206_() * 0.5, caster.m_20189_(), values, particle);
        }

        // Deactivation is scheduled once per cast for durationTicks later, and removes only this
        // cast's shield, so a recast keeps its own full duration.
        DelayedTaskScheduler.schedule(() -> MagicalShieldManager.deactivate(caster, shield), durationTicks);
    }
}
