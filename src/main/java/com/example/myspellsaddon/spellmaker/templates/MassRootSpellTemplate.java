/*
 * Immobilizes every living entity that the radius gather returns around the caster. Each one
 * receives Slowness at a configurable amplifier and Mining Fatigue for the same duration, plus
 * direct damage when the damage setting is positive. A particle burst at the caster's feet marks
 * the cast, and nothing is scheduled or repeated afterward.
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
 * "Mass Root" (INSTANT_CAST).
 *
 * <p>Locks down everything nearby in a configurable radius with a
 * high-amplifier Slowness (high enough to be functionally immobilized)
 * and Mining Fatigue for a configurable duration, with optional instant
 * damage on top.
 */
public class MassRootSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "mass_root";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.INSTANT_CAST;
    }

    @Override
    public String displayName() {
        return "Mass Root";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:spore_blossom_air", "Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("radius", 6.0f, "Radius"),
                ParamDef.floatParam("damage", 0.0f, "Damage (optional, 0 = pure lockdown)"),
                ParamDef.intParam("rootAmplifier", 6, "Slowness Amplifier (high = functionally immobilized)"),
                ParamDef.intParam("rootDurationTicks", 60, "Root Duration (ticks)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:spore_blossom_air"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A bound spell override replaces the whole cast.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        float radius = values.getFloat("radius", 6.0f);
        float damage = values.getFloat("damage", 0.0f);
        String school = values.getString("school", "irons_spellbooks:nature");
        // Amplifier is clamped to at least 0 and duration to at least one tick, and the default
        // amplifier of 6 gives Slowness VII.
        int rootAmplifier = Math.max(0, values.getInt("rootAmplifier", 6));
        int rootDurationTicks = Math.max(1, values.getInt("rootDurationTicks", 60));

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:spore_blossom_air"));
        if (particle != null) {
            // The burst is centered 0.1 above the caster's feet and is skipped when the particle
            // id does not resolve, without affecting the effects below.
            SpellMakerUtil.sendParticleBurst(level, caster.m_20185_(), caster.m_20186_() + 0.1, caster.m_20189_(), values, particle);
        }

        // The gather is centered on the caster's position, and each returned entity gets both
        // effects before any damage is applied to it.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), radius, caster)) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, rootDurationTicks, rootAmplifier, false, true));
            // Mining Fatigue uses a fixed amplifier of 1 regardless of rootAmplifier and shares
            // the root duration.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, rootDurationTicks, 1, false, true));
            // The default damage of 0 skips this call, so the cast is a pure lockdown unless
            // damage is set to a positive value.
            if (damage > 0.0f) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            }
        }
    }
}
