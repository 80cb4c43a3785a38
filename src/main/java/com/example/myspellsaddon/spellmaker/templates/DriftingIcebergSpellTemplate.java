/*
 * Defines the "drifting_iceberg" template. cast spawns the block props around a point 3 blocks
 * ahead of the caster, then starts drift. drift calls itself once per tick through
 * DelayedTaskScheduler. Each step carries forward the centre, heading, age and the shared prop
 * list, all passed as arguments rather than stored in fields. Each step turns the heading
 * slightly, shifts every prop by the same delta and tests for nearby entities. The chain stops the
 * first time the caster fails m_6084_, the lifetime is reached or a collision occurs, and each of
 * these paths discards every prop.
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
 * Drifting Iceberg — a cluster of frozen {@link FallingBlockEntity} props
 * (see {@link SpellMakerUtil#spawnFrozenFallingBlockProp}) that drifts along a
 * randomly curving horizontal heading, moved each tick by repositioning every
 * prop. On first contact with a living entity the cluster shatters: each
 * touching entity takes one damage hit and all props are discarded. If the
 * caster dies or the lifetime runs out, the props are discarded without
 * damage. {@code lifeTicks} is capped at 200.
 */
public class DriftingIcebergSpellTemplate implements SpellMakerTemplate {
    /**
     * Upper bound applied to the lifeTicks parameter in cast.
     */
    private static final int MAX_LIFE_TICKS = 200;

