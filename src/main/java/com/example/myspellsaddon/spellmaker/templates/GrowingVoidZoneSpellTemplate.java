/*
 * Runs a growing damage zone at a point chosen from the caster's aim, driven by growTick
 * scheduling its own next call one tick later through DelayedTaskScheduler. cast resolves the
 * center once, clamps the growth duration and starts the chain at tick 0. Each call works out the
 * current radius by linear interpolation and sends a particle burst. Every 4 ticks it also places
 * a ring of frozen falling-block props, which a separate scheduled task removes 5 ticks later. On
 * each pulse interval it damages everything gathered within the current radius and applies
 * voidEffect. Parameters are read again on every call from the same ParamValues, and the chain
 * ends once the tick reaches the duration or caster.m_6084_() is false.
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
 * "Void Zone (growing)": a ground zone at the targeted point that starts at
 * startRadius and grows linearly to maxRadius over growthDurationTicks,
 * damaging and applying voidEffect to anything inside it every
 * pulseIntervalTicks.
 *
 * Every 4 ticks a ring of frozen falling-block props is placed around the
 * zone's current radius (snapped to the ground); each ring is removed
 * again 5 ticks later.
 */
public class GrowingVoidZoneSpellTemplate implements SpellMakerTemplate {
    public String id() {
        return "growing_void_zone";
    }

    public TemplateCategory category() {
        return TemplateCategory.GROUND_EFFECTS;
    }

    public String displayName() {
        return "Growing Void Zone";
    }

