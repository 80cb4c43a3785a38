/*
 * Trick-shot spell that sends a spiralling lance from just ahead of the caster along the look
 * direction, one segment per tick. On contact, on striking a block, or at full range it releases
 * homing shards. cast() builds two axes perpendicular to the look direction and starts
 * corkscrewStep(). Each step draws and tests one segment, then either ends in spawnShards() or
 * reschedules itself through DelayedTaskScheduler. spawnShards() launches
 * CraftedBlockBoltProjectile shards and hands each to steerShard(), a per-tick loop that re-aims
 * the shard until it is gone or detonated. The origin, axes and hit set are fixed once per cast
 * and reused by every later step.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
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

public class CorkscrewLanceSpellTemplate implements SpellMakerTemplate {

    /**
     * This is a hard cap on lance segments, and reaching it ends the lance without releasing
     * shards. With boltSpeed at its 0.05 floor, the cap stops the lance after 3 blocks.
     */
    private static final int MAX_STEPS = 60;
    /**
     * Each shard is steered for at most this many ticks before it is detonated.
     */
    private static final int MAX_SHARD_FLIGHT_TICKS = 60;

    @Override public String id() {
        return "corkscrew_lance";
    }

    @Override public TemplateCategory category() {
        return TemplateCategory.TRICK_SHOT;
    }

    @Override public String displayName() {
        return "Corkscrew Lance";
    }

    @Override public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:end_rod", "Lance Particle"),
                ParamDef.itemParam("shardBlockVisual", "minecraft:quartz_block", "Shard Block Visual"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 20.0f, "Range"),
                ParamDef.floatParam("boltSpeed", 1.2f, "Lance Speed (blocks/tick)"),
                ParamDef.floatParam("corkscrewRadius", 0.8f, "Corkscrew Radius"),
                ParamDef.floatParam("corkscrewSpeed", 40.0f, "Corkscrew Spin Speed (deg/tick)"),
                ParamDef.floatParam("collisionThickness", 0.6f, "Lance Contact Sweep Thickness"),
                ParamDef.floatParam("damage", 6.0f, "Damage on Contact"),
                ParamDef.intParam("shardCount", 3, "Homing Shard Fragments on Impact"),
                ParamDef.floatParam("shardSpeed", 1.0f, "Shard Homing Speed (blocks/tick)"),
                ParamDef.floatParam("shardDamage", 3.0f, "Shard Damage"),
                ParamDef.floatParam("shardBurstRadius", 1.5f, "Shard Detonation Radius"),
                ParamDef.floatParam("seekRadius", 12.0f, "Shard Target Search Radius")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        Vec3 dir = caster.m_20154_().m_82541_();
        // The origin sits half a block ahead of the m_146892_ position along dir.
        Vec3 origin = caster.m_146892_().m_82549_(dir.m_82490_(0.5));

        // Build two axes perpendicular to the look direction for the spiral offset.
        Vec3 arbitrary = Math.abs(dir.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // The helper vector is world up unless dir's y part reaches 0.99 in magnitude, and then it
        // is (1, 0, 0). A helper nearly parallel to dir would leave right with almost no length.
        Vec3 right = dir.m_82537_(arbitrary).m_82541_();
        Vec3 up = dir.m_82537_(right).m_82541_();

        // This set is shared by all steps of the cast, so each entity takes lance damage at most
        // once.
        Set<LivingEntity> hit = new HashSet<>();
        corkscrewStep(level, caster, values, origin, dir, right, up, 0.0, 0, hit);
    }

    private void corkscrewStep(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 origin, Vec3 dir,
                               Vec3 right, Vec3 up, double traveled, int step, Set<LivingEntity> hit) {
        // Only the step cap and the caster's m_6084_ check end the lance without shards.
        if (!caster.m_6084_() || step >= MAX_STEPS) {
            return;
        }

        float range = values.getFloat("range", 20.0f);
        // Speed and thickness have a floor of 0.05 so the lance always moves forward and the sweep
        // always has width.
        float speed = Math.max(0.05f, values.getFloat("boltSpeed", 1.2f));
        float corkscrewRadius = values.getFloat("corkscrewRadius", 0.8f);
        float corkscrewSpeed = values.getFloat("corkscrewSpeed", 40.0f);
        float thickness = Math.max(0.05f, values.getFloat("collisionThickness", 0.6f));

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:end_rod"));

        // The clamp to range makes the last segment stop exactly at range. With the defaults of
        // 1.2 and 20, next reaches 20 on step 16, so the lance runs 17 segments.
        double next = Math.min(range, traveled + speed);
        // Endpoint a uses step and b uses step + 1, so each segment covers one spin increment. The
        // next call's a equals this call's b, which keeps the spiral continuous.
        Vec3 a = corkscrewPoint(origin, dir, right, up, traveled, step, corkscrewRadius, corkscrewSpeed);
        Vec3 b = corkscrewPoint(origin, dir, right, up, next, step + 1, corkscrewRadius, corkscrewSpeed);

        if (particle != null) {
            SpellMakerUtil.spawnParticleLine(level, particle, a, b, 3);
        }

        // The block test follows the actual spiral segment, not the straight axis.
        HitResult blockHit = level.m_45547_(new ClipContext(a, b,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));

        List<LivingEntity> hitEntities = SpellMakerUtil.gatherAlongLine(level, a, b, caster, thickness);
        boolean gotHit = false;
        if (!hitEntities.isEmpty()) {
            float damage = values.getFloat("damage", 6.0f);
            String school = values.getString("school", "irons_spellbooks:evocation");
            for (LivingEntity target : hitEntities) {
                // add returns false for entities already hit, so only new contacts deal damage and
                // end the lance. Every new entity in the same segment is damaged before the lance
                // stops.
                if (hit.add(target)) {
                    SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                    gotHit = true;
                }
            }
        }

        // Shards spawn at the segment end b, even when the block hit lies earlier in that segment.
        if (gotHit || blockHit.m_6662_() != HitResult.Type.MISS || next >= range) {
            spawnShards(level, caster, values, b);
            return;
        }

        DelayedTaskScheduler.schedule(
                () -> corkscrewStep(level, caster, values, origin, dir, right, up, next, step + 1, hit), 1);
    }

    private Vec3 corkscrewPoint(Vec3 origin, Vec3 dir, Vec3 right, Vec3 up, double traveled, int step,
                                float radius, float spinSpeed) {
        // The angle grows linearly with step. At 40 degrees per step, step 2 gives 80 degrees, and
        // a radius of 0.8 adds about 0.14 along right and 0.79 along up.
        double angle = Math.toRadians(step * spinSpeed);
        Vec3 straight = origin.m_82549_(dir.m_82490_(traveled));
        return straight
                .m_82549_(right.m_82490_(Math.cos(angle) * radius))
                .m_82549_(up.m_82490_(Math.sin(angle) * radius));
    }

    private void spawnShards(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 point) {
        // At least one shard is always attempted.
        int shardCount = Math.max(1, values.getInt("shardCount", 3));
        float seekRadius = values.getFloat("seekRadius", 12.0f);

        for (int i = 0; i < shardCount; i++) {
            // Each iteration searches from the same point and radius, so every shard heads for the
            // same nearest entity unless that result changes. A null result skips all remaining
            // shards.
            LivingEntity target = SpellMakerUtil.findNearestLiving(level, point, seekRadius, caster);
            if (target == null) {
                return;
            }

            CraftedBlockBoltProjectile shard = new CraftedBlockBoltProjectile(level, caster);
            shard.configure(values, "shardBlockVisual", "minecraft:quartz_block");
            // The particle passed here may be null when the id does not resolve.
            shard.setImpactStats(
                    values.getFloat("shardDamage", 3.0f),
                    values.getFloat("shardBurstRadius", 1.5f),
                    SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:end_rod")));
            shard.m_20242_(true);
            shard.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);

            float speed = Math.max(0.05f, values.getFloat("shardSpeed", 1.0f));
            // Shards aim at the target's mid-height, using half of its m_20206_ value.
            Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            Vec3 dir = targetPos.m_82546_(point).m_82541_();
            shard.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0.0f);
            level.m_7967_(shard);

            // Steering begins in the same tick the shard is added to the level.
            steerShard(level, caster, values, shard, target, 0);
        }
    }

    private void steerShard(ServerLevel level, LivingEntity caster, ParamValues values,
                            CraftedBlockBoltProjectile shard, LivingEntity target, int age) {
        // Once m_213877_ reports true, steering stops and no detonation is triggered.
        if (shard.m_213877_()) {
            return;
        }
        // Losing the caster or target, or reaching 60 ticks, ends the flight through detonateNow.
        if (!caster.m_6084_() || age >= MAX_SHARD_FLIGHT_TICKS || !target.m_6084_()) {
            shard.detonateNow(level);
            return;
        }

        float speed = Math.max(0.05f, values.getFloat("shardSpeed", 1.0f));
        Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        Vec3 toTarget = targetPos.m_82546_(shard.m_20182_());
        // Each tick the velocity is replaced, not added to, by a vector toward the target scaled
        // to speed. Under the 0.0001 threshold the previous velocity is kept, which avoids a
        // zero-length direction.
        if (toTarget.m_82556_() > 0.0001) {
            shard.m_20256_(toTarget.m_82541_().m_82490_(speed));
        }

        DelayedTaskScheduler.schedule(() -> steerShard(level, caster, values, shard, target, age + 1), 1);
    }

}
