/*
 * Implements a leap-and-slam spell template. params() lists the tunable values, and cast() reads
 * them, traces a block-only ray up to maxRange to pick a target point, then works out a parabolic
 * launch velocity and gives it to the caster. A particle burst marks the start. A task scheduled
 * through DelayedTaskScheduler for the computed flight time then bursts particles and damages
 * living entities around wherever the caster is at that moment. No state is shared between casts;
 * each cast captures its own values in the scheduled lambda.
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Launches the caster up and forward along a simple ballistic arc toward the aimed point, then
 * damages everything in a radius around where the caster is once the computed flight time has
 * passed, with particles at both the launch and landing points.
 */
public class LeapSlamSpellTemplate implements SpellMakerTemplate {

    /**
     * Per-tick downward acceleration used for both the rise and the fall in the arc maths, so
     * flight time and launch speed stay consistent with each other.
     */
    private static final double GRAVITY = 0.08;

    @Override public String id() { return "leap_slam"; }
    @Override public TemplateCategory category() { return TemplateCategory.MELEE; }
    @Override public String displayName() { return "Leap Slam"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:cloud", "Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("maxRange", 10f, "Max Range"),
                ParamDef.floatParam("arcHeight", 3f, "Arc Peak Height"),
                ParamDef.floatParam("damage", 20f, "Landing Damage"),
                ParamDef.floatParam("radius", 4f, "Landing Radius"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        // Adds one extra particle slot defaulting to cloud, alongside the main particle param.
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:cloud"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A bound-spell override, when present, replaces the whole leap, so nothing below runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float maxRange = values.getFloat("maxRange", 10f);
        float arcHeight = values.getFloat("arcHeight", 3f);
        float damage = values.getFloat("damage", 20f);
        float radius = values.getFloat("radius", 4f);
        String school = values.getString("school", "irons_spellbooks:fire");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:cloud"));

        // Where the leap is aimed: straight ahead, ray-traced against blocks only.
        Vec3 from = caster.m_146892_();
        Vec3 look = caster.m_20154_();
        Vec3 to = from.m_82549_(look.m_82490_(maxRange));
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // On a miss the leap aims at the far end of the ray, so the target is never further than
        // maxRange from the start point of the trace.
        Vec3 targetPos = hit.m_6662_() != HitResult.Type.MISS ? hit.m_82450_() : to;

        Vec3 start = caster.m_20182_();
        double dx = targetPos.f_82479_ - start.f_82479_;
        double dz = targetPos.f_82481_ - start.f_82481_;
        double dy = targetPos.f_82480_ - start.f_82480_;

        // Parabolic arc whose peak is at least arcHeight above the start and at least 0.5 above the
        // target; horizontal speed is chosen so the caster covers dx/dz over the rise and fall time.
        double peakHeight = Math.max(arcHeight, dy + 0.5);
        // Worked example: arcHeight 3, dy 0 gives peak 3, vy0 = sqrt(0.48) ≈ 0.693, tUp ≈ 8.66,
        // fall 3 gives tDown ≈ 8.66, total ≈ 17.3 ticks; a 10-block dx then gives vx ≈ 0.577 per
        // tick.
        double vy0 = Math.sqrt(2 * GRAVITY * peakHeight);
        double tUp = vy0 / GRAVITY;
        // Because peakHeight is at least dy + 0.5, fallDist is always at least 0.5.
        double fallDist = peakHeight - dy;
        double tDown = fallDist > 0 ? Math.sqrt(2 * fallDist / GRAVITY) : 0;
        // Keeps the divisor for vx and vz at least 1 tick.
        double totalTicks = Math.max(tUp + tDown, 1);

        double vx = dx / totalTicks;
        double vz = dz / totalTicks;
        caster.m_20334_(vx, vy0, vz);
        caster.f_19864_ = true; // sync the new velocity to the client
        caster.f_19789_ = 0;

        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, start.f_82479_, start.f_82480_ + 0.2, start.f_82481_, values, particle);
        }

        // Rounds the flight time to whole ticks, so 17.3 becomes 17, with a minimum of 1.
        int landTicks = Math.max(1, (int) Math.round(totalTicks));
        DelayedTaskScheduler.schedule(() -> {
            // Reads the caster's position when the task runs rather than using targetPos, so the
            // slam lands wherever the caster really ended up.
            Vec3 landPos = caster.m_20182_();
            if (particle != null) {
                SpellMakerUtil.sendParticleBurst(level, landPos.f_82479_, landPos.f_82480_ + 0.2, landPos.f_82481_, values, particle);
            }
            // The search area is a cube of half-width radius, not a sphere.
            AABB area = new AABB(landPos.f_82479_ - radius, landPos.f_82480_ - radius, landPos.f_82481_ - radius,
                    landPos.f_82479_ + radius, landPos.f_82480_ + radius, landPos.f_82481_ + radius);
            // The filter skips the caster itself and any entity for which m_6084_ returns false.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, area, e -> e != caster && e.m_6084_())) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            }
        }, landTicks);
    }
}
