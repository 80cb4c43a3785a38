/*
 * Finds the living entity nearest the caster, deals it a light bind hit, and applies a mob effect.
 * It then gives DelayedTaskScheduler a closure that runs breakStrike after the configured delay.
 * The closure captures the level, caster, values, target and resolved bind effect, so breakStrike
 * reads the same parameter values and tests for the very effect the bind applied. Strong or weak
 * damage depends only on whether that effect is still on the target when the task runs. With the
 * defaults, a 30-tick delay against a 60-tick bind means an unhindered target takes the 16-damage
 * break.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Two-phase combo: BIND hits the nearest target immediately with light
 * damage and a near-immobilizing effect, and BREAK lands only after
 * {@code breakDelayTicks}. If the bind is still active at that point,
 * the BREAK strike is hard; if it has already worn off, the BREAK
 * strike is noticeably weaker.
 */
public class BindAndBreakComboSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() { return "bind_and_break_combo"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.COMBO; }

    @Override
    public String displayName() { return "Bind & Break"; }

    @Override
    public List<ParamDef> params() {
        // The getter fallbacks in cast and breakStrike repeat each default here as a literal, so a
        // changed default must be changed in both places to stay consistent when a value is
        // absent.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("bindParticle", "minecraft:crit", "Bind Particle"),
                ParamDef.particleParam("breakParticle", "minecraft:sweep_attack", "Break Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 5.0f, "Target Search Range"),
                ParamDef.floatParam("bindDamage", 1.5f, "Initial Bind Hit Damage"),
                ParamDef.mobEffectParam("bindEffect", "minecraft:slowness", "Bind Effect"),
                ParamDef.intParam("bindAmplifier", 3, "Bind Effect Amplifier (high = functionally immobilized)"),
                ParamDef.intParam("bindDurationTicks", 60, "Bind Effect Duration (ticks)"),
                ParamDef.intParam("breakDelayTicks", 30, "Ticks Before the Break Strike Lands"),
                ParamDef.floatParam("breakDamage", 16.0f, "Break Damage if the Bind Is Still Active"),
                ParamDef.floatParam("breakDamageIfBindGone", 4.0f, "Break Damage if the Bind Already Wore Off"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        // The shared spell-only parameters go after this template's own entries, so the combo's
        // parameters come first in the list.
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override reports that it handled the cast, no bind, effect or
        // scheduled break happens.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Nothing in range: the spell does nothing.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(),
                values.getFloat("range", 5.0f), caster);
        if (target == null) return;
        // BIND: immediate hit plus the bind effect.
        String school = values.getString("school", "irons_spellbooks:evocation");
        // An id that does not resolve gives null, which skips only the visual; the bind damage and
        // effect still apply.
        ParticleOptions bindParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("bindParticle", "minecraft:crit"));
        if (bindParticle != null) {
            // Eight particles spawn at the target's vertical midpoint (base y plus half its
            // height), spread 0.3 on each axis.
            level.m_8767_(bindParticle, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_(), 8, 0.3, 0.3, 0.3, 0.03);
        }
        SpellMakerUtil.applyDamage(level, caster, caster, target, values.getFloat("bindDamage", 1.5f), school, values);
        MobEffect bindEffect = SpellMakerUtil.resolveMobEffect(values.getResourceLocation("bindEffect", "minecraft:slowness"));
        // Both values are clamped so the effect instance is well formed; for example, an amplifier
        // of -2 becomes 0 and a duration of 0 becomes 1 tick.
        int bindAmplifier = Math.max(0, values.getInt("bindAmplifier", 3));
        int bindDurationTicks = Math.max(1, values.getInt("bindDurationTicks", 60));
        if (bindEffect != null) {
            // The two flags mark the effect as not ambient and with visible particles.
            target.m_7292_(new MobEffectInstance(bindEffect, bindDurationTicks, bindAmplifier, false, true));
        }
        // Schedule the BREAK strike after the delay.
        int breakDelay = Math.max(1, values.getInt("breakDelayTicks", 30));
        // A delay of at least 1 tick keeps the break out of this call. bindEffect may be null
        // here, which forces the weak branch later.
        DelayedTaskScheduler.schedule(() -> breakStrike(level, caster, values, target, bindEffect), breakDelay);
    }

    private void breakStrike(ServerLevel level, LivingEntity caster, ParamValues values,
                             LivingEntity target, MobEffect bindEffect) {
        // If either the caster or the target fails the liveness check when the task runs, the
        // break is dropped with no damage or particles.
        if (!caster.m_6084_() || !target.m_6084_()) return;
        // This is false whenever the effect id did not resolve, so the weaker
        // breakDamageIfBindGone value (4 by default instead of 16) is used.
        boolean stillBound = bindEffect != null && target.m_21023_(bindEffect);
        float damage = stillBound ? values.getFloat("breakDamage", 16.0f)
                : values.getFloat("breakDamageIfBindGone", 4.0f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        ParticleOptions breakParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("breakParticle", "minecraft:sweep_attack"));
        if (breakParticle != null) {
            // The particle count also signals the outcome: 16 for a bound hit and 6 for the weak
            // one.
            int count = stillBound ? 16 : 6;
            level.m_8767_(breakParticle, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_(), count, 0.4, 0.4, 0.4, 0.05);
        }
        SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
    }
}
