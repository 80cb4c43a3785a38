/*
 * Runs a channelled ground-wave spell. cast starts a chain of channelTick calls, each scheduled
 * one tick after the last, which runs until the channel length is reached or the caster check
 * fails. Every tickInterval ticks, a pulse builds a ring of frozen falling-block props around the
 * caster, sized by a wave height that cycles 1, 2, 3, 2, 1. The pulse also shows a particle burst
 * and hits living entities in range with damage, effects and knock-up, all scaled by that height.
 * Each pulse's props are removed by their own delayed task, so each ring disappears on its own
 * timer.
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

public class TremorRingChannelSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound for channelTicks in cast, so one cast channels for at most 200 ticks.
     */
    private static final int MAX_CHANNEL_TICKS = 200;
    /**
     * Caps ringSteps, so a single pulse spawns at most 32 × 3 = 96 props at the 3-block crest.
     */
    private static final int MAX_RING_STEPS = 32;

    @Override
    public String id() { return "tremor_ring_channel"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.CHANNELING; }

    @Override
    public String displayName() { return "Tremor Ring Channel"; }

    @Override
    public List<ParamDef> params() {
        // List.of cannot be appended to, so it is copied into an ArrayList before the shared
        // particle-slot and spell-only parameters are added after the template's own.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:gravel", "Ring Block Visual"),
                ParamDef.particleParam("particle", "minecraft:poof", "Ring Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.intParam("channelTicks", 100, "Total Channel Duration (ticks, capped at " + MAX_CHANNEL_TICKS + ")"),
                ParamDef.intParam("tickInterval", 20, "Ticks Between Each Ring Pulse"),
                ParamDef.floatParam("ringRadius", 5.0f, "Ring Radius Around the Caster"),
                ParamDef.intParam("ringSteps", 16, "Ring Prop Density (capped at " + MAX_RING_STEPS + ")"),
                ParamDef.intParam("propLingerTicks", 6, "How Long Each Ring's Props Stay Visible"),
                ParamDef.floatParam("damagePerPulse", 4.0f, "Damage Per Pulse (at the wave's 1-block trough — scales up toward the 3-block crest)"),
                ParamDef.intParam("staggerTicks", 40, "Slowness Duration on Contact (Landslide's own stagger)"),
                ParamDef.floatParam("knockUpStrength", 0.25f, "Vertical Knock-Up Per Wave-Height Block (a 3-block crest knocks up 3x as hard as a 1-block trough)"),
                ParamDef.mobEffectParam("secondaryEffect", "minecraft:mining_fatigue", "Secondary Effect (optional)"),
                ParamDef.intParam("secondaryDurationTicks", 60, "Secondary Effect Duration (ticks)"),
                ParamDef.intParam("secondaryAmplifier", 0, "Secondary Effect Amplifier")
        ));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:poof"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell override handles the cast, none of the channel logic runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Clamped to 1..200: for example, 0 becomes 1 and 500 becomes 200.
        int channelTicks = Math.min(MAX_CHANNEL_TICKS, Math.max(1, values.getInt("channelTicks", 100)));
        channelTick(level, caster, values, 0, channelTicks);
    }

    /**
     * Maps a pulse index onto a repeating 5-entry wave: 0→1, 1→2, 2→3, 3→2, 4→1, then 5 wraps to 1
     * and 7 gives 3. Indexes come from age / tickInterval with both operands non-negative, so the
     * modulo never sees a negative value.
     */
    private static int waveHeightForPulse(int pulseIndex) {
        int[] cycle = {1, 2, 3, 2, 1};
        return cycle[pulseIndex % cycle.length];
    }

    private void channelTick(ServerLevel level, LivingEntity caster, ParamValues values, int age, int channelTicks) {
        // Ages 0..channelTicks-1 run; the call at age channelTicks returns without scheduling,
        // which ends the chain.
        if (!caster.m_6084_() || age >= channelTicks) return;

        // Read on every tick and floored at 1 to keep the modulo and division valid. With
        // channelTicks 100 and interval 20, pulses fire at ages 0, 20, 40, 60 and 80 with indexes
        // 0–4, giving heights 1, 2, 3, 2, 1.
        int tickInterval = Math.max(1, values.getInt("tickInterval", 20));
        if (age % tickInterval == 0) {
            pulseRing(level, caster, values, age / tickInterval);
        }
        // Rescheduling exactly one tick later keeps age equal to the ticks elapsed since cast,
        // which the pulse timing above depends on.
        DelayedTaskScheduler.schedule(() -> channelTick(level, caster, values, age + 1, channelTicks), 1);
    }

    private void pulseRing(ServerLevel level, LivingEntity caster, ParamValues values, int pulseIndex) {
        float radius = values.getFloat("ringRadius", 5.0f);
        // Clamped to 4..32 points; with 16 steps the points sit every 22.5 degrees around the
        // circle.
        int ringSteps = Math.min(MAX_RING_STEPS, Math.max(4, values.getInt("ringSteps", 16)));
        BlockState state = resolveState(values);
        // Taken from the caster on every pulse, so each ring is built around wherever the caster
        // is at that moment.
        Vec3 center = caster.m_20182_();
        int waveHeight = waveHeightForPulse(pulseIndex);

        List<FallingBlockEntity> props = new ArrayList<>();
        for (int i = 0; i < ringSteps; i++) {
            double angle = 2 * Math.PI * i / ringSteps;
            Vec3 point = center.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            // Each point is moved onto the surface found by groundSnap, then waveHeight props are
            // stacked upward from that block; for example, 16 steps at height 3 gives 48 props.
            Vec3 snapped = groundSnap(level, caster, point);
            BlockPos basePos = BlockPos.m_274561_(snapped.f_82479_, snapped.f_82480_, snapped.f_82481_);
            for (int h = 0; h < waveHeight; h++) {
                props.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, basePos.m_6630_(h), state));
            }
        }

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:poof"));
        if (particle != null) {
            // The burst rises with the wave: 0.5, 0.8 and 1.1 above the centre for heights 1, 2
            // and 3.
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.2 + waveHeight * 0.3, center.f_82481_, values, particle);
        }

        int linger = Math.max(1, values.getInt("propLingerTicks", 6));
        // Only this pulse's list is captured, so each ring is removed linger ticks (at least 1)
        // after it appeared, independently of later pulses.
        DelayedTaskScheduler.schedule(() -> props.forEach(Entity::m_146870_), linger);

        // Damage, hit radius and knock-up all scale with waveHeight. With the defaults, a crest
        // pulse deals 12 damage out to radius 6 (5 + 2 × 0.5) with 0.75 knock-up, while a trough
        // pulse deals 4 damage at radius 5 with 0.25.
        float damage = values.getFloat("damagePerPulse", 4.0f) * waveHeight;
        float hitRadius = radius + (waveHeight - 1) * 0.5f;
        int staggerTicks = Math.max(1, values.getInt("staggerTicks", 40));
        float knockUpStrength = values.getFloat("knockUpStrength", 0.25f) * waveHeight;
        String school = values.getString("school", "irons_spellbooks:nature");

        MobEffect secondary = SpellMakerUtil.resolveMobEffect(
                values.getResourceLocation("secondaryEffect", "minecraft:mining_fatigue"));
        int secondaryDuration = Math.max(1, values.getInt("secondaryDurationTicks", 60));
        int secondaryAmplifier = Math.max(0, values.getInt("secondaryAmplifier", 0));

        // Targets come from gatherInRadius around the ring centre with hitRadius, not from the
        // prop positions.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, hitRadius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            // Applied with amplifier 1 on every pulse that catches the target, so a target caught
            // in several pulses gets the stagger again each time.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, staggerTicks, 1, false, true));
            if (secondary != null) {
                target.m_7292_(new MobEffectInstance(secondary, secondaryDuration, secondaryAmplifier, false, true));
            }
            // Zero or negative strength skips the velocity change. Horizontal velocity is kept and
            // any downward vertical speed is dropped before the knock-up is added, so vy -0.4 with
            // strength 0.5 becomes 0.5.
            if (knockUpStrength > 0) {
                target.m_20334_(target.m_20184_().f_82479_, Math.max(target.m_20184_().f_82480_, 0.0) + knockUpStrength,
                        target.m_20184_().f_82481_);
                target.f_19864_ = true;
                target.f_19789_ = 0;
            }
        }
    }

    /**
     * Casts a block-collider ray, ignoring fluids, from 2 above to 8 below the point. On a hit it
     * returns the hit location; on a miss it returns the unchanged point, which keeps the caster's
     * height.
     */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        HitResult hitResult = level.m_45547_(new ClipContext(
                point.m_82520_(0, 2, 0), point.m_82520_(0, -8, 0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        return hitResult.m_6662_() != HitResult.Type.MISS ? hitResult.m_82450_() : point;
    }

    /**
     * Turns the blockVisual item into its block's default state; when the item maps to the block
     * constant compared below, a fixed replacement block is used instead.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("blockVisual", "minecraft:gravel"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_49994_;
        return block.m_49966_();
    }
}
