/*
 * Runs a channel that, while the caster is alive, pulses every tickInterval ticks: each pulse
 * scatters random ground points around the caster, places a short-lived block prop at each one,
 * and damages and debuffs living entities near them. cast clamps the duration and starts
 * channelTick, which reschedules itself once per tick and calls pulseScatter on pulse ticks. Each
 * pulse owns its own props list and hit set and schedules its own prop removal, so pulses share no
 * state.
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
 * Sanctified Ring Channel - a channel that, on each pulse, scatters random
 * points within a radius around the caster, briefly marks each with a block
 * prop and damages and slows living entities near the points.
 */
public class SanctifiedRingChannelSpellTemplate implements SpellMakerTemplate {

    /**
     * Hard caps applied after the parameters are read, so larger user values are clamped down.
     */
    private static final int MAX_CHANNEL_TICKS = 200;
    private static final int MAX_POINT_COUNT = 32;

    @Override public String id() { return "sanctified_ring_channel"; }
    @Override public TemplateCategory category() { return TemplateCategory.CHANNELING; }
    @Override public String displayName() { return "Sanctified Ring Channel (Scatter)"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:quartz_block", "Ring Block Visual"),
                ParamDef.particleParam("particle", "minecraft:end_rod", "Ring Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:holy", "School"),
                ParamDef.intParam("channelTicks", 100, "Total Channel Duration (ticks, capped at " + MAX_CHANNEL_TICKS + ")"),
                ParamDef.intParam("tickInterval", 20, "Ticks Between Each Pulse"),
                ParamDef.floatParam("scatterRadius", 6f, "Radius of the Zone Points Are Scattered Within"),
                ParamDef.intParam("pointCount", 5, "Random Points Per Pulse (capped at " + MAX_POINT_COUNT + ")"),
                ParamDef.floatParam("pointHitRadius", 1.4f, "Hit Radius Around Each Point"),
                ParamDef.intParam("propLingerTicks", 6, "How Long Each Pulse's Props Stay Visible"),
                ParamDef.floatParam("damagePerPulse", 4f, "Damage Per Pulse"),
                ParamDef.intParam("staggerTicks", 40, "Slowness Duration on Contact (Landslide's own stagger)"),
                ParamDef.mobEffectParam("secondaryEffect", "minecraft:blindness", "Secondary Effect (optional)"),
                ParamDef.intParam("secondaryDurationTicks", 40, "Secondary Effect Duration (ticks)"),
                ParamDef.intParam("secondaryAmplifier", 0, "Secondary Effect Amplifier")));
        // Adds one particle slot parameter, which sendParticleBurst reads back from values.
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Clamped to 1..200 ticks.
        int channelTicks = Math.min(MAX_CHANNEL_TICKS, Math.max(1, values.getInt("channelTicks", 100)));
        channelTick(level, caster, values, 0, channelTicks);
    }

    /**
     * age counts ticks since the cast, and a pulse fires whenever age is a multiple of
     * tickInterval. With 100 ticks and an interval of 20, pulses fire at ages 0, 20, 40, 60 and
     * 80, five in all.
     */
    private void channelTick(ServerLevel level, LivingEntity caster, ParamValues values, int age, int channelTicks) {
        // Ending the channel early leaves props that were already spawned to their own removal
        // timers.
        if (!caster.m_6084_() || age >= channelTicks) return;
        int tickInterval = Math.max(1, values.getInt("tickInterval", 20));
        // tickInterval is read again on every tick and floored at 1, which avoids a modulo by
        // zero.
        if (age % tickInterval == 0) {
            pulseScatter(level, caster, values);
        }
        DelayedTaskScheduler.schedule(() -> channelTick(level, caster, values, age + 1, channelTicks), 1);
    }

    /**
     * Picks pointCount random points on a disc of scatterRadius around the caster and places a
     * prop at each. Every living entity within pointHitRadius of any point is hit once per pulse.
     */
    private void pulseScatter(ServerLevel level, LivingEntity caster, ParamValues values) {
        float scatterRadius = values.getFloat("scatterRadius", 6f);
        int pointCount = Math.min(MAX_POINT_COUNT, Math.max(1, values.getInt("pointCount", 5)));
        float pointHitRadius = Math.max(0.3f, values.getFloat("pointHitRadius", 1.4f));
        BlockState state = resolveState(values);
        // The disc is centred on the caster's position at pulse time, so the zone follows the
        // caster.
        Vec3 center = caster.m_20182_();

        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:end_rod"));
        float damage = values.getFloat("damagePerPulse", 4f);
        int staggerTicks = Math.max(1, values.getInt("staggerTicks", 40));
        String school = values.getString("school", "irons_spellbooks:holy");
        MobEffect secondary = SpellMakerUtil.resolveMobEffect(values.getResourceLocation("secondaryEffect", "minecraft:blindness"));
        int secondaryDuration = Math.max(1, values.getInt("secondaryDurationTicks", 40));
        int secondaryAmplifier = Math.max(0, values.getInt("secondaryAmplifier", 0));

        List<FallingBlockEntity> props = new ArrayList<>();
        // Because the hit set is rebuilt each pulse, an entity near several points is damaged once
        // per pulse but can be hit again on the next pulse.
        Set<LivingEntity> hit = new HashSet<>();

        for (int i = 0; i < pointCount; i++) {
            double angle = level.f_46441_.m_188501_() * Math.PI * 2D;
            // square root keeps the points evenly spread over the disc area
            double dist = Math.sqrt(level.f_46441_.m_188501_()) * scatterRadius;
            // Points start at the caster's height and are then snapped down to the ground.
            Vec3 point = center.m_82520_(Math.cos(angle) * dist, 0D, Math.sin(angle) * dist);
            Vec3 snapped = groundSnap(level, caster, point);

            // The prop occupies the block that contains the snapped hit point.
            props.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, BlockPos.m_274561_(snapped.f_82479_, snapped.f_82480_, snapped.f_82481_), state));
            if (particle != null) {
                SpellMakerUtil.sendParticleBurst(level, snapped.f_82479_, snapped.f_82480_ + 1D, snapped.f_82481_, values, particle);
            }

            for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, snapped, pointHitRadius, caster)) {
                // add returns false for an entity that was already hit at an earlier point in this
                // pulse.
                if (!hit.add(target)) continue;
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                // The stagger effect always uses amplifier 1 for staggerTicks, with ambient off
                // and particles visible.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, staggerTicks, 1, false, true));
                // When resolveMobEffect returns null, only damage and the stagger effect are
                // applied.
                if (secondary != null) {
                    target.m_7292_(new MobEffectInstance(secondary, secondaryDuration, secondaryAmplifier, false, true));
                }
            }
        }

        // The props from every point in this pulse are discarded together after at least 1 tick.
        int linger = Math.max(1, values.getInt("propLingerTicks", 6));
        DelayedTaskScheduler.schedule(() -> props.forEach(Entity::m_146870_), linger);
    }

    /**
     * Uses the same ray as the pillar spell: from 2 above to 8 below, block colliders only. On a
     * miss the raw point is kept.
     */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        HitResult hr = level.m_45547_(new ClipContext(point.m_82520_(0, 2, 0), point.m_82520_(0, -8, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hr.m_6662_() == HitResult.Type.MISS ? point : hr.m_82450_();
    }

    /**
     * Falls back to a fixed block when the chosen item resolves to air.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("blockVisual", "minecraft:quartz_block"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50333_;
        return block.m_49966_();
    }
}
