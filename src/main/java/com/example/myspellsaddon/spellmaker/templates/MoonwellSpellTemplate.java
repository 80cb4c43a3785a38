/*
 * Heals living entities inside a sphere around the aimed point through a tick chain that
 * reschedules itself. cast fixes the center and clamped duration once, then starts tick at age 0.
 * Each tick can emit particles and a heal pulse, then queues the next tick one tick later with age
 * plus one through DelayedTaskScheduler. The same values and center are captured in every step, so
 * radius, interval and heal amounts are re-read from values on each tick.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Utility / <em>Moonwell</em> — a healing pool at the aimed point that pulses periodic healing to
 * living entities in radius, stronger at night.
 *
 * <p>The pool persists for {@code durationTicks}, re-scheduling itself every tick until the
 * duration runs out or the caster dies.</p>
 */
public class MoonwellSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "moonwell"; }
    @Override public TemplateCategory category() { return TemplateCategory.UTILITY; }
    @Override public String displayName() { return "Moonwell"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:glow", "Pool Particle"),
                ParamDef.floatParam("aimRange", 16.0F, "Aim Range"),
                ParamDef.floatParam("radius", 4.0F, "Pool Radius"),
                ParamDef.intParam("durationTicks", 160, "Pool Lifetime (ticks)"),
                ParamDef.intParam("pulseIntervalTicks", 20, "Ticks Between Heal Pulses"),
                ParamDef.floatParam("healPerPulse", 2.0F, "Heal Per Pulse (day)"),
                ParamDef.floatParam("nightMultiplier", 2.0F, "Heal Multiplier at Night")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:glow"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell override takes the cast, no pool is created and no tick chain starts.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("aimRange", 16.0F));
        // Clamped to at least 1 so the age-0 tick passes the age >= duration check; a duration of
        // 0 or less would end the chain before the first pulse.
        int duration = Math.max(1, values.getInt("durationTicks", 160));
        tick(level, caster, values, center, 0, duration);
    }

    private void tick(ServerLevel level, LivingEntity caster, ParamValues values,
                      Vec3 center, int age, int duration) {
        // Ages run from 0 to duration - 1, so the default 160 gives 160 ticks. The chain also
        // stops for good once caster.m_6084_() turns false, since no further tick is scheduled.
        if (!caster.m_6084_() || age >= duration) return;
        float radius = values.getFloat("radius", 4.0F);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:glow"));
        // Particles fire on ages 0, 4, 8 and so on, independently of the heal interval.
        if (particle != null && age % 4 == 0) {
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.3, center.f_82481_, values, particle);
        }
        int interval = Math.max(1, values.getInt("pulseIntervalTicks", 20));
        // Age 0 counts as a pulse, so the first heal lands on the cast tick. With the defaults,
        // pulses happen at ages 0, 20, …, 140: eight pulses in all.
        if (age % interval == 0) {
            // When level.m_46462_() is true, the heal is multiplied by nightMultiplier. With the
            // defaults that is 2.0 × 2.0 = 4.0, and 2.0 otherwise.
            float heal = values.getFloat("healPerPulse", 2.0F)
                    * (level.m_46462_() ? values.getFloat("nightMultiplier", 2.0F) : 1.0F);
            // A cube of half-width radius is only the broad query; the squared-distance check
            // below trims its corners down to a sphere.
            AABB box = new AABB(
                    center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                    center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
            // The caster is not filtered out here, so it is healed too whenever it stands inside
            // the radius.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
                if (target.m_20182_().m_82557_(center) <= radius * radius) {
                    target.m_5634_(heal);
                }
            }
        }
        // Scheduling happens on every tick that got past the stop check, whether or not it pulsed.
        DelayedTaskScheduler.schedule(
                () -> tick(level, caster, values, center, age + 1, duration), 1);
    }
}
