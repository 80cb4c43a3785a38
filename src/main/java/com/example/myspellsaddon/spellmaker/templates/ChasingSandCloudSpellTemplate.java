/*
 * Implements a drifting ground cloud. Cast fixes a spawn point spawnRange blocks along the
 * caster's facing, picks the nearest living entity to it once, then starts cloudTick. Each tick
 * moves the center toward that target, or along the caster's facing at cast time when there is no
 * live target. It then emits particles, spawns a ring of frozen falling-block props and schedules
 * their removal. On every pulseInterval-th tick it damages and applies the effect to everyone
 * inside. Each run reschedules itself one tick later with the new center and age + 1, ending when
 * the caster dies or age reaches chaseDuration.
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns a cloud that drifts toward the nearest entity near its spawn point,
 * kicking up short-lived frozen {@link FallingBlockEntity} props each tick and
 * damaging and afflicting anything inside it on every pulse.
 */
public class ChasingSandCloudSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "chasing_sand_cloud";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.GROUND_EFFECTS;
    }

    @Override
    public String displayName() {
        return "Chasing Sand Cloud";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("cloudBlockVisual", "minecraft:red_sand", "Cloud Block Visual"),
                ParamDef.particleParam("cloudParticle", "minecraft:campfire_cosy_smoke", "Cloud Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("spawnRange", 8f, "How Far Ahead of the Caster the Cloud Spawns"),
                ParamDef.floatParam("searchRadius", 16f, "Target Search Radius for the Cloud to Lock Onto"),
                ParamDef.floatParam("cloudRadius", 2.5f, "Cloud Radius"),
                ParamDef.floatParam("chaseSpeed", 0.15f, "How Fast the Cloud Drifts Toward Its Target (blocks/tick)"),
                ParamDef.intParam("chaseDurationTicks", 120, "Total Time the Cloud Lasts (ticks)"),
                ParamDef.intParam("pulseIntervalTicks", 10, "Ticks Between Each Damage Pulse"),
                ParamDef.floatParam("damagePerPulse", 3f, "Damage Per Pulse to Anything Inside the Cloud"),
                ParamDef.mobEffectParam("cloudEffect", "minecraft:blindness", "Effect Applied Each Pulse"),
                ParamDef.intParam("cloudEffectDurationTicks", 30, "Effect Duration Per Pulse (ticks)"),
                ParamDef.intParam("sandPropCount", 4, "Real Sand Blocks Kicked Up Around the Cloud's Current Position"),
                ParamDef.intParam("sandPropLingerTicks", 8, "How Long Each Kicked-Up Sand Block Lasts Before Vanishing"),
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

        float spawnRange = values.getFloat("spawnRange", 8f);
        Vec3 spawnPoint = caster.m_20182_().m_82549_(caster.m_20154_().m_82490_(spawnRange));
        float searchRadius = values.getFloat("searchRadius", 16f);
        // The target is chosen only here and may be null; the cloud never picks a new one, and
        // once that target dies it follows the fallback heading.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, spawnPoint, searchRadius, caster);

        int chaseDuration = Math.max(1, values.getInt("chaseDurationTicks", 120));
        int pulseInterval = Math.max(1, values.getInt("pulseIntervalTicks", 10));
        Vec3 fallbackHeading = caster.m_20154_();
        // Age starts at 0, so the first tick also fires a damage pulse because 0 % pulseInterval
        // == 0.
        cloudTick(level, caster, values, spawnPoint, target, fallbackHeading, 0, pulseInterval, chaseDuration);
    }

    private void cloudTick(ServerLevel level, LivingEntity caster, ParamValues values,
            Vec3 center, LivingEntity target, Vec3 fallbackHeading, int age, int pulseInterval, int chaseDuration) {
        // The cloud runs for ages 0 through chaseDuration - 1, so the default 120 gives 120 ticks.
        if (!caster.m_6084_() || age >= chaseDuration) return;

        // Clamping negative speeds to zero makes the cloud stationary instead of moving backward.
        float chaseSpeed = Math.max(0f, values.getFloat("chaseSpeed", 0.15f));
        Vec3 nextCenter = center;
        if (chaseSpeed > 0) {
            Vec3 heading;
            if (target != null && target.m_6084_()) {
                Vec3 toward = target.m_20182_().m_82546_(center);
                // Below 0.01 blocks from the target, the fallback heading is used instead of
                // normalizing a near-zero vector.
                heading = toward.m_82556_() > 1.0e-4 ? toward.m_82541_() : fallbackHeading;
            } else {
                heading = fallbackHeading;
            }
            // The center moves chaseSpeed blocks per tick, so the defaults of 0.15 over 120 ticks
            // cover at most 18 blocks.
            nextCenter = center.m_82549_(heading.m_82490_(chaseSpeed));
        }

        ParticleOptions cloudParticle =
                SpellMakerUtil.resolveParticle(values.getResourceLocation("cloudParticle", "minecraft:campfire_cosy_smoke"));
        float cloudRadius = values.getFloat("cloudRadius", 2.5f);
        if (cloudParticle != null) {
            // Four particles per tick are spread horizontally by 0.4 × radius, which is 1.0 for
            // the default radius of 2.5.
            level.m_8767_(cloudParticle, nextCenter.f_82479_, nextCenter.f_82480_ + 0.3, nextCenter.f_82481_,
                    4, cloudRadius * 0.4, 0.3, cloudRadius * 0.4, 0.01);
        }

        // Kick up the actual, lingering sand-block props scattered across the cloud
        int sandPropCount = Math.max(1, values.getInt("sandPropCount", 4));
        // The block state is resolved on every tick, so each batch of props uses the current
        // parameter value.
        BlockState sandState = resolveState(values);
        List<FallingBlockEntity> sandProps = new ArrayList<>();
        for (int i = 0; i < sandPropCount; i++) {
            // The props sit evenly spaced on a ring of radius 0.6 × cloudRadius, and the ring
            // turns 0.3 radians per tick. At age 0 with 4 props, they sit at 0, π/2, π and 3π/2,
            // 1.5 blocks out for the default radius.
            double angle = 2 * Math.PI * i / sandPropCount + age * 0.3;
            Vec3 point = nextCenter.m_82520_(Math.cos(angle) * cloudRadius * 0.6, 0, Math.sin(angle) * cloudRadius * 0.6);
            Vec3 snapped = groundSnap(level, caster, point);
            BlockPos basePos = BlockPos.m_274561_(snapped.f_82479_, snapped.f_82480_, snapped.f_82481_);
            // Each tick's props go into their own list, so the removal scheduled below discards
            // exactly this batch.
            sandProps.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, basePos, sandState));
        }
        int sandLinger = Math.max(1, values.getInt("sandPropLingerTicks", 8));
        // Batches overlap whenever linger exceeds one tick: the defaults of 4 props lingering 8
        // ticks leave about 32 props in the world at once.
        DelayedTaskScheduler.schedule(() -> sandProps.forEach(Entity::m_146870_), sandLinger);

        // Pulses fire at ages 0, pulseInterval, 2 × pulseInterval and so on; 10 with a duration of
        // 120 gives 12 pulses.
        if (age % pulseInterval == 0) {
            float damage = values.getFloat("damagePerPulse", 3f);
            String school = values.getString("school", "irons_spellbooks:nature");
            MobEffect cloudEffect =
                    SpellMakerUtil.resolveMobEffect(values.getResourceLocation("cloudEffect", "minecraft:blindness"));
            int effectDuration = Math.max(1, values.getInt("cloudEffectDurationTicks", 30));
            // The radius check uses the moved center, so damage follows where the cloud is drawn
            // this tick.
            for (LivingEntity caught : SpellMakerUtil.gatherInRadius(level, nextCenter, cloudRadius, caster)) {
                SpellMakerUtil.applyDamage(level, caster, caster, caught, damage, school, values);
                if (cloudEffect != null) {
                    // The effect uses amplifier 0, not ambient, with particles visible, and is
                    // reapplied on every pulse for the configured duration.
                    caught.m_7292_(new MobEffectInstance(cloudEffect, effectDuration, 0, false, true));
                }
            }
        }

        // The lambda needs an effectively final copy of the reassigned center.
        Vec3 finalCenter = nextCenter;
        DelayedTaskScheduler.schedule(
                () -> cloudTick(level, caster, values, finalCenter, target, fallbackHeading, age + 1, pulseInterval, chaseDuration), 1);
    }

    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        // The ray runs from 2 blocks above the point to 8 below it against block colliders,
        // ignoring fluids. It yields the hit location, or the unchanged point when nothing is hit
        // in that span.
        HitResult hr = level.m_45547_(new ClipContext(point.m_82520_(0, 2, 0), point.m_82520_(0, -8, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hr.m_6662_() != HitResult.Type.MISS ? hr.m_82450_() : point;
    }

    private static BlockState resolveState(ParamValues values) {
        Item item =
                SpellMakerUtil.resolveItem(values.getResourceLocation("cloudBlockVisual", "minecraft:red_sand"));
        Block block =
                Block.m_49814_(item);
        // If the item's block lookup yields Blocks.f_50016_, Blocks.f_49993_ is substituted.
        // Either way the chosen block's default state is returned.
        return (block == Blocks.f_50016_
                ? Blocks.f_49993_ : block).m_49966_();
    }
}
