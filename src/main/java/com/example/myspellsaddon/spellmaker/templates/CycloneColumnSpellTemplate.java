/*
 * Spawns a drifting column of spinning debris a set distance ahead of the caster that lasts
 * durationTicks. cast fixes the starting center and calls cycloneTick, which reschedules itself
 * every tick. Each call carries forward the center, the age and the list of debris props currently
 * in the world. On each tick the center drifts toward the nearest living entity within
 * searchRadius, and on even ages the ring of frozen falling-block props is respawned at new
 * angles. Every pulseIntervalTicks, entities near the column take damage and gain upward velocity.
 * When the lifetime ends or the caster fails m_6084_, the last props are discarded.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class CycloneColumnSpellTemplate implements SpellMakerTemplate {

    /**
     * Caps debrisCount, so one refresh never spawns more than 10 falling-block props.
     */
    private static final int MAX_DEBRIS = 10;

    @Override
    public String id() {
        return "cyclone_column";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Cyclone Column";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("debrisBlockVisual", "minecraft:gravel", "Debris Block Visual"),
                ParamDef.particleParam("particle", "minecraft:cloud", "Cyclone Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("spawnRange", 6f, "How Far Ahead of the Caster the Cyclone Spawns"),
                ParamDef.floatParam("searchRadius", 16f, "Target Search Radius"),
                ParamDef.floatParam("columnRadius", 2.5f, "Cyclone Contact Radius"),
                ParamDef.intParam("columnHeight", 4, "How Many Blocks Tall the Spinning Debris Spans"),
                ParamDef.intParam("debrisCount", 6, "Spinning Debris Blocks (capped at 10)"),
                ParamDef.floatParam("spinSpeed", 20f, "Spin Speed (deg/tick)"),
                ParamDef.floatParam("chaseSpeed", 0.1f, "Drift Speed Toward Its Target (blocks/tick)"),
                ParamDef.intParam("durationTicks", 140, "Total Lifetime (ticks)"),
                ParamDef.floatParam("collisionThickness", 0.8f, "Each Debris Block's Contact Sweep Thickness"),
                ParamDef.intParam("pulseIntervalTicks", 10, "Ticks Between Each Damage Pulse"),
                ParamDef.floatParam("damagePerPulse", 3f, "Damage Per Pulse"),
                ParamDef.floatParam("knockUpStrength", 0.3f, "Upward Loft Strength")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:cloud"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float spawnRange = values.getFloat("spawnRange", 6f);
        // The spawn point is spawnRange along the caster's m_20154_ vector and stays fixed until
        // the drift logic moves it.
        Vec3 spawnPoint = caster.m_20182_().m_82549_(caster.m_20154_().m_82490_(spawnRange));
        // Clamped to at least 1 so at least one tick of the cyclone always runs.
        int duration = Math.max(1, values.getInt("durationTicks", 140));

        // Starts at age 0 with an empty prop list. Each tick hands the props it spawned to the
        // next tick, which is responsible for removing them.
        cycloneTick(level, caster, values, spawnPoint, 0, duration, new ArrayList<>());
    }

    private void cycloneTick(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center,
                             int age, int duration, List<FallingBlockEntity> activeDebris) {
        if (!caster.m_6084_() || age >= duration) {
            // Removing the current props here keeps the final ring from staying in the world after
            // the cyclone ends.
            activeDebris.forEach(Entity::m_146870_);
            return;
        }

        float searchRadius = values.getFloat("searchRadius", 16f);
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, center, searchRadius, caster);
        // Negative speeds clamp to 0, which keeps the center still.
        float chaseSpeed = Math.max(0f, values.getFloat("chaseSpeed", 0.1f));

        Vec3 nextCenter = center;
        if (target != null && chaseSpeed > 0f) {
            Vec3 toward = target.m_20182_().m_82546_(center);
            // Skips the step when the target is almost exactly at the center, so a near-zero
            // offset is never scaled into a direction.
            if (toward.m_82556_() > 0.0001) {
                // Moves exactly chaseSpeed blocks per tick; the default 0.1 over 140 ticks drifts
                // up to 14 blocks.
                nextCenter = center.m_82549_(toward.m_82541_().m_82490_(chaseSpeed));
            }
        }

        // Clamped to the range 2 to 10, so a setting of 1 becomes 2 and 15 becomes 10.
        int debrisCount = Math.min(MAX_DEBRIS, Math.max(2, values.getInt("debrisCount", 6)));
        int columnHeight = Math.max(1, values.getInt("columnHeight", 4));
        float spinSpeed = values.getFloat("spinSpeed", 20f);
        float columnRadius = values.getFloat("columnRadius", 2.5f);
        // A floor of 0.1 keeps the contact radius from shrinking to the bare columnRadius or below
        // it.
        float thickness = Math.max(0.1f, values.getFloat("collisionThickness", 0.8f));

        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:cloud"));
        BlockState state = resolveState(values);

        List<FallingBlockEntity> newDebris = new ArrayList<>();
        // debris props are respawned every other tick to animate the spin
        boolean refreshVisual = age % 2 == 0;

        // An effectively final copy is needed because the scheduled lambda captures it.
        Vec3 finalCenter = nextCenter;

        if (refreshVisual) {
            for (int i = 0; i < debrisCount; i++) {
                // Props are spaced 360 / debrisCount degrees apart and offset by age * spinSpeed.
                // With 6 props at age 2 and a spin of 20, the first sits at 40 degrees and each
                // next one is 60 degrees further. Because refreshes only happen on even ages, the
                // ring visibly turns 2 * spinSpeed per refresh.
                double angle = Math.toRadians(age * spinSpeed + (360.0 * i / debrisCount));
                // Heights run from 0 up to (n - 1) / n of the column, so the top prop stays below
                // columnHeight; 6 props in a 4-block column reach 3.33.
                double heightFrac = (double) i / debrisCount;
                Vec3 tip = finalCenter.m_82520_(
                        Math.cos(angle) * columnRadius,
                        heightFrac * columnHeight,
                        Math.sin(angle) * columnRadius);
                // The tip is snapped to the block position that contains it, so props sit on the
                // block grid rather than on the exact circle.
                newDebris.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, BlockPos.m_274561_(tip.f_82479_, tip.f_82480_, tip.f_82481_), state));
                if (particle != null)
                    SpellMakerUtil.sendParticleBurst(level, tip.f_82479_, tip.f_82480_, tip.f_82481_, values, particle);
            }
        }

        int pulseInterval = Math.max(1, values.getInt("pulseIntervalTicks", 10));
        // Pulses fire at age 0 and then every interval; an interval of 10 over 140 ticks gives 14
        // pulses, at ages 0 through 130.
        if (age % pulseInterval == 0) {
            float damage = values.getFloat("damagePerPulse", 3f);
            float knockUp = values.getFloat("knockUpStrength", 0.3f);
            String school = values.getString("school", "irons_spellbooks:nature");
            // The search centers on the column's mid-height, and its radius widens columnRadius by
            // the thickness; the defaults give 2.5 + 0.8 = 3.3.
            for (LivingEntity caught : SpellMakerUtil.gatherInRadius(level, finalCenter.m_82520_(0, columnHeight * 0.5, 0), columnRadius + thickness, caster)) {
                SpellMakerUtil.applyDamage(level, caster, caster, caught, damage, school, values);
                // knockUp is added to the entity's current vertical motion rather than replacing
                // it, so repeated pulses stack on entities already rising.
                caught.m_20256_(caught.m_20184_().m_82520_(0, knockUp, 0));
            }
        }

        // The old props are removed only after their replacements exist, and only on refresh
        // ticks. On odd ticks the existing list is carried forward untouched.
        if (refreshVisual) activeDebris.forEach(Entity::m_146870_);
        List<FallingBlockEntity> nextDebris = refreshVisual ? newDebris : activeDebris;
        // The drifted center becomes the next tick's center, so the drift accumulates across
        // ticks.
        DelayedTaskScheduler.schedule(() -> cycloneTick(level, caster, values, finalCenter, age + 1, duration, nextDebris), 1);
    }

    /**
     * Maps the debrisBlockVisual item to its block with Block.m_49814_. If that yields
     * Blocks.f_50016_, it falls back to Blocks.f_49994_. It returns the m_49966_ state of the
     * chosen block.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("debrisBlockVisual", "minecraft:gravel"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_49994_;
        return block.m_49966_();
    }
}
