/*
 * Runs a two-phase combo as a chain of self-rescheduling one-tick steps. cast starts gatherTick at
 * age 0, and each gatherTick pulls whatever SpellMakerUtil.gatherInRadius returns around the
 * caster toward it, optionally deals light damage, then schedules itself one tick later with age +
 * 1. When age reaches the gather duration, the chain calls strike once; strike damages targets in
 * its own radius and applies two timed effects. Each step rereads its numbers from the same
 * ParamValues, so nothing but the duration is fixed at cast time. If caster.m_6084_() is false on
 * any step, the chain ends without a strike.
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * COMBO template (Gather &amp; Strike): every enemy in range is pulled
 * toward the caster for a number of ticks, then struck with a follow-up
 * hit and left "knocked down" (heavy Slowness + Weakness).
 */
public class GatherStrikeSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "gather_strike";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.COMBO;
    }

    @Override
    public String displayName() {
        return "Gather & Strike";
    }

    @Override
    public List<ParamDef> params() {
        // A mutable copy is needed because List.of is immutable and the shared spell-only params
        // are appended below. The keys and defaults here must match the ones that gatherTick and
        // strike read.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("gatherParticle", "minecraft:portal", "Gather Particle"),
                ParamDef.particleParam("strikeParticle", "minecraft:sweep_attack", "Strike Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("gatherRadius", 6.0F, "Gather Radius Around the Caster"),
                ParamDef.intParam("gatherDurationTicks", 12, "How Long the Pull Lasts (ticks)"),
                ParamDef.floatParam("gatherStrength", 0.25F, "Pull Strength Per Tick"),
                ParamDef.floatParam("gatherDamagePerTick", 0.5F, "Light Damage Per Tick During the Pull (0 = pure setup, no damage)"),
                ParamDef.floatParam("strikeRadius", 3.5F, "Strike Radius on the Follow-Up Hit"),
                ParamDef.floatParam("strikeDamage", 22.0F, "Guaranteed Follow-Up Strike Damage"),
                ParamDef.intParam("knockdownDurationTicks", 50, "\"Knocked Down\" (Slowness + Weakness) Duration on the Struck Targets"),
                ParamDef.intParam("knockdownAmplifier", 4, "\"Knocked Down\" Slowness Amplifier"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override reports true, it has handled the cast, and none of the
        // gather or strike chain runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        // The floor of 1 means a zero or negative setting still gives one pull step before the
        // strike. With the default 12, pulls run at ages 0 to 11 and the strike fires on the step
        // with age 12.
        int gatherDuration = Math.max(1, values.getInt("gatherDurationTicks", 12));
        gatherTick(level, caster, values, 0, gatherDuration);
    }

    /**
     * age counts the pull steps already done. gatherDuration is captured at cast, so the length of
     * the chain cannot change mid-cast even though every other value is reread.
     */
    private void gatherTick(ServerLevel level, LivingEntity caster, ParamValues values, int age, int gatherDuration) {
        // This check comes before the strike branch, so a caster that fails it mid-pull cancels
        // the strike as well as any further pulls.
        if (!caster.m_6084_()) {
            return;
        }
        if (age >= gatherDuration) {
            strike(level, caster, values);
            return;
        }

        float gatherRadius = values.getFloat("gatherRadius", 6.0F);
        float gatherStrength = values.getFloat("gatherStrength", 0.25F);
        float damagePerTick = values.getFloat("gatherDamagePerTick", 0.5F);
        String school = values.getString("school", "irons_spellbooks:evocation");
        // The center is reread on every step, so the pull follows a moving caster rather than the
        // spot where the cast began.
        Vec3 center = caster.m_20182_();

        ParticleOptions gatherParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("gatherParticle", "minecraft:portal"));
        // If the particle cannot be resolved, only the visuals are skipped; the pull and damage
        // still run.
        if (gatherParticle != null && age % 2 == 0) {
            // Burst at the gather point every other tick.
            level.m_8767_(gatherParticle, center.f_82479_, center.f_82480_ + 0.5, center.f_82481_, 4,
                    gatherRadius * 0.3, 0.3, gatherRadius * 0.3, 0.01);
        }

        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, gatherRadius, caster)) {
            // toward runs from the target to the caster's current position.
            Vec3 toward = center.m_82546_(target.m_20182_());
            // Targets whose offset measures 1.0E-4 or less get no pull, only the optional damage
            // below.
            if (toward.m_82556_() > 1.0E-4) {
                Vec3 pull = toward.m_82541_().m_82490_(gatherStrength);
                // The outer components of pull are added to the current motion as they are. The
                // middle one is floored at 0 and scaled by 0.3, so the pull never adds a negative
                // middle component.
                target.m_20256_(target.m_20184_().m_82520_(pull.f_82479_, Math.max(pull.f_82480_, 0.0) * 0.3, pull.f_82481_));
                target.f_19864_ = true;
            }
            // A setting of 0 or below turns off per-step damage and leaves the pull as pure setup.
            if (damagePerTick > 0) {
                // Light setup damage during the pull.
                SpellMakerUtil.applyDamage(level, caster, caster, target, damagePerTick, school, values);
            }
        }

        // The chain recurses through the scheduler instead of looping, so each pull lands on a
        // separate tick. level, caster and values stay captured until the chain ends.
        DelayedTaskScheduler.schedule(() -> gatherTick(level, caster, values, age + 1, gatherDuration), 1);
    }

    /**
     * This runs exactly once per completed chain, from the step whose age equals gatherDuration.
     */
    private void strike(ServerLevel level, LivingEntity caster, ParamValues values) {
        float strikeRadius = values.getFloat("strikeRadius", 3.5F);
        float strikeDamage = values.getFloat("strikeDamage", 22.0F);
        String school = values.getString("school", "irons_spellbooks:evocation");
        // The floors keep negative settings from producing an invalid duration or amplifier for
        // the effect instances below.
        int knockdownDuration = Math.max(1, values.getInt("knockdownDurationTicks", 50));
        int knockdownAmplifier = Math.max(0, values.getInt("knockdownAmplifier", 4));

        // The position is taken at strike time. strikeRadius (default 3.5) is separate from
        // gatherRadius (6.0), so only targets pulled close enough are struck.
        Vec3 center = caster.m_20182_();

        ParticleOptions strikeParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("strikeParticle", "minecraft:sweep_attack"));
        if (strikeParticle != null) {
            level.m_8767_(strikeParticle, center.f_82479_, center.f_82480_ + 0.5, center.f_82481_, 20, strikeRadius * 0.4, 0.3, strikeRadius * 0.4, 0.03);
        }

        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, strikeRadius, caster)) {
            // Each struck target takes strikeDamage once and then two effects that share
            // knockdownDuration. Only the first effect's amplifier follows knockdownAmplifier; the
            // second is fixed at 1.
            SpellMakerUtil.applyDamage(level, caster, caster, target, strikeDamage, school, values);

            // "Knocked down": heavy slowness pins them in place,
            // weakness keeps them from swinging back.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, knockdownDuration, knockdownAmplifier, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, knockdownDuration, 1, false, true));
        }
    }
}
