/*
 * Unique spell that infects the living entity nearest the caster and lets the infection spread
 * between nearby entities for a limited time. cast() picks the first target, infects it, and
 * starts spreadTick(), which reschedules itself one tick later through DelayedTaskScheduler. A
 * single HashSet of infected entities is created per cast and shared by every later tick, so an
 * entity is infected at most once per cast. infect() is the one place where an entity joins that
 * set, shows particles, takes initial damage and gets the contagion effect.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class ContagionSpreadSpellTemplate implements SpellMakerTemplate {

    @Override public String id() {
        return "contagion_spread";
    }

    @Override public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override public String displayName() {
        return "Contagion Spread";
    }

    @Override public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("infectParticle", "minecraft:witch", "Infection Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("initialRange", 14.0f, "Range to Find the First Infected Target"),
                ParamDef.floatParam("spreadRadius", 4.0f, "Radius an Infected Target Can Spread the Contagion Within"),
                ParamDef.intParam("checkIntervalTicks", 10, "Ticks Between Each Spread Check"),
                ParamDef.intParam("spreadDurationTicks", 100, "Total Duration the Contagion Can Keep Spreading"),
                ParamDef.floatParam("initialDamage", 4.0f, "Damage Dealt the Instant a Target Gets Infected"),
                ParamDef.mobEffectParam("contagionEffect", "minecraft:poison", "Contagion Effect"),
                ParamDef.intParam("contagionAmplifier", 1, "Contagion Effect Amplifier"),
                ParamDef.intParam("contagionDurationTicks", 80, "Contagion Effect Duration on Each Infected Target (ticks)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        float initialRange = values.getFloat("initialRange", 14.0f);

        LivingEntity firstTarget = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(), initialRange, caster);
        // If nothing lies within initialRange, the cast ends here and no spreading ticks are
        // scheduled.
        if (firstTarget == null) {
            return;
        }

        Set<LivingEntity> infected = new HashSet<>();
        infect(level, caster, values, firstTarget, infected);

        // Both values are clamped to at least 1. The interval is a modulo divisor, and the
        // duration floor guarantees the age-0 check. The defaults of 100 and 10 give spread checks
        // at ages 0, 10, …, 90, ten in all.
        int spreadDuration = Math.max(1, values.getInt("spreadDurationTicks", 100));
        int checkInterval = Math.max(1, values.getInt("checkIntervalTicks", 10));
        // Starting at age 0 lets the first target spread to its neighbours in the same tick it was
        // infected.
        spreadTick(level, caster, values, infected, 0, checkInterval, spreadDuration);
    }

    // Runs once per tick; every check interval each living infected target spreads to its neighbours.
    private void spreadTick(ServerLevel level, LivingEntity caster, ParamValues values, Set<LivingEntity> infected,
                            int age, int checkInterval, int spreadDuration) {
        // The chain depends on the caster passing m_6084_ for the whole spread, not on the
        // infected targets.
        if (!caster.m_6084_() || age >= spreadDuration) {
            return;
        }

        if (age % checkInterval == 0) {
            float spreadRadius = values.getFloat("spreadRadius", 4.0f);
            // A snapshot is needed because infect() adds to the live set inside the loop, and
            // iterating it directly would throw ConcurrentModificationException. Entities infected
            // during this check therefore spread only from the next check on.
            List<LivingEntity> currentlyInfected = new ArrayList<>(infected);
            for (LivingEntity source : currentlyInfected) {
                // A source that fails m_6084_ stays in the set, so it still blocks reinfection,
                // but it no longer spreads.
                if (!source.m_6084_()) {
                    continue;
                }
                for (LivingEntity nearby : SpellMakerUtil.gatherInRadius(level, source.m_20182_(), spreadRadius, caster)) {
                    // The check runs against the live set. If two sources share a neighbour in one
                    // check, only the first infects it.
                    if (!infected.contains(nearby)) {
                        infect(level, caster, values, nearby, infected);
                    }
                }
            }
        }

        DelayedTaskScheduler.schedule(
                () -> spreadTick(level, caster, values, infected, age + 1, checkInterval, spreadDuration), 1);
    }

    private void infect(ServerLevel level, LivingEntity caster, ParamValues values, LivingEntity target,
                        Set<LivingEntity> infected) {
        // The target is added before anything else, so the set records it even when the particles
        // or effect below are skipped.
        infected.add(target);

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("infectParticle", "minecraft:witch"));
        if (particle != null) {
            // Ten particles appear at the target's mid-height, spread 0.3 on each axis, with speed
            // 0.02.
            level.m_8767_(particle,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                    10, 0.3, 0.3, 0.3, 0.02);
        }

        String school = values.getString("school", "irons_spellbooks:nature");
        // Initial damage is dealt on every infection, including those made by spreading, with the
        // caster in both source slots.
        SpellMakerUtil.applyDamage(level, caster, caster, target,
                values.getFloat("initialDamage", 4.0f), school, values);

        MobEffect contagionEffect = SpellMakerUtil.resolveMobEffect(
                values.getResourceLocation("contagionEffect", "minecraft:poison"));
        // An effect id that does not resolve skips only the effect, since the damage above has
        // already been dealt.
        if (contagionEffect != null) {
            // The amplifier is clamped to 0 or more, so the default of 1 is the effect's second
            // level. The duration is kept to at least 1 tick. The booleans passed to
            // MobEffectInstance make it non-ambient with visible particles.
            int amplifier = Math.max(0, values.getInt("contagionAmplifier", 1));
            int durationTicks = Math.max(1, values.getInt("contagionDurationTicks", 80));
            target.m_7292_(new MobEffectInstance(contagionEffect, durationTicks, amplifier, false, true));
        }
    }

}
