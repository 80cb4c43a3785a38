/*
 * Implements a self-buff spell. cast() clamps the duration and both amplifiers from the editable
 * params, then applies two mob effects to the caster for the same number of ticks. If the particle
 * resolves, it also bursts particles one block above the caster's base position. No target is
 * searched for and nothing is scheduled.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Phase: grants the caster resistance at a high amplifier (near damage
 * immunity at the default level) plus a speed boost, both for
 * {@code durationTicks}, with an optional particle burst on the caster.
 *
 * <p>Pure self-buff — no target acquisition.
 */
public class PhaseSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "phase"; }
    @Override public TemplateCategory category() { return TemplateCategory.UTILITY; }
    @Override public String displayName() { return "Phase"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:portal", "Particle"),
                ParamDef.intParam("durationTicks", 40, "Duration (ticks)"),
                ParamDef.intParam("speedAmplifier", 1, "Speed Amplifier (potion level)"),
                ParamDef.intParam("resistanceAmplifier", 4, "Resistance Amplifier (4 = ~immune to normal damage)")
        ));
        // Appends one extra particle slot defaulting to portal, then the params shared by
        // spell-only templates.
        list.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:portal"));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Duration is floored at 1 tick and both amplifiers at 0, so negative settings still give
        // a level-one effect lasting at least one tick.
        int durationTicks = Math.max(1, values.getInt("durationTicks", 40));
        int speedAmplifier = Math.max(0, values.getInt("speedAmplifier", 1));
        int resistanceAmplifier = Math.max(0, values.getInt("resistanceAmplifier", 4));
        // The particle is resolved up front but used only after both effects are applied. A null
        // result just skips the burst.
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:portal"));

        // Both effects use durationTicks, so they expire together. The booleans are ambient false
        // and visible true, in MobEffectInstance constructor order.
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, durationTicks, resistanceAmplifier, false, true));
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19596_, durationTicks, speedAmplifier, false, true));

        if (particle != null) {
            // The burst sits a fixed 1 block above the caster's base Y, whatever the caster's
            // height.
            SpellMakerUtil.sendParticleBurst(level, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(), values, particle);
        }
    }
}
