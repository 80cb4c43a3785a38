/*
 * Keeps a sphere of frozen falling-block props, built in rings, around the caster and periodically
 * sweeps damage lines outward from its center. cast starts domeTick at age 0. Each domeTick
 * reschedules itself through DelayedTaskScheduler with a delay of 1 and carries the current shell
 * list forward as the only shared state. Every fourth age, and right after each burst, the old
 * props are removed and buildShell spawns a new set at the caster's current position. When m_6084_
 * reports false or the age reaches the duration, the current shell is removed and the chain stops.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A self-centered defensive/area spell: a spherical shell of floating block
 * props wraps the caster, and radiates spikes outward every N ticks until the
 * spell expires or the caster dies.
 */
public class SpikeDomeBurstSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound on spike lines per burst; the lower bound of 3 is applied in burstOutward.
     */
    private static final int MAX_SPIKES = 20;

    @Override
    public String id() {
        return "spike_dome_burst";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UTILITY;
    }

    @Override
    public String displayName() {
        return "Spike Dome Burst";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("shellBlockVisual", "minecraft:end_stone", "Shell Block Visual"),
                ParamDef.particleParam("particle", "minecraft:end_rod", "Shell Particle"),
                ParamDef.particleParam("burstParticle", "minecraft:explosion", "Burst Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("domeRadius", 3.5f, "Shell/Burst Radius"),
                ParamDef.intParam("shellRingCount", 3, "How Many Height Rings Form the Dome"),
                ParamDef.intParam("shellPointsPerRing", 8, "Blocks Per Ring"),
                ParamDef.intParam("pulseIntervalTicks", 30, "Ticks Between Each Radial Burst"),
                ParamDef.intParam("spikesPerBurst", 12, "Radial Spike Lines Per Burst (capped at " + MAX_SPIKES + ")"),
                ParamDef.floatParam("collisionThickness", 1f, "Each Spike Line's Contact Sweep Thickness"),
                ParamDef.floatParam("burstDamage", 6f, "Damage Per Burst"),
                ParamDef.intParam("durationTicks", 120, "Total Duration (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        // Flooring at 1 means even the shortest cast builds one shell at age 0, which the age-1
        // tick then removes.
        int durationTicks = Math.max(1, values.getInt("durationTicks", 120));
        domeTick(level, caster, values, 0, durationTicks, new ArrayList<>());
    }

    private void domeTick(ServerLevel level, LivingEntity caster, ParamValues values,
                          int age, int durationTicks, List<FallingBlockEntity> activeShell) {
        // Stopping removes whichever shell list is current, so the props from the most recent
        // build go with the chain.
        if (!caster.m_6084_() || age >= durationTicks) {
            activeShell.forEach(Entity::m_146870_);
            return;
        }

        int pulseInterval = Math.max(1, values.getInt("pulseIntervalTicks", 30));
        // Requiring age > 0 skips a burst on the cast tick; with interval 30 and duration 120,
        // bursts fire at ages 30, 60 and 90, and age 120 ends the spell.
        boolean firePulse = age > 0 && age % pulseInterval == 0;
        if (firePulse) {
            activeShell.forEach(Entity::m_146870_);
            burstOutward(level, caster, values);
        }
        // A new shell is built every fourth tick (including age 0) and right after a burst, and
        // replaces the previous one; otherwise the previous list is carried forward.
        if (age % 4 == 0 && !firePulse) activeShell.forEach(Entity::m_146870_);
        // A burst forces a rebuild even off the four-tick cycle: at age 30 the shell is rebuilt
        // because of the burst, and at age 32 because 32 is a multiple of 4.
        List<FallingBlockEntity> shell = (age % 4 == 0 || firePulse) ? buildShell(level, caster, values) : activeShell;

        // The lambda captures shell, which becomes activeShell on the next tick; without this
        // hand-off the live props could not be removed later.
        DelayedTaskScheduler.schedule(() -> domeTick(level, caster, values, age + 1, durationTicks, shell), 1);
    }

    private List<FallingBlockEntity> buildShell(ServerLevel level, LivingEntity caster, ParamValues values) {
        // The center is one block above the caster's m_20182_ position and is read again on each
        // rebuild.
        Vec3 center = caster.m_20182_().m_82520_(0.0, 1.0, 0.0);
        float radius = values.getFloat("domeRadius", 3.5f);
        // Ring and point counts have floors but no cap, so the prop count is rings times points,
        // 24 by default.
        int rings = Math.max(1, values.getInt("shellRingCount", 3));
        int pointsPerRing = Math.max(3, values.getInt("shellPointsPerRing", 8));
        BlockState state = resolveState(values);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:end_rod"));

        List<FallingBlockEntity> shell = new ArrayList<>();
        for (int r = 0; r < rings; r++) {
            // Ring angles run from 0.075 pi to 0.925 pi from the top, leaving the poles open. With
            // three rings and radius 3.5 they are 13.5, 90 and 166.5 degrees: a top ring of radius
            // about 0.82 at height 3.40, an equator ring of radius 3.5 at height 0, and a mirrored
            // bottom ring. A single ring takes fraction 0.5 and sits at the equator.
            double ringFrac = rings == 1 ? 0.5 : r / (double) (rings - 1);
            double ringAngleFromTop = ringFrac * Math.PI * 0.85 + Math.PI * 0.075;
            double ringRadius = radius * Math.sin(ringAngleFromTop);
            double ringHeight = radius * Math.cos(ringAngleFromTop);
            for (int i = 0; i < pointsPerRing; i++) {
                double angle = Math.PI * 2.0 * i / pointsPerRing;
                Vec3 point = center.m_82520_(Math.cos(angle) * ringRadius, ringHeight, Math.sin(angle) * ringRadius);
                // Each point is snapped to a block position with m_274561_, so close points can
                // share a block.
                shell.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_), state));
                if (particle != null) {
                    SpellMakerUtil.sendParticleBurst(level, point.f_82479_, point.f_82480_, point.f_82481_, values, particle);
                }
            }
        }
        return shell;
    }

    private void burstOutward(ServerLevel level, LivingEntity caster, ParamValues values) {
        Vec3 center = caster.m_20182_().m_82520_(0.0, 1.0, 0.0);
        float radius = values.getFloat("domeRadius", 3.5f);
        // Spikes are clamped to 3..20 and the sweep thickness is floored at 0.1.
        int spikesPerBurst = Math.min(MAX_SPIKES, Math.max(3, values.getInt("spikesPerBurst", 12)));
        float thickness = Math.max(0.1f, values.getFloat("collisionThickness", 1f));
        float damage = values.getFloat("burstDamage", 6f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        ParticleOptions burstParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("burstParticle", "minecraft:explosion"));

        Set<LivingEntity> hit = new HashSet<>();
        for (int i = 0; i < spikesPerBurst; i++) {
            double angle = Math.PI * 2.0 * i / spikesPerBurst;
            // Tip heights cycle through -0.3, 0 and +0.3 of the radius by index, so with radius
            // 3.5 the spikes alternate between 1.05 below, level with and 1.05 above the center.
            double vertical = ((i % 3) - 1) * 0.3;
            Vec3 tip = center.m_82520_(Math.cos(angle) * radius, vertical * radius, Math.sin(angle) * radius);
            if (burstParticle != null) {
                SpellMakerUtil.spawnParticleLine(level, burstParticle, center, tip, 6);
            }
            for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, center, tip, caster, thickness)) {
                // The shared hit set lets each entity take damage only once per burst, even when
                // several line sweeps contain it.
                if (hit.add(target)) {
                    SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                }
            }
        }
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(
                values.getResourceLocation("shellBlockVisual", "minecraft:end_stone"));
        Block block = Block.m_49814_(item);
        // Falls back to Blocks.f_50259_ whenever the item resolves to Blocks.f_50016_, then takes
        // that block's m_49966_ state.
        return (block == Blocks.f_50016_ ? Blocks.f_50259_ : block).m_49966_();
    }
}
