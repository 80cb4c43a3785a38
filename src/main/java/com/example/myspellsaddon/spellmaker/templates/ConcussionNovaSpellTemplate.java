/*
 * Unique spell that, for a set number of ticks, repeatedly damages and shoves living entities
 * around the caster. cast() clamps the duration and starts pulse() at age 0. pulse() reschedules
 * itself through DelayedTaskScheduler one tick at a time, carrying age and duration forward, and
 * fires a pulse only on ticks that are multiples of the interval. Settings and the caster's
 * position are read again on each pulse, so the nova follows a moving caster.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class ConcussionNovaSpellTemplate implements SpellMakerTemplate {

    @Override public String id() {
        return "concussion_nova";
    }

    @Override public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override public String displayName() {
        return "Concussion Nova";
    }

    @Override public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:sonic_boom", "Pulse Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("radius", 4.0f, "Pulse Radius"),
                ParamDef.intParam("durationTicks", 100, "Total Duration (ticks)"),
                ParamDef.intParam("pulseIntervalTicks", 15, "Ticks Between Pulses"),
                ParamDef.floatParam("damage", 4.0f, "Damage Per Pulse"),
                ParamDef.floatParam("knockback", 0.8f, "Outward Knockback Per Pulse"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:sonic_boom"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        // Clamping to at least 1 makes sure the age-0 pulse fires even when the configured
        // duration is zero or negative.
        int duration = Math.max(1, values.getInt("durationTicks", 100));
        pulse(level, caster, values, 0, duration);
    }

    // Runs once per tick until the duration ends or the caster dies; fires a pulse every interval.
    private void pulse(ServerLevel level, LivingEntity caster, ParamValues values, int age, int duration) {
        // This guard is the only exit from the self-rescheduling chain. Once it returns, no
        // further tick is queued.
        if (!caster.m_6084_() || age >= duration) {
            return;
        }

        // The interval is clamped to at least 1 so the modulo below never divides by zero. With
        // the defaults (100 ticks, interval 15), pulses fire at ages 0, 15, 30, 45, 60, 75 and 90,
        // seven in total.
        int interval = Math.max(1, values.getInt("pulseIntervalTicks", 15));
        if (age % interval == 0) {
            float radius = values.getFloat("radius", 4.0f);
            float damage = values.getFloat("damage", 4.0f);
            float knockback = values.getFloat("knockback", 0.8f);
            String school = values.getString("school", "irons_spellbooks:evocation");

            // The pulse centre is raised by half of the caster's m_20206_ value.
            Vec3 center = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.5, 0);

            ParticleOptions particle = SpellMakerUtil.resolveParticle(
                    values.getResourceLocation("particle", "minecraft:sonic_boom"));
            if (particle != null) {
                SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_, center.f_82481_, values, particle);
            }

            List<LivingEntity> hit = SpellMakerUtil.gatherInRadius(level, center, radius, caster);
            for (LivingEntity target : hit) {
                // The caster fills both attacker slots of applyDamage, and damage lands before any
                // knockback.
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                // Only exactly zero skips the push. A negative value reverses the horizontal
                // direction and the lift.
                if (knockback != 0.0f) {
                    Vec3 away = target.m_20182_().m_82546_(caster.m_20182_());
                    // When target and caster nearly coincide (m_82556_ under 0.0001), the fixed
                    // (0, 0.2, 0) is used instead of m_82541_. Its zero x and z mean such a target
                    // is only lifted.
                    away = away.m_82556_() < 0.0001 ? new Vec3(0, 0.2, 0) : away.m_82541_();
                    // The push is added to the target's existing m_20184_ value. The x and z of
                    // away are scaled by knockback, while the lift is always 0.25 × knockback;
                    // with 0.8 that adds 0.2 upward.
                    target.m_20256_(target.m_20184_()
                            .m_82520_(away.f_82479_ * knockback, 0.25 * knockback, away.f_82481_ * knockback));
                    target.f_19864_ = true;
                }
            }
        }

        // Rescheduling happens on every tick, pulse or not, so age counts ticks and the age %
        // interval test lines up with elapsed time.
        DelayedTaskScheduler.schedule(() -> pulse(level, caster, values, age + 1, duration), 1);
    }

}
