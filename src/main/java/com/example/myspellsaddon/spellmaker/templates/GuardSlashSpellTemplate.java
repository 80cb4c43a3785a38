/*
 * Performs an instant melee slash. cast first applies MobEffects.f_19606_ to the caster as a
 * guard, then draws a fan of particle lines across the cone. Finally it damages every other entity
 * passing m_6084_ whose bounding-box center lies within range and within coneAngleDegrees of the
 * look direction. rotateAroundY serves only the particle fan; the hit test uses a box query
 * followed by exact distance and angle checks.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * "Guard then Slash": gives the caster a short damage-resistance effect,
 * then performs an instant sweeping slash that damages every living entity
 * inside a cone in front of the caster.
 */
public class GuardSlashSpellTemplate implements SpellMakerTemplate {
    public String id() {
        return "guard_slash";
    }

    public TemplateCategory category() {
        return TemplateCategory.MELEE;
    }

    public String displayName() {
        return "Guard Slash";
    }

    /**
     * The keys and defaults here have to match the get calls in cast, since that is where each
     * value is read.
     */
    public List<ParamDef> params() {
        List<ParamDef> defs = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:sweep_attack", "Slash Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 4.5F, "Slash Range"),
                ParamDef.floatParam("coneAngleDegrees", 60.0F, "Cone Half-Angle (degrees off center)"),
                ParamDef.floatParam("damage", 10.0F, "Slash Damage"),
                ParamDef.intParam("guardDurationTicks", 20, "How Long the Caster's Damage Reduction Lasts (ticks)"),
                ParamDef.intParam("guardAmplifier", 1, "Resistance Amplifier (each level = 20% less incoming damage)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        defs.addAll(SpellMakerUtil.spellOnlyParams());
        return defs;
    }

    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;

        // Guard first, then slash.
        int guardDurationTicks = Math.max(1, params.getInt("guardDurationTicks", 20));
        // The amplifier is floored at 0 and the duration at 1 tick, so negative settings still
        // give a valid effect.
        int guardAmplifier = Math.max(0, params.getInt("guardAmplifier", 1));
        // This is applied before the damage loop, so the guard is already on the caster when the
        // slash resolves.
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, guardDurationTicks, guardAmplifier, false, true));

        float range = params.getFloat("range", 4.5F);
        float coneAngleDegrees = params.getFloat("coneAngleDegrees", 60.0F);
        float damage = params.getFloat("damage", 10.0F);
        String school = params.getString("school", "irons_spellbooks:evocation");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                params.getResourceLocation("particle", "minecraft:sweep_attack"));
        Vec3 origin = caster.m_146892_();
        Vec3 look = caster.m_20154_();

        // Cue: a few line segments fanning out through the slash cone.
        if (particle != null) {
            // i runs from -2 to 2, so with 60 degrees the lines sit at -60, -30, 0, 30 and 60
            // degrees around the look vector, marking both edges and the middle of the cone.
            for (int i = -2; i <= 2; i++) {
                double yawOffsetDeg = coneAngleDegrees * (i / 2.0D);
                Vec3 dir = rotateAroundY(look, Math.toRadians(yawOffsetDeg));
                SpellMakerUtil.spawnParticleLine(level, particle, origin, origin.m_82549_(dir.m_82490_(range)), 8);
            }
        }

        // This cube, with half-size range around the eye position, is only a coarse prefilter; the
        // true spherical distance is checked inside the loop.
        AABB searchBox = new AABB(
                origin.f_82479_ - range, origin.f_82480_ - range, origin.f_82481_ - range,
                origin.f_82479_ + range, origin.f_82480_ + range, origin.f_82481_ + range);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, searchBox, e -> e != caster && e.m_6084_())) {
            // Measured from the caster's eye position to the center of the target's bounding box,
            // not to its feet.
            Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(origin);
            double distance = toTarget.m_82553_();
            // Skips targets in the box corners beyond range, and targets at near-zero distance,
            // where normalizing toTarget gives no usable direction.
            if (distance > range || distance < 0.0001D) continue;
            // The dot product of two unit vectors is the cosine of the angle between them: a
            // target straight ahead gives 0 degrees, while one directly to the side gives 90 and
            // is skipped with the default 60. The angle is measured in 3D, so height difference
            // counts as well.
            double angle = Math.toDegrees(Math.acos(look.m_82541_().m_82526_(toTarget.m_82541_())));
            if (angle <= coneAngleDegrees) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, params);
            }
        }
    }

    /**
     * Rotates v about the vertical axis while keeping y; for example, (0, 0, 1) rotated by π/2
     * gives (1, 0, 0).
     */
    private static Vec3 rotateAroundY(Vec3 v, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3((v.f_82479_ * cos) + (v.f_82481_ * sin), v.f_82480_, (-v.f_82479_ * sin) + (v.f_82481_ * cos));
    }
}
