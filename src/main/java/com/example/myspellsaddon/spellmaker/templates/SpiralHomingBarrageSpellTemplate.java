/*
 * Fires a timed volley of bolts from just in front of the caster, each leaving at a different
 * angle around the look direction and then curving toward the nearest living entity. cast clamps
 * the count and interval; fireShot launches one bolt and schedules the next after interval ticks,
 * and boltStep moves a bolt one segment per tick by rescheduling itself. Each segment starts where
 * the last ended, and a bolt's set of damaged entities passes through all of that bolt's steps.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A spiraling volley of homing bolts that each seek the nearest living entity.
 */
public class SpiralHomingBarrageSpellTemplate implements SpellMakerTemplate {

    /**
     * Caps shotCount; cast clamps it into 1..16.
     */
    private static final int MAX_SHOT_COUNT = 16;
    /**
     * Limit on segments per bolt, separate from range: at the minimum speed of 0.05 a bolt covers
     * only 60 × 0.05 = 3 blocks.
     */
    private static final int MAX_STEPS = 60;

    @Override
    public String id() { return "spiral_homing_barrage"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.MYTHIC; }

    @Override
    public String displayName() { return "Spiral Homing Barrage"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:soul_fire_flame", "Bolt Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("shotCount", 8, "Bolts Fired (capped at 16)"),
                ParamDef.intParam("fireIntervalTicks", 3, "Ticks Between Each Bolt Launching"),
                ParamDef.floatParam("spiralStepDegrees", 45f, "Angle Added Per Bolt Around the Spiral"),
                ParamDef.floatParam("range", 24f, "Max Bolt Range"),
                ParamDef.floatParam("boltSpeed", 1.4f, "Bolt Speed (blocks/tick)"),
                ParamDef.floatParam("collisionThickness", 0.7f, "Bolt Contact Sweep Thickness"),
                ParamDef.floatParam("seekRadius", 20f, "Per-Bolt Target Search Radius"),
                ParamDef.floatParam("damage", 5f, "Damage Per Hit")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        int count = Math.min(MAX_SHOT_COUNT, Math.max(1, values.getInt("shotCount", 8)));
        int interval = Math.max(1, values.getInt("fireIntervalTicks", 3));
        // Index 0 launches at once; with defaults 8 and 3, bolts leave at ticks 0, 3, ..., 21.
        fireShot(level, caster, values, 0, count, interval);
    }

    private void fireShot(ServerLevel level, LivingEntity caster, ParamValues values, int index, int total, int interval) {
        if (!caster.m_6084_() || index >= total) return;
        float spiralStep = values.getFloat("spiralStepDegrees", 45f);
        // The offset angle grows by spiralStep per bolt, so the default 45 degrees takes 8 bolts
        // once around the circle.
        double angle = Math.toRadians(index * spiralStep);

        Vec3 look = caster.m_20154_();
        Vec3 origin = caster.m_146892_().m_82549_(look.m_82490_(0.5));

        // Build a perpendicular basis around the look vector so each bolt
        // cone-offsets by the configured spiral angle.
        Vec3 up = Math.abs(look.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // The fallback axis is used when look is nearly vertical, since a reference axis almost
        // parallel to look would give a near-zero perpendicular to normalise.
        Vec3 right = look.m_82537_(up).m_82541_();
        Vec3 down = look.m_82537_(right).m_82541_();
        // Both offset axes are scaled by 0.4; bolt 2 at 90 degrees has cos 0, so the full 0.4 goes
        // onto down, about 22 degrees off look (atan 0.4).
        Vec3 dir = look.m_82549_(right.m_82490_(Math.cos(angle) * 0.4)).m_82549_(down.m_82490_(Math.sin(angle) * 0.4)).m_82541_();

        // Each bolt gets a new hit set, so separate bolts can damage the same entity, but one bolt
        // cannot damage it twice.
        boltStep(level, caster, values, origin, dir, 0, 0, new HashSet<>());
        // The next launch is scheduled whether or not this bolt has stopped, so bolts fly at the
        // same time.
        DelayedTaskScheduler.schedule(() -> fireShot(level, caster, values, index + 1, total, interval), interval);
    }

    private void boltStep(ServerLevel level, LivingEntity caster, ParamValues values,
                          Vec3 origin, Vec3 dir, double traveled, int step, Set<LivingEntity> hit) {
        if (!caster.m_6084_() || step >= MAX_STEPS) return;
        float range = values.getFloat("range", 24f);
        // Parameters are re-read from the shared values on every step; speed and thickness are
        // floored at 0.05.
        float speed = Math.max(0.05f, values.getFloat("boltSpeed", 1.4f));
        float thickness = Math.max(0.05f, values.getFloat("collisionThickness", 0.7f));
        float seekRadius = values.getFloat("seekRadius", 20f);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:soul_fire_flame"));

        // origin is where this step starts: the launch point, then the previous step's end.
        Vec3 segStart = origin;
        // Seek homing — bend the direction toward the nearest living entity.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, segStart, seekRadius, caster);
        Vec3 currentDir = dir;
        if (target != null) {
            Vec3 toTarget = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(segStart);
            // Skips homing when the bolt is within the 1e-4 squared-length guard of the aim point,
            // half of m_20206_ above the target, where the offset has no usable direction.
            if (toTarget.m_82556_() > 1e-4) {
                // Keeps 0.85 of the old heading and adds 0.15 toward the target before
                // renormalising, so the turn builds up over several steps.
                currentDir = dir.m_82490_(0.85).m_82549_(toTarget.m_82541_().m_82490_(0.15)).m_82541_();
            }
        }
        // Distance grows by speed per step and is capped at range: defaults 24 and 1.4 give 23.8
        // after 17 steps and reach 24 on the 18th, which ends the bolt.
        double nextTraveled = Math.min(range, traveled + speed);
        Vec3 segEnd = segStart.m_82549_(currentDir.m_82490_(speed));

        if (particle != null) SpellMakerUtil.spawnParticleLine(level, particle, segStart, segEnd, 3);
        HitResult blockHit = level.m_45547_(new ClipContext(segStart, segEnd, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));

        float damage = values.getFloat("damage", 5f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        boolean anyHit = false;
        for (LivingEntity e : SpellMakerUtil.gatherAlongLine(level, segStart, segEnd, caster, thickness)) {
            // add is false for an entity already in the set, so each is damaged at most once per
            // bolt.
            if (hit.add(e)) {
                SpellMakerUtil.applyDamage(level, caster, caster, e, damage, school, values);
                anyHit = true;
            }
        }
        // A bolt ends after the first step that damages anyone new, meets a block collider, or
        // reaches range.
        if (anyHit || blockHit.m_6662_() != HitResult.Type.MISS || nextTraveled >= range) return;
        // Effectively final copy for the lambda. It carries the bent heading into the next step,
        // which starts at this step's end.
        Vec3 nextDir = currentDir;
        DelayedTaskScheduler.schedule(
                () -> boltStep(level, caster, values, segEnd, nextDir, nextTraveled, step + 1, hit), 1);
    }
}
