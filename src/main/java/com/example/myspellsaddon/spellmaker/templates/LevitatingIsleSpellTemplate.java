/*
 * Lifts the caster into the air, carries them forward, and lowers them again, while a disc of
 * frozen falling-block props stays under their feet. cast records the ground position and starts
 * riseTick, which reschedules itself each tick until full height and then hands off directly to
 * driftTick, which in turn hands off to descendTick. Each phase moves the caster, zeroes their
 * motion and calls refreshPlatform with the one props list shared by all three phases. During the
 * drift, fireShardVolley fires on a fixed interval, and each shard gets its own per-tick
 * steerShard loop. When a step finds the caster no longer alive, or the descent ends, the props in
 * the shared list are discarded.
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
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * "Levitating Isle" (MOVEMENT).
 *
 * <p>The caster becomes the anchor of a flying platform. They are moved
 * physically upward via {@link Entity#m_6021_(double, double, double)},
 * while a disc of frozen falling-block props is rebuilt underneath them
 * every tick. The props are removed once the caster has descended back
 * down (or dies).
 *
 * <p>While at full height the caster drifts slowly forward along the
 * horizontal direction they were facing when they reached full height,
 * periodically firing homing shards at nearby targets. The direction
 * stays fixed for the whole drift.
 */
public class LevitatingIsleSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound on each shard's steering loop: after 60 steps (one per scheduled tick), a shard
     * still in flight is detonated where it is.
     */
    private static final int MAX_FLIGHT_TICKS = 60;

    @Override
    public String id() {
        return "levitating_isle";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.MOVEMENT;
    }

    @Override
    public String displayName() {
        return "Levitating Isle";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("platformBlockVisual", "minecraft:sandstone", "Platform Block Visual"),
                ParamDef.itemParam("shardBlockVisual", "minecraft:prismarine", "Shard Block Visual"),
                ParamDef.particleParam("particle", "minecraft:end_rod", "Isle Particle"),
                ParamDef.particleParam("shardImpactParticle", "minecraft:crit", "Shard Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("platformRadius", 2, "Platform Radius (blocks)"),
                ParamDef.floatParam("riseHeight", 6.0f, "How High the Isle Rises"),
                ParamDef.intParam("riseDurationTicks", 20, "Ticks to Rise to Full Height"),
                ParamDef.floatParam("driftSpeed", 0.1f, "Forward Drift Speed While Holding (blocks/tick)"),
                ParamDef.intParam("holdDurationTicks", 80, "Ticks Spent Drifting at Full Height"),
                ParamDef.intParam("descendDurationTicks", 20, "Ticks to Descend Back to the Ground"),
                ParamDef.floatParam("seekRadius", 16.0f, "Shard Target Search Radius"),
                ParamDef.intParam("shardIntervalTicks", 20, "Ticks Between Each Shard Volley"),
                ParamDef.intParam("shardsPerVolley", 3, "Homing Shards Per Volley"),
                ParamDef.floatParam("shardSpeed", 1.0f, "Shard Homing Speed (blocks/tick)"),
                ParamDef.floatParam("collisionThickness", 1.0f, "Volley Launch Contact Sweep Thickness"),
                ParamDef.floatParam("shardDamage", 5.0f, "Shard Detonation Damage"),
                ParamDef.floatParam("shardBurstRadius", 2.0f, "Shard Detonation Radius")));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell takes over the cast, none of the flight below starts.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        // The ground position is captured once, and every rise step computes its height from this
        // point, so the rise goes straight up from where the cast began.
        Vec3 groundPos = caster.m_20182_();
        // Clamped to at least 1 because riseTick divides by it.
        int riseDuration = Math.max(1, values.getInt("riseDurationTicks", 20));
        riseTick(level, caster, values, groundPos, 0, riseDuration, new ArrayList<>());
    }

    private void riseTick(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 groundPos,
                          int age, int riseDuration, List<FallingBlockEntity> props) {
        // A dead caster ends the flight at any rise step and clears the platform built so far.
        if (!caster.m_6084_()) {
            props.forEach(Entity::m_146870_);
            return;
        }

        float riseHeight = values.getFloat("riseHeight", 6.0f);
        // Fraction of the rise completed, capped at 1. With riseDuration 20 and riseHeight 6, age
        // 5 gives t 0.25 and a height 1.5 above the ground, and age 20 gives the full 6.
        float t = Math.min(1f, (float) age / riseDuration);
        double y = groundPos.f_82480_ + riseHeight * t;
        caster.m_6021_(groundPos.f_82479_, y, groundPos.f_82481_);
        // Motion is zeroed after each reposition so that gravity or knockback cannot build up
        // velocity between steps.
        caster.m_20334_(0.0, 0.0, 0.0);
        refreshPlatform(level, caster, values, new Vec3(groundPos.f_82479_, y, groundPos.f_82481_), props);

        // At age == riseDuration the caster is already at full height from the step above, and the
        // drift starts in this same tick rather than one tick later.
        if (age >= riseDuration) {
            int holdDuration = Math.max(1, values.getInt("holdDurationTicks", 80));
            // The look vector is flattened to the horizontal plane and captured once, so later
            // head turns do not steer the drift.
            Vec3 flatForward = new Vec3(caster.m_20154_().f_82479_, 0.0, caster.m_20154_().f_82481_);
            // A caster looking straight up or down flattens to a near-zero vector that cannot be
            // normalized, so the drift falls back to the +Z direction.
            flatForward = flatForward.m_82556_() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : flatForward.m_82541_();
            driftTick(level, caster, values, new Vec3(groundPos.f_82479_, y, groundPos.f_82481_), flatForward,
                    0, holdDuration, props);
            return;
        }
        DelayedTaskScheduler.schedule(() ->
                riseTick(level, caster, values, groundPos, age + 1, riseDuration, props), 1);
    }

    private void driftTick(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 isleCenter,
                           Vec3 forward, int age, int holdDuration, List<FallingBlockEntity> props) {
        if (!caster.m_6084_()) {
            props.forEach(Entity::m_146870_);
            return;
        }

        float driftSpeed = values.getFloat("driftSpeed", 0.1f);
        // The isle advances driftSpeed along forward on every step, and the new center is passed
        // to the next step. With holdDuration 80 the steps run for ages 0 through 80, which gives
        // 81 moves of 0.1, about 8.1 blocks with the defaults.
        Vec3 nextCenter = isleCenter.m_82549_(forward.m_82490_(driftSpeed));
        caster.m_6021_(nextCenter.f_82479_, nextCenter.f_82480_, nextCenter.f_82481_);
        caster.m_20334_(0.0, 0.0, 0.0);
        refreshPlatform(level, caster, values, nextCenter, props);

        int shardInterval = Math.max(1, values.getInt("shardIntervalTicks", 20));
        // Volleys fire at age 0 and at every interval after that. With an interval of 20 and a
        // hold of 80, they fire at ages 0, 20, 40, 60 and 80, five volleys in all.
        if (age % shardInterval == 0) {
            fireShardVolley(level, caster, values, nextCenter);
        }

        // The step at age holdDuration both moves and fires, then starts the descent immediately
        // in the same tick.
        if (age >= holdDuration) {
            descendTick(level, caster, values, nextCenter, 0,
                    Math.max(1, values.getInt("descendDurationTicks", 20)), props);
            return;
        }
        DelayedTaskScheduler.schedule(() ->
                driftTick(level, caster, values, nextCenter, forward, age + 1, holdDuration, props), 1);
    }

    private void descendTick(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 isleCenter,
                             int age, int descendDuration, List<FallingBlockEntity> props) {
        // Once age reaches descendDuration the descent stops and the props are discarded, and that
        // final call does not move the caster.
        if (!caster.m_6084_() || age >= descendDuration) {
            props.forEach(Entity::m_146870_);
            return;
        }

        float riseHeight = values.getFloat("riseHeight", 6.0f);
        // Each step drops riseHeight / descendDuration, and steps run for ages 0 to
        // descendDuration - 1, so the total drop equals riseHeight: for example, 20 steps of 0.3
        // make 6. The drop is measured from the isle height, not from the terrain under the
        // drifted position.
        Vec3 nextPos = new Vec3(isleCenter.f_82479_,
                isleCenter.f_82480_ - (riseHeight / descendDuration),
                isleCenter.f_82481_);
        caster.m_6021_(nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_);
        caster.m_20334_(0.0, 0.0, 0.0);
        refreshPlatform(level, caster, values, nextPos, props);
        DelayedTaskScheduler.schedule(() ->
                descendTick(level, caster, values, nextPos, age + 1, descendDuration, props), 1);
    }

    private void refreshPlatform(ServerLevel level, LivingEntity caster, ParamValues values,
                                 Vec3 center, List<FallingBlockEntity> props) {
        // All props from the previous step are discarded and the list is refilled in place,
        // because the callers keep the same list reference for later steps and for the final
        // cleanup.
        props.forEach(Entity::m_146870_);
        props.clear();

        // Radius is clamped to at least 1, which gives a five-cell plus shape at minimum.
        int radius = Math.max(1, values.getInt("platformRadius", 2));
        BlockState state = resolveState(values, "platformBlockVisual", Blocks.f_50062_);
        // The disc sits one block below the given center, which is the caster's feet position.
        BlockPos centerPos = BlockPos.m_274561_(center.f_82479_, center.f_82480_ - 1.0, center.f_82481_);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Cells outside the circle of the given radius are skipped. With radius 2 this
                // keeps 13 cells: the center, the four axis neighbours at distance 1, the four
                // diagonals, and the four axis cells at distance 2.
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                props.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level,
                        centerPos.m_7918_(dx, 0, dz), state));
            }
        }

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:end_rod"));
        // An unresolved particle id skips only the burst, and the platform is still rebuilt.
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ - 0.5, center.f_82481_,
                    values, particle);
        }
    }

    private void fireShardVolley(ServerLevel level, LivingEntity caster, ParamValues values,
                                 Vec3 isleCenter) {
        float seekRadius = values.getFloat("seekRadius", 16.0f);
        int shardsPerVolley = Math.max(1, values.getInt("shardsPerVolley", 3));
        float thickness = Math.max(0.1f, values.getFloat("collisionThickness", 1.0f));
        String school = values.getString("school", "irons_spellbooks:evocation");

        // Before any shards fire, every living entity gathered along a 20-block vertical line
        // below the isle center takes shardDamage directly. The sweep thickness is clamped to at
        // least 0.1.
        Vec3 straightDown = isleCenter.m_82520_(0.0, -20.0, 0.0);
        for (LivingEntity grazed : SpellMakerUtil.gatherAlongLine(level, isleCenter, straightDown, caster,
                thickness)) {
            SpellMakerUtil.applyDamage(level, caster, caster, grazed,
                    values.getFloat("shardDamage", 5.0f), school, values);
        }

        for (int i = 0; i < shardsPerVolley; i++) {
            // The search runs with the same center, radius and caster on every iteration. When it
            // finds nothing, the rest of the volley is abandoned, so no shards fire without a
            // target within seekRadius.
            LivingEntity target = SpellMakerUtil.findNearestLiving(level, isleCenter, seekRadius, caster);
            if (target == null) {
                return;
            }

            CraftedBlockBoltProjectile shard = new CraftedBlockBoltProjectile(level, caster);
            shard.configure(values, "shardBlockVisual", "minecraft:prismarine");
            shard.setImpactStats(values.getFloat("shardDamage", 5.0f),
                    values.getFloat("shardBurstRadius", 2.0f),
                    SpellMakerUtil.resolveParticle(
                            values.getResourceLocation("shardImpactParticle", "minecraft:crit")));
            // The shard spawns half a block below the isle center and is launched toward the
            // target's mid-height with no spread.
            shard.m_6034_(isleCenter.f_82479_, isleCenter.f_82480_ - 0.5, isleCenter.f_82481_);
            float speed = Math.max(0.05f, values.getFloat("shardSpeed", 1.0f));
            Vec3 targetPos = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
            Vec3 dir = targetPos.m_82546_(isleCenter).m_82541_();
            shard.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0.0f);
            level.m_7967_(shard);

            // Each shard starts its own steering loop at age 0, right after it is added to the
            // level.
            steerShard(level, caster, values, shard, target, 0, MAX_FLIGHT_TICKS);
        }
    }

    private void steerShard(ServerLevel level, LivingEntity caster, ParamValues values,
                            CraftedBlockBoltProjectile shard, LivingEntity target, int age, int maxFlightTicks) {
        // A shard already removed from the level ends its loop without detonating again.
        if (shard.m_213877_()) {
            return;
        }
        // Losing the caster or the target, or reaching the flight limit, detonates the shard in
        // place instead of letting it fly on.
        if (!caster.m_6084_() || age >= maxFlightTicks || !target.m_6084_()) {
            shard.detonateNow(level);
            return;
        }

        float speed = Math.max(0.05f, values.getFloat("shardSpeed", 1.0f));
        Vec3 targetPos = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
        Vec3 toTarget = targetPos.m_82546_(shard.m_20182_());
        // On every step the shard's velocity is reset to point at the target's current mid-height
        // at the configured speed, which is clamped to at least 0.05. Within 0.01 blocks of that
        // point the direction cannot be normalized, so the previous velocity is kept.
        if (toTarget.m_82556_() > 0.0001) {
            shard.m_20256_(toTarget.m_82541_().m_82490_(speed));
        }
        DelayedTaskScheduler.schedule(() ->
                steerShard(level, caster, values, shard, target, age + 1, maxFlightTicks), 1);
    }

    private static BlockState resolveState(ParamValues values, String key, Block fallback) {
        // The resource id falls back to sandstone whatever key is given, and only the platform key
        // is passed in this class.
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation(key, "minecraft:sandstone"));
        Block block = Block.m_49814_(item);
        // When the item resolves to air, the supplied fallback block is used instead, and the
        // result is that block's default state.
        return (block == Blocks.f_50016_ ? fallback : block).m_49966_();
    }
}