    @Override public String id() { return "drifting_iceberg"; }
    @Override public TemplateCategory category() { return TemplateCategory.SUMMON; }
    @Override public String displayName() { return "Drifting Iceberg"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
            ParamDef.itemParam("blockVisual", "minecraft:packed_ice", "Iceberg Block Visual"),
            ParamDef.particleParam("particle", "minecraft:snowflake", "Drift Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
            ParamDef.intParam("clusterSize", 5, "Number of Blocks in the Cluster"),
            ParamDef.floatParam("driftSpeed", 0.2f, "Drift Speed"),
            ParamDef.floatParam("curveDegreesPerTick", 6f, "Max Random Heading Curve Per Tick"),
            ParamDef.intParam("lifeTicks", 100, "Max Lifetime Before Dissolving (capped at 200)"),
            ParamDef.floatParam("collisionThickness", 1.6f, "Collision Radius (triggers the shatter)"),
            ParamDef.floatParam("shatterDamage", 9f, "Shatter Burst Damage on Collision"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:snowflake"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Vec3 look = caster.m_20154_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0, look.f_82481_);
        // A horizontal vector near zero length, as when looking straight up or down, cannot be
        // normalised, so the heading falls back to +z.
        Vec3 initialHeading = horizontalLook.m_82556_() < 1.0e-4
            ? new Vec3(0, 0, 1) : horizontalLook.m_82541_();
        // The starting centre is 3 blocks along the flat heading and 1.5 blocks above the caster's
        // position.
        Vec3 initialCenter = caster.m_20182_().m_82549_(initialHeading.m_82490_(3)).m_82520_(0, 1.5, 0);

        BlockState state = resolveState(values);
        // Clamped to at least one block, so drift always has a prop to move and discard.
        int clusterSize = Math.max(1, values.getInt("clusterSize", 5));
        List<FallingBlockEntity> props = new ArrayList<>();
        // Subtracting 0.5 centres each random draw. The 1.6 and 1.2 scales make the cluster wider
        // horizontally than vertically. Positions are converted to block coordinates before
        // spawning.
        for (int i = 0; i < clusterSize; i++) {
            // Small random offsets spread the blocks into a cluster.
            double ox = (level.f_46441_.m_188500_() - 0.5) * 1.6;
            double oy = (level.f_46441_.m_188500_() - 0.5) * 1.2;
            double oz = (level.f_46441_.m_188500_() - 0.5) * 1.6;
            Vec3 pos = initialCenter.m_82520_(ox, oy, oz);
            props.add(SpellMakerUtil.spawnFrozenFallingBlockProp(
                level, BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_), state));
        }

        // Clamped into 1..200, e.g. 500 becomes 200 and 0 becomes 1.
        int lifeTicks = Math.min(MAX_LIFE_TICKS, Math.max(1, values.getInt("lifeTicks", 100)));
        Set<LivingEntity> hit = new HashSet<>();
        // The first step runs immediately at age 0; later steps are scheduled one tick apart.
        drift(level, caster, values, props, initialCenter, initialHeading, 0, lifeTicks, hit);
    }

    private void drift(ServerLevel level, LivingEntity caster, ParamValues values,
                       List<FallingBlockEntity> props, Vec3 center, Vec3 heading,
                       int age, int lifeTicks, Set<LivingEntity> hit) {
        // Checked before moving, so with lifeTicks 100 the cluster takes steps for ages 0 through
        // 99 and is discarded on the call with age 100.
        if (!caster.m_6084_() || age >= lifeTicks) {
            props.forEach(Entity::m_146870_);
            return;
        }

        // Rotate the heading around +y by a small random angle each tick.
        double degreesPerTick = values.getFloat("curveDegreesPerTick", 6f);
        // The random draw maps to an angle in ±curveDegreesPerTick, so the default 6 turns the
        // heading by at most 6° per tick either way.
        double curve = Math.toRadians((level.f_46441_.m_188500_() * 2 - 1) * degreesPerTick);
        double cosC = Math.cos(curve);
        double sinC = Math.sin(curve);
        // A standard rotation about the y axis applied to x and z; y is copied, and it is 0 from
        // cast, so the drift stays level.
        Vec3 newHeading = new Vec3(
            heading.f_82479_ * cosC - heading.f_82481_ * sinC,
            heading.f_82480_,
            heading.f_82479_ * sinC + heading.f_82481_ * cosC
        ).m_82541_();
        float speed = values.getFloat("driftSpeed", 0.2f);
        // Moves speed blocks per tick along the new heading, so the defaults cover 0.2 × 100 = 20
        // blocks of path before expiry.
        Vec3 newCenter = center.m_82549_(newHeading.m_82490_(speed));

        // Every prop is shifted by the same delta instead of being recomputed from the centre, so
        // the random cluster shape set in cast is kept.
        Vec3 delta = newCenter.m_82546_(center);
        for (FallingBlockEntity prop : props) {
            // Props that no longer pass m_6084_ are left in place, while the rest keep moving.
            if (!prop.m_6084_()) continue;
            Vec3 newPos = prop.m_20182_().m_82549_(delta);
            prop.m_6034_(newPos.f_82479_, newPos.f_82480_, newPos.f_82481_);
        }

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
            values.getResourceLocation("particle", "minecraft:snowflake"));
        // Bursts only when age is a multiple of 4 (ages 0, 4, 8 …), a quarter of the ticks.
        if (particle != null && (age % 4 == 0)) {
            SpellMakerUtil.sendParticleBurst(level, newCenter.f_82479_, newCenter.f_82480_, newCenter.f_82481_,
                values, particle);
        }

        // Collision check — first contact shatters the whole cluster.
        float thickness = Math.max(0.1f, values.getFloat("collisionThickness", 1.6f));
        String school = values.getString("school", "irons_spellbooks:ice");
        float shatterDamage = values.getFloat("shatterDamage", 9f);
        // The radius has a floor of 0.1, so a zero or negative thickness still gives a small
        // collision zone around the new centre; the caster is passed to the search as well.
        List<LivingEntity> near = SpellMakerUtil.gatherInRadius(level, newCenter, thickness, caster);
        // Every gathered entity takes one hit of shatterDamage, then all props are discarded.
        // Returning here schedules no further step, so the shatter happens at most once.
        if (!near.isEmpty()) {
            for (LivingEntity target : near) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, shatterDamage, school, values);
            }
            props.forEach(Entity::m_146870_);
            return;
        }

        // Every parameter is read again from values on each step; only the centre, heading and age
        // change between calls.
        DelayedTaskScheduler.schedule(() ->
            drift(level, caster, values, props, newCenter, newHeading, age + 1, lifeTicks, hit), 1);
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(
            values.getResourceLocation("blockVisual", "minecraft:packed_ice"));
        // The chosen item is converted to its block, and the resulting state is shared by every
        // prop in the cluster.
        Block block = Block.m_49814_(item);
        // An item without a block form resolves to air; fall back to a fixed block instead.
        if (block == Blocks.f_50016_) block = Blocks.f_50354_;
        return block.m_49966_();
    }
}
