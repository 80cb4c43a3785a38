/*
 * Gives the caster an instant escape: a particle burst at the feet, then two timed effects on the
 * caster alone, both lasting effectDurationTicks. No other entity is affected and nothing is
 * scheduled for later.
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
 * Smoke bomb escape: a burst of smoke at the caster's feet, then invisibility and a brief
 * speed boost for the caster.
 */
public class SmokeBombEscapeSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "smoke_bomb_escape"; }
    @Override public TemplateCategory category() { return TemplateCategory.INSTANT_CAST; }
    @Override public String displayName() { return "Smoke Bomb Escape"; }

    @Override
    public List<ParamDef> params() {
        // Unlike the damaging templates, this declares no school, damage or spell-only entries.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:large_smoke", "Smoke Particle"),
                ParamDef.intParam("effectDurationTicks", 100, "Invisibility/Speed Duration (ticks)"),
                ParamDef.intParam("speedAmplifier", 1, "Speed Amplifier")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:large_smoke"));
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Duration is floored at 1 tick so the effects always have a positive length.
        int durationTicks = Math.max(1, values.getInt("effectDurationTicks", 100));
        // Negative amplifiers are raised to 0, the effect's base level.
        int speedAmplifier = Math.max(0, values.getInt("speedAmplifier", 1));

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:large_smoke"));
        // The burst sits 0.2 above the caster's feet. An unresolvable particle id skips it but
        // still applies both effects.
        if (particle != null) SpellMakerUtil.sendParticleBurst(level, caster.m_20185_(), caster.m_20186_() + 0.2, caster.m_20189_(), values, particle);

        // This effect always uses amplifier 0 and passes false for both trailing flags. The next
        // one passes true for its last flag, so the two effects differ in that setting.
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19609_, durationTicks, 0, false, false));
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19596_, durationTicks, speedAmplifier, false, true));
    }
}
