/*
 * Runs a channeled spell that, every tickInterval ticks for up to channelTicks ticks, raises a
 * ring of block-prop pillars around the caster and damages living entities within ringRadius. cast
 * clamps the duration and starts channelTick, which reschedules itself one tick later through
 * DelayedTaskScheduler until the caster check fails or the count runs out. pulseRing does one
 * pulse: it places each pillar at the point groundSnap finds, uses the block from resolveState,
 * and schedules removal of that pulse's props. Every scheduled call shares the same ParamValues
 * instance.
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
 * A channeled ring of spikes that pulses around the caster.
 */
public class SpikeRingChannelSpellTemplate implements SpellMakerTemplate {

    /**
     * Hard cap on channelTicks; cast clamps the parameter into 1..200, so a channel never
     * schedules more than 200 ticks.
     */
    private static final int MAX_CHANNEL_TICKS = 200;
    /** Upper bound on spike height per ring position. */
    private static final int MAX_SPIKE_HEIGHT = 5;
    /** Upper bound on ring positions per pulse. */
    private static final int MAX_RING_STEPS = 64;

    @Override
    public String id() { return "spike_ring_channel"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.CHANNELING; }

    @Override
    public String displayName() { return "Spike Ring Channel"; }

    @Override
    public List<ParamDef> params() {
        // The list is mutable so the shared slots can be appended, with the spell-only params
        // last.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("spikeBlockVisual", "minecraft:amethyst_block", "Spike Block Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Ring Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("channelTicks", 100, "Total Channel Duration (ticks, capped at 200)"),
                ParamDef.intParam("tickInterval", 20, "Ticks Between Each Ring Pulse"),
                ParamDef.floatParam("ringRadius", 5f, "Ring Radius Around the Caster"),
                ParamDef.intParam("ringSteps", 16, "Spikes Per Pulse"),
                ParamDef.intParam("spikeHeight", 2, "How Many Blocks Tall Each Spike Punches Up (capped at 5)"),
                ParamDef.intParam("spikeLingerTicks", 10, "How Long Each Spike Stays Up Before Sinking Back Down"),
                ParamDef.floatParam("damagePerPulse", 4f, "Damage Per Pulse")
        ));
        // One extra particle slot, used for the burst on top of each ring spike.
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell override handles the cast, none of the ring logic runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        int totalTicks = Math.min(MAX_CHANNEL_TICKS, Math.max(1, values.getInt("channelTicks", 100)));
        channelTick(level, caster, values, 0, totalTicks);
    }

    private void channelTick(ServerLevel level, LivingEntity caster, ParamValues values, int tick, int total) {
        // Checked on every tick, so the channel ends as soon as the caster check fails, even
        // mid-channel.
        if (!caster.m_6084_() || tick >= total) return;
        int interval = Math.max(1, values.getInt("tickInterval", 20));
        // Pulses fire on ticks divisible by the interval, tick 0 included: defaults 100 and 20
        // give pulses at 0, 20, 40, 60 and 80, five in all, while an interval at or above the
        // total gives one pulse at tick 0.
        if (tick % interval == 0) pulseRing(level, caster, values);
        DelayedTaskScheduler.schedule(() -> channelTick(level, caster, values, tick + 1, total), 1);
    }

    private void pulseRing(ServerLevel level, LivingEntity caster, ParamValues values) {
        float radius = values.getFloat("ringRadius", 5f);
        // With ringSteps clamped to 4..64 and spikeHeight to 1..5, one pulse spawns at most 64 × 5
        // = 320 props.
        int ringSteps = Math.min(MAX_RING_STEPS, Math.max(4, values.getInt("ringSteps", 16)));
        int spikeHeight = Math.min(MAX_SPIKE_HEIGHT, Math.max(1, values.getInt("spikeHeight", 2)));
        float damage = values.getFloat("damagePerPulse", 4f);
        String school = values.getString("school", "irons_spellbooks:evocation");

        Vec3 casterPos = caster.m_20182_();
        BlockState state = resolveState(values);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:crit"));

        // Each ring position gets a full pillar of falling-block props.
        List<FallingBlockEntity> spikes = new ArrayList<>();
        for (int i = 0; i < ringSteps; i++) {
            // Positions are evenly spaced around the full circle around the caster's current
            // position; 16 steps put them 22.5 degrees apart, starting at angle zero.
            double angle = (2.0 * Math.PI) * i / ringSteps;
            Vec3 pos = casterPos.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            Vec3 ground = groundSnap(level, caster, pos);
            BlockPos basePos = BlockPos.m_274561_(ground.f_82479_, ground.f_82480_, ground.f_82481_);
            for (int h = 0; h < spikeHeight; h++) {
                spikes.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, basePos.m_6630_(h), state));
            }
            // The burst sits spikeHeight above the snapped point, at the top of the pillar; a null
            // particle skips it.
            if (particle != null) SpellMakerUtil.sendParticleBurst(level, ground.f_82479_, ground.f_82480_ + spikeHeight, ground.f_82481_, values, particle);
        }
        // Sink the entire ring simultaneously after the configured linger window.
        int linger = Math.max(1, values.getInt("spikeLingerTicks", 10));
        // One task per pulse calls m_146870_ on every prop of that pulse together, at least 1 tick
        // later.
        DelayedTaskScheduler.schedule(() -> spikes.forEach(Entity::m_146870_), linger);

        // Targets come from the whole disc of ringRadius around the caster, not just the spike
        // positions, and nothing records earlier hits, so a target that stays inside is damaged on
        // every pulse.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, casterPos, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
    }

    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 pos) {
        // Casts a block-collider ray from 2 above pos to 8 below it, ignoring fluids; a hit
        // returns the hit location, and a miss returns pos unchanged.
        HitResult hr = level.m_45547_(new ClipContext(pos.m_82520_(0, 2, 0), pos.m_82520_(0, -8, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hr.m_6662_() != HitResult.Type.MISS ? hr.m_82450_() : pos;
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("spikeBlockVisual", "minecraft:amethyst_block"));
        Block block = Block.m_49814_(item);
        // If the chosen item's block is Blocks.f_50016_, Blocks.f_152490_ is used instead; the
        // result is that block's default state.
        if (block == Blocks.f_50016_) block = Blocks.f_152490_;
        return block.m_49966_();
    }
}
