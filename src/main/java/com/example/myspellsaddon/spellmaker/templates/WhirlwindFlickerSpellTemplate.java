/*
 * Runs a combination spell that places a ring of damaging zones around where the caster stands,
 * then moves the caster to each zone in turn. cast computes the ring points once from the caster's
 * starting position. It starts an independent zoneTick chain for every point and then begins the
 * flickerTick chain at index 0. Each chain reschedules itself through DelayedTaskScheduler, and
 * all of them share only the caster, the values and the fixed point list. The zones and the
 * flicker run side by side. Each chain stops on its own when its caster check fails or it reaches
 * its end.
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

/**
 * Places a ring of lingering whirlwind zones around the caster, then flickers
 * the caster through each one in sequence — a strike on arrival at every whirlwind,
 * then an optional return to the starting position after completing the full circuit.
 */
public class WhirlwindFlickerSpellTemplate implements SpellMakerTemplate {

    /**
     * This is the upper limit on the ring size. Together with the lower limit of 2 applied in
     * cast, there are always between 2 and 8 zones.
     */
    private static final int MAX_WHIRLWIND_COUNT = 8;

    @Override public String id() { return "whirlwind_flicker"; }
    @Override public String displayName() { return "Whirlwind Flicker"; }
    @Override public TemplateCategory category() { return TemplateCategory.COMBO; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("whirlwindParticle", "minecraft:cloud", "Whirlwind Particle"),
                ParamDef.particleParam("flickerParticle", "minecraft:poof", "Flicker Teleport Particle"),
                ParamDef.particleParam("strikeParticle", "minecraft:sweep_attack", "Arrival Strike Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("whirlwindCount", 5, "Whirlwinds Placed in the Ring (capped at " + MAX_WHIRLWIND_COUNT + ")"),
                ParamDef.floatParam("ringRadius", 6f, "Ring Radius Around the Caster's Current Position"),
                ParamDef.intParam("flickerDelayTicks", 4, "Ticks Between Each Flicker"),
                ParamDef.boolParam("returnToOrigin", true, "Teleport Back to the Starting Point After the Full Circuit"),
                ParamDef.floatParam("strikeDamage", 8f, "Damage Dealt on Arrival at Each Whirlwind"),
                ParamDef.floatParam("strikeRadius", 2.5f, "Arrival Strike Radius"),
                ParamDef.floatParam("zoneRadius", 2f, "Each Whirlwind's Own Lingering Radius"),
                ParamDef.intParam("zoneDurationTicks", 60, "How Long Each Whirlwind Keeps Pulsing After Being Placed"),
                ParamDef.intParam("zonePulseIntervalTicks", 10, "Ticks Between Each Whirlwind's Own Pulses"),
                ParamDef.floatParam("zoneDamagePerPulse", 2f, "Damage Per Whirlwind Pulse"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Vec3 origin = caster.m_20182_();
        // The count is clamped to at least 2. For example, a requested 1 becomes 2 and a requested
        // 12 becomes 8.
        int whirlwindCount = Math.min(MAX_WHIRLWIND_COUNT, Math.max(2, values.getInt("whirlwindCount", 5)));
        float ringRadius = values.getFloat("ringRadius", 6f);

        // Build the ring of whirlwind zone positions around the origin point.
        List<Vec3> points = new ArrayList<>();
        for (int i = 0; i < whirlwindCount; i++) {
            // The points are spaced evenly around the circle. With 5 whirlwinds they fall at 0,
            // 72, 144, 216 and 288 degrees, and the flicker visits them in that order.
            double angle = (Math.PI * 2 * i) / whirlwindCount;
            // The points keep the origin's height, so the ring is flat even on uneven ground.
            points.add(origin.m_82520_(Math.cos(angle) * ringRadius, 0, Math.sin(angle) * ringRadius));
        }

        // Start every whirlwind zone lingering at once.
        for (Vec3 point : points) {
            // These values are read again on every loop pass, but since values does not change,
            // every zone gets the same duration and interval.
            int zoneDuration = Math.max(1, values.getInt("zoneDurationTicks", 60));
            int pulseInterval = Math.max(1, values.getInt("zonePulseIntervalTicks", 10));
            // Each call runs its first tick right away and schedules the rest, so all zones start
            // on the same tick as the cast.
            zoneTick(level, caster, values, point, 0, pulseInterval, zoneDuration);
        }

        // Begin the flicker sequence.
        int flickerDelay = Math.max(1, values.getInt("flickerDelayTicks", 4));
        // The origin captured before any teleport is passed along so that the optional return goes
        // back to where the cast began.
        flickerTick(level, caster, values, points, 0, origin, flickerDelay);
    }

    /** Flickers to points[index], strikes once on arrival, then schedules the next step. */
    private void flickerTick(ServerLevel level, LivingEntity caster, ParamValues values,
                             List<Vec3> points, int index, Vec3 origin, int flickerDelay) {
        // If the caster check fails, the chain stops silently with no return teleport. The zone
        // chains stop on the same check.
        if (!caster.m_6084_()) return;

        // The circuit finishes when index has gone past the last point. This happens one
        // flickerDelay after the strike at the final whirlwind.
        if (index >= points.size()) {
            // Full circuit complete — optionally snap back to where the cast began.
            if (values.getBoolean("returnToOrigin", true)) {
                ParticleOptions flickerParticle = SpellMakerUtil.resolveParticle(
                        values.getResourceLocation("flickerParticle", "minecraft:poof"));
                if (flickerParticle != null) {
                    // The departure particles appear at the caster's current position, which is
                    // the last whirlwind, just before the move.
                    level.m_8767_(flickerParticle, caster.m_20185_(), caster.m_20186_() + 1, caster.m_20189_(),
                            10, 0.2, 0.3, 0.2, 0.02);
                }
                // The caster is moved via m_6021_ to the exact origin coordinates recorded at cast
                // time.
                caster.m_6021_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            }
            return;
        }

        Vec3 point = points.get(index);

        // Flicker (teleport) to this whirlwind's position.
        ParticleOptions flickerParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("flickerParticle", "minecraft:poof"));
        if (flickerParticle != null) {
            // The flicker particles are drawn at the destination, 1 above the point, before the
            // caster moves there.
            level.m_8767_(flickerParticle, point.f_82479_, point.f_82480_ + 1, point.f_82481_,
                    10, 0.2, 0.3, 0.2, 0.02);
        }
        caster.m_6021_(point.f_82479_, point.f_82480_, point.f_82481_);

        // Strike on arrival.
        ParticleOptions strikeParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("strikeParticle", "minecraft:sweep_attack"));
        if (strikeParticle != null) {
            level.m_8767_(strikeParticle, point.f_82479_, point.f_82480_ + 0.5, point.f_82481_,
                    14, 0.3, 0.3, 0.3, 0.03);
        }
        float strikeDamage = values.getFloat("strikeDamage", 8f);
        float strikeRadius = values.getFloat("strikeRadius", 2.5f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        // The strike is centered on the ring point itself rather than on wherever the caster
        // actually ends up after the move.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, point, strikeRadius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, strikeDamage, school, values);
        }

        // Each step delays the next by flickerDelay, which has a floor of 1. A 5-point circuit
        // with delay 4 therefore takes 20 ticks after the first arrival to finish.
        DelayedTaskScheduler.schedule(
                () -> flickerTick(level, caster, values, points, index + 1, origin, flickerDelay),
                flickerDelay);
    }