    /**
     * List.of is immutable, so the list is copied into an ArrayList before the shared
     * particle-slot and spell-only definitions are appended; the keys and defaults here have to
     * match the get calls in cast and growTick.
     */
    public List<ParamDef> params() {
        List<ParamDef> defs = new ArrayList<>(List.of(
                ParamDef.itemParam("edgeBlockVisual", "minecraft:crying_obsidian", "Edge Marker Block Visual"),
                ParamDef.particleParam("particle", "minecraft:portal", "Zone Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:eldritch", "School"),
                ParamDef.floatParam("range", 12.0F, "Max Placement Range"),
                ParamDef.floatParam("startRadius", 0.5F, "Starting Radius"),
                ParamDef.floatParam("maxRadius", 6.0F, "Final Radius"),
                ParamDef.intParam("growthDurationTicks", 100, "Ticks to Grow From Start to Max Radius"),
                ParamDef.intParam("pulseIntervalTicks", 10, "Ticks Between Each Damage Pulse"),
                ParamDef.floatParam("damagePerPulse", 3.0F, "Damage Per Pulse"),
                ParamDef.mobEffectParam("voidEffect", "minecraft:wither", "Effect Applied Each Pulse"),
                ParamDef.intParam("voidEffectDurationTicks", 30, "Effect Duration Per Pulse (ticks)"),
                ParamDef.intParam("edgeMarkerCount", 8, "Real Edge Markers Traced Around the Zone's Current Radius"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        defs.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:portal"));
        defs.addAll(SpellMakerUtil.spellOnlyParams());
        return defs;
    }

    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // When the bound-spell override takes the cast, no zone is created and no ticks are
        // scheduled.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;

        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, params.getFloat("range", 12.0F));
        // Clamped to at least 1 so tick / durationTicks in growTick can never divide by zero; a
        // zero or negative setting gives a one-tick zone.
        int durationTicks = Math.max(1, params.getInt("growthDurationTicks", 100));
        growTick(level, caster, params, center, 0, durationTicks);
    }

    private void growTick(ServerLevel level, LivingEntity caster, ParamValues params, Vec3 center, int tick, int durationTicks) {
        // Ticks run from 0 to durationTicks - 1, so growth never quite reaches 1.0: with the
        // default 100, the last call is tick 99 with growth 0.99.
        if (!caster.m_6084_() || tick >= durationTicks) return;

        float startRadius = params.getFloat("startRadius", 0.5F);
        // Raising maxRadius to at least startRadius keeps the zone from shrinking; with the
        // defaults, tick 50 of 100 gives growth 0.5 and radius 0.5 + 5.5 * 0.5 = 3.25.
        float maxRadius = Math.max(startRadius, params.getFloat("maxRadius", 6.0F));
        float growth = Math.min(1.0F, (float) tick / durationTicks);
        float radius = startRadius + ((maxRadius - startRadius) * growth);

        // Cue every tick.
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                params.getResourceLocation("particle", "minecraft:portal"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.2D, center.f_82481_, params, particle);
        }

        // Edge markers: a ring of block props at the zone's current radius, refreshed every 4 ticks.
        if (tick % 4 == 0) {
            // At least three markers are placed, evenly spaced by 2π / count; with 8 they sit 45
            // degrees apart, each offset by radius in x and z before ground snapping.
            int edgeMarkerCount = Math.max(3, params.getInt("edgeMarkerCount", 8));
            BlockState visualState = resolveState(params);
            // The removal task captures this list, so each ring owns its own props; rings appear
            // every 4 ticks and last 5, so consecutive rings briefly overlap, and removals already
            // scheduled still run after the chain stops.
            List<FallingBlockEntity> edgeProps = new ArrayList<>();
            for (int i = 0; i < edgeMarkerCount; i++) {
                double angle = (Math.PI * 2.0D * i) / edgeMarkerCount;
                Vec3 edgePoint = center.m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
                edgePoint = groundSnap(level, caster, edgePoint);
                FallingBlockEntity prop = SpellMakerUtil.spawnFrozenFallingBlockProp(
                        level, BlockPos.m_274561_(edgePoint.f_82479_, edgePoint.f_82480_, edgePoint.f_82481_), visualState);
                edgeProps.add(prop);
            }
            // Remove this ring shortly after it was placed.
            DelayedTaskScheduler.schedule(() -> edgeProps.forEach(Entity::m_146870_), 5);
        }

        // Damage pulse
        int pulseInterval = Math.max(1, params.getInt("pulseIntervalTicks", 10));
        // Tick 0 always pulses, so anything within startRadius is hit on cast; with interval 10
        // and duration 100, pulses land at ticks 0, 10, ..., 90, ten in all.
        if (tick % pulseInterval == 0) {
            float damage = params.getFloat("damagePerPulse", 3.0F);
            String school = params.getString("school", "irons_spellbooks:eldritch");
            // A null effect skips the effect but still deals the damage.
            MobEffect effect = SpellMakerUtil.resolveMobEffect(params.getResourceLocation("voidEffect", "minecraft:wither"));
            int effectDurationTicks = Math.max(1, params.getInt("voidEffectDurationTicks", 30));
            for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, params);
                if (effect != null) {
                    // Uses amplifier 0, ambient false and visible true; a new instance is applied
                    // on every pulse, so a target that stays inside keeps being reapplied.
                    target.m_7292_(new MobEffectInstance(effect, effectDurationTicks, 0, false, true));
                }
            }
        }

        // Scheduled only after this tick's work is done; every later call reuses the same captured
        // caster, params and center.
        DelayedTaskScheduler.schedule(() -> growTick(level, caster, params, center, tick + 1, durationTicks), 1);
    }

    /**
     * Casts a block-collider ray, ignoring fluids, from 2 blocks above the point to 8 below it,
     * and returns the hit location; on a miss the point comes back unchanged, so markers over a
     * deeper drop stay at the center's height.
     */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 near) {
        HitResult hr = level.m_45547_(new ClipContext(
                near.m_82520_(0.0D, 2.0D, 0.0D),
                near.m_82520_(0.0D, -8.0D, 0.0D),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                caster));
        return hr.m_6662_() != HitResult.Type.MISS ? hr.m_82450_() : near;
    }

    /**
     * Turns the edgeBlockVisual item into a block default state, substituting Blocks.f_50723_
     * whenever Block.m_49814_ yields Blocks.f_50016_.
     */
    private static BlockState resolveState(ParamValues params) {
        Item item = SpellMakerUtil.resolveItem(params.getResourceLocation("edgeBlockVisual", "minecraft:crying_obsidian"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50723_;
        return block.m_49966_();
    }
}
