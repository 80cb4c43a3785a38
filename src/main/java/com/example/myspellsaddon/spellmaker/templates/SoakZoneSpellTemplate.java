/*
 * Marks an area at an aimed ground point, then damages everyone in it with a share of a fixed
 * damage pool. cast shows an initial particle burst and starts warningTick, which reschedules
 * itself one tick at a time. On every fifth age it redraws particles and spawns a ring of
 * temporary block props around the edge, each ring removed six ticks later. Once age reaches
 * windupTicks it calls detonate, which divides totalDamage among the occupants. If the caster dies
 * during the windup, the chain stops and no detonation happens.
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
 * Soak Zone: marks a ground area with a warning ring, then detonates. The detonation
 * splits a fixed total damage pool evenly among everyone standing inside - the more targets
 * caught, the less damage each one individually takes, down to a per-target minimum.
 */
public class SoakZoneSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "soak_zone"; }
    @Override public TemplateCategory category() { return TemplateCategory.GROUND_EFFECTS; }
    @Override public String displayName() { return "Soak Zone"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("warningBlockVisual", "minecraft:soul_soil", "Warning Ring Block Visual"),
                ParamDef.particleParam("warningParticle", "minecraft:soul_fire_flame", "Warning Particle"),
                ParamDef.particleParam("detonateParticle", "minecraft:explosion", "Detonation Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 12.0f, "Max Placement Range"),
                ParamDef.floatParam("zoneRadius", 3.5f, "Zone Radius"),
                ParamDef.intParam("windupTicks", 40, "Telegraph Duration Before Detonation (ticks)"),
                ParamDef.intParam("warningRingPoints", 10, "Real Warning Blocks Traced Around the Zone's Edge"),
                ParamDef.floatParam("totalDamage", 40.0f, "Total Damage Split Evenly Among Everyone Inside When It Detonates"),
                ParamDef.floatParam("minDamagePerTarget", 4.0f, "Minimum Damage Per Target Even if Heavily Soaked (floor, not divided further)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // The point is fixed for the whole windup, even if the caster moves afterwards.
        Vec3 point = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("range", 12.0f));
        float zoneRadius = values.getFloat("zoneRadius", 3.5f);
        ParticleOptions warningParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("warningParticle", "minecraft:soul_fire_flame"));
        if (warningParticle != null) {
            level.m_8767_(warningParticle, point.f_82479_, point.f_82480_ + 0.1, point.f_82481_,
                    20, zoneRadius * 0.6, 0.1, zoneRadius * 0.6, 0.01);
        }
        // Floored at 1, so the earliest detonation is on the age-1 call, one tick after the cast.
        int windupTicks = Math.max(1, values.getInt("windupTicks", 40));
        warningTick(level, caster, values, point, 0, windupTicks);
    }

    private void warningTick(ServerLevel level, LivingEntity caster, ParamValues values,
                             Vec3 point, int age, int windupTicks) {
        // Returning here also drops the next reschedule, while rings already spawned are still
        // removed by their own scheduled tasks.
        if (!caster.m_6084_()) return; // caster dying cancels the whole zone
        if (age >= windupTicks) {
            detonate(level, caster, values, point);
            return;
        }
        // Refresh the warning ring periodically so it stays visibly telegraphed.
        if (age % 5 == 0) {
            // Refreshes happen at ages 0, 5, 10 and so on; the default 40-tick windup gets 8 of
            // them.
            ParticleOptions warningParticle = SpellMakerUtil.resolveParticle(
                    values.getResourceLocation("warningParticle", "minecraft:soul_fire_flame"));
            float zoneRadius = values.getFloat("zoneRadius", 3.5f);
            if (warningParticle != null) {
                // This is a smaller 6-particle burst than the 20 sent at cast.
                level.m_8767_(warningParticle, point.f_82479_, point.f_82480_ + 0.1, point.f_82481_,
                        6, zoneRadius * 0.6, 0.1, zoneRadius * 0.6, 0.01);
            }
            // Real telegraph blocks traced around the zone's edge, re-spawned each refresh
            // and removed again a few ticks later.
            int ringPoints = Math.max(3, values.getInt("warningRingPoints", 10));
            BlockState warningState = resolveState(values);
            List<FallingBlockEntity> ringProps = new ArrayList<>();
            // The ring has at least 3 points, spaced evenly by angle. With 10 points they sit
            // every 36 degrees, each zoneRadius from the center and dropped to the ground.
            for (int i = 0; i < ringPoints; i++) {
                double angle = (Math.PI * 2.0) * i / ringPoints;
                Vec3 edgePoint = point.m_82520_(Math.cos(angle) * zoneRadius, 0.0, Math.sin(angle) * zoneRadius);
                Vec3 snapped = groundSnap(level, caster, edgePoint);
                ringProps.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level,
                        BlockPos.m_274561_(snapped.f_82479_, snapped.f_82480_, snapped.f_82481_), warningState));
            }
            // Each ring lasts 6 ticks while refreshes come every 5, so consecutive rings overlap
            // by a tick and the edge stays marked.
            DelayedTaskScheduler.schedule(() -> ringProps.forEach(Entity::m_146870_), 6);
        }
        // The next age is scheduled whether or not this age refreshed.
        DelayedTaskScheduler.schedule(() -> warningTick(level, caster, values, point, age + 1, windupTicks), 1);
    }

    private void detonate(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 point) {
        float zoneRadius = values.getFloat("zoneRadius", 3.5f);
        float totalDamage = values.getFloat("totalDamage", 40.0f);
        float minDamagePerTarget = values.getFloat("minDamagePerTarget", 4.0f);
        String school = values.getString("school", "irons_spellbooks:evocation");

        ParticleOptions detonateParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("detonateParticle", "minecraft:explosion"));
        if (detonateParticle != null) {
            level.m_8767_(detonateParticle, point.f_82479_, point.f_82480_ + 0.3, point.f_82481_,
                    10, zoneRadius * 0.3, 0.3, zoneRadius * 0.3, 0.02);
        }

        // Occupants are gathered at detonation time, not when the zone was placed.
        List<LivingEntity> occupants = SpellMakerUtil.gatherInRadius(level, point, zoneRadius, caster);
        // With no occupants nothing is damaged, which also avoids dividing the pool by zero.
        if (occupants.isEmpty()) return;

        // Each share is the pool divided by the occupant count, never below the floor. 40 over 4
        // targets gives 10 each; over 20 targets it gives 2, which is raised to 4. Past 10
        // occupants at the defaults, the combined damage exceeds the pool.
        float perTargetDamage = Math.max(minDamagePerTarget, totalDamage / occupants.size());
        for (LivingEntity target : occupants) {
            // Every occupant takes the same amount with the same school.
            SpellMakerUtil.applyDamage(level, caster, caster, target, perTargetDamage, school, values);
        }
    }

    /**
     * Traces a block-collider ray from 2 above to 8 below the point, ignoring fluids, and returns
     * the hit location or the unchanged point on a miss.
     */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        ClipContext ctx = new ClipContext(point.m_82520_(0, 2, 0), point.m_82520_(0, -8, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster);
        HitResult hr = level.m_45547_(ctx);
        return hr.m_6662_() != HitResult.Type.MISS ? hr.m_82450_() : point;
    }

    /**
     * Maps the warning item to its block's default state, with a fixed fallback block when the
     * lookup gives Blocks.f_50016_.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("warningBlockVisual", "minecraft:soul_soil"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50136_;
        return block.m_49966_();
    }
}