    /** Pulses damage around one whirlwind's position until its duration elapses. */
    private void zoneTick(ServerLevel level, LivingEntity caster, ParamValues values,
                          Vec3 center, int age, int pulseInterval, int zoneDuration) {
        // A zone stops as soon as the caster check fails, even if it has ticks left.
        if (!caster.m_6084_() || age >= zoneDuration) return;

        ParticleOptions whirlwindParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("whirlwindParticle", "minecraft:cloud"));
        if (whirlwindParticle != null) {
            // Particles are drawn on every tick the zone is alive, while damage is dealt only on
            // pulse ticks.
            level.m_8767_(whirlwindParticle, center.f_82479_, center.f_82480_ + 0.3, center.f_82481_,
                    3, 0.4, 0.6, 0.4, 0.01);
        }

        // Pulses happen on ages divisible by the interval, starting at age 0. With interval 10 and
        // duration 60, the pulses fall at ages 0, 10, 20, 30, 40 and 50, which is six in total.
        if (age % pulseInterval == 0) {
            float zoneRadius = values.getFloat("zoneRadius", 2f);
            float damage = values.getFloat("zoneDamagePerPulse", 2f);
            String school = values.getString("school", "irons_spellbooks:evocation");
            for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, zoneRadius, caster)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            }
        }

        // Each zone reschedules itself with a delay of 1, so its age counts ticks since the cast.
        DelayedTaskScheduler.schedule(
                () -> zoneTick(level, caster, values, center, age + 1, pulseInterval, zoneDuration), 1);
    }
}
