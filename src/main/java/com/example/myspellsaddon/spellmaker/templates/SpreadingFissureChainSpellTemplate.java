/*
 * Sends a line of eruptions outward from in front of the caster, one every eruptionDelayTicks
 * ticks, each raising a short column of block props and damaging living entities around its ground
 * point. cast fixes the heading and start point once. eruptionTick then places eruption number
 * index along that line and schedules the next index, stopping when the count is reached or the
 * caster check fails. groundSnap gives each eruption its surface point, and resolveState gives its
 * prop block.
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
 * A chain of sequential eruptions that spreads outward along a line.
 */
public class SpreadingFissureChainSpellTemplate implements SpellMakerTemplate {

    /**
     * Caps eruptionCount; cast clamps it into 1..16.
     */
    private static final int MAX_ERUPTION_COUNT = 16;
    /** Upper bound on each eruption spike's height. */
    private static final int MAX_SPIKE_HEIGHT = 5;

    @Override
    public String id() { return "spreading_fissure_chain"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.GROUND_EFFECTS; }

    @Override
    public String displayName() { return "Spreading Fissure Chain"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("eruptionBlockVisual", "minecraft:magma_block", "Eruption Spike Block Visual"),
                ParamDef.particleParam("eruptionParticle", "minecraft:lava", "Eruption Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.intParam("eruptionCount", 8, "Eruptions in the Chain (capped at 16)"),
                ParamDef.floatParam("eruptionSpacing", 2f, "Distance Between Each Eruption"),
                ParamDef.intParam("eruptionDelayTicks", 4, "Ticks Between Each Eruption Firing"),
                ParamDef.floatParam("eruptionRadius", 1.8f, "Radius of Each Individual Eruption"),
                ParamDef.floatParam("eruptionDamage", 6f, "Damage Per Eruption"),
                ParamDef.intParam("eruptionSpikeHeight", 2,
                        "How Many Blocks Tall Each Eruption Spike Punches Up (capped at 5)"),
                ParamDef.intParam("eruptionSpikeLingerTicks", 10,
                        "How Long Each Spike Stays Up Before Sinking Back Down"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Only the horizontal part of the look vector is kept, so the chain runs level; looking
        // straight up or down leaves a near-zero vector, and the code falls back to +Z.
        Vec3 flat = new Vec3(caster.m_20154_().f_82479_, 0, caster.m_20154_().f_82481_);
        if (flat.m_82556_() < 1e-4) flat = new Vec3(0, 0, 1); else flat = flat.m_82541_();
        // The start is 1.5 blocks ahead of the caster along flat and stays fixed for the whole
        // chain, even if the caster moves.
        Vec3 start = caster.m_20182_().m_82549_(flat.m_82490_(1.5));
        int count = Math.min(MAX_ERUPTION_COUNT, Math.max(1, values.getInt("eruptionCount", 8)));
        int delay = Math.max(1, values.getInt("eruptionDelayTicks", 4));
        eruptionTick(level, caster, values, start, flat, 0, count, delay);
    }

    private void eruptionTick(ServerLevel level, LivingEntity caster, ParamValues values,
                              Vec3 start, Vec3 dir, int index, int total, int delay) {
        if (!caster.m_6084_() || index >= total) return;
        float spacing = values.getFloat("eruptionSpacing", 2f);
        // Eruption index sits spacing × index past start: defaults 2 and 8 put the last one 1.5 +
        // 14 = 15.5 blocks from the caster, firing at tick 28 with the default delay of 4.
        Vec3 epiPos = start.m_82549_(dir.m_82490_(spacing * index));

        // Each eruption surfaces as a spike eruptionSpikeHeight blocks tall.
        Vec3 ground = groundSnap(level, caster, epiPos);
        // Each eruption is snapped separately, so the chain follows the terrain; a missed ray
        // leaves the point at start's height.
        BlockPos basePos = BlockPos.m_274561_(ground.f_82479_, ground.f_82480_, ground.f_82481_);
        BlockState state = resolveState(values);
        // Clamped into 1..5 blocks per column.
        int spikeHeight = Math.min(MAX_SPIKE_HEIGHT, Math.max(1, values.getInt("eruptionSpikeHeight", 2)));
        // Spawn the whole column of props for this eruption.
        List<FallingBlockEntity> spike = new ArrayList<>();
        for (int h = 0; h < spikeHeight; h++) {
            spike.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, basePos.m_6630_(h), state));
        }
        int spikeLinger = Math.max(1, values.getInt("eruptionSpikeLingerTicks", 10));
        // Calls m_146870_ on only this eruption's props; when linger exceeds delay, columns
        // overlap in time, e.g. defaults 10 and 4 keep three up at tick 8.
        DelayedTaskScheduler.schedule(() -> spike.forEach(Entity::m_146870_), spikeLinger);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("eruptionParticle", "minecraft:lava"));
        // A null particle skips only the visual; damage still follows.
        if (particle != null) {
            // Particles and damage use the ground hit, where the spike stands. The height offset
            // is 0.2 plus 0.3 per block, so 0.8 at the default height of 2.
            level.m_8767_(particle, ground.f_82479_, ground.f_82480_ + 0.2 + (spikeHeight * 0.3), ground.f_82481_, 12, 0.4, 0.3, 0.4, 0.03);
        }
        float radius = values.getFloat("eruptionRadius", 1.8f);
        float damage = values.getFloat("eruptionDamage", 6f);
        String school = values.getString("school", "irons_spellbooks:fire");
        // Centred on the ground point, and nothing records earlier hits: with spacing 2 and radius
        // 1.8, a target within 1.8 of two adjacent centres is damaged by both.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, ground, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
        // Scheduled whether or not this eruption hit anything, so the chain only stops on count or
        // the caster check.
        DelayedTaskScheduler.schedule(
                () -> eruptionTick(level, caster, values, start, dir, index + 1, total, delay), delay);
    }

    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 pos) {
        // Casts a block-collider ray from 2 above pos to 8 below, ignoring fluids; a miss returns
        // pos unchanged.
        HitResult hr = level.m_45547_(new ClipContext(pos.m_82520_(0, 2, 0), pos.m_82520_(0, -8, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hr.m_6662_() != HitResult.Type.MISS ? hr.m_82450_() : pos;
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("eruptionBlockVisual", "minecraft:magma_block"));
        Block block = Block.m_49814_(item);
        // If the chosen item's block is Blocks.f_50016_, Blocks.f_50450_ is used instead; the
        // result is that block's default state.
        if (block == Blocks.f_50016_) block = Blocks.f_50450_;
        return block.m_49966_();
    }
}
