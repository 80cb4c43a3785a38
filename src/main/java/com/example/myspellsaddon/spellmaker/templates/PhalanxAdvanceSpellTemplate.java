/*
 * Implements a movement spell that pushes the caster along a fixed horizontal direction for a set
 * number of ticks. Meanwhile a wall of falling-block props is rebuilt ahead of the caster and
 * sweeps living entities for damage and knockback. cast() fixes the direction, sets the first
 * velocity and starts advanceTick(). advanceTick() reschedules itself one tick later through
 * DelayedTaskScheduler, carrying the current prop list and a hit set from call to call. Props from
 * one rebuild are removed at the next rebuild or when the advance ends. groundSnap() and
 * resolveState() supply the column positions and the block used for the props.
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
 * Phalanx Advance: drives the caster forward along their horizontal facing
 * for {@code advanceDurationTicks} while a wall of frozen falling-block props
 * stays {@code spawnDistanceAhead} blocks in front. Every
 * {@code tickInterval} ticks the wall sweeps its width, damaging and
 * knocking back every living entity it touches. Each tick is driven by
 * {@code DelayedTaskScheduler.schedule(task, 1)}.
 */
public class PhalanxAdvanceSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "phalanx_advance"; }
    @Override public TemplateCategory category() { return TemplateCategory.MOVEMENT; }
    @Override public String displayName() { return "Phalanx Advance"; }

    /** Cap on the number of columns across the wall's width. */
    private static final int MAX_WALL_POINTS = 8;

    @Override
    public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>(List.of(
                ParamDef.itemParam("wallBlockVisual", "minecraft:iron_block", "Wall Block Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Wall Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("advanceSpeed", 0.4f, "Forward Advance Speed (blocks/tick)"),
                ParamDef.intParam("advanceDurationTicks", 40, "Total Advance Duration (ticks)"),
                ParamDef.floatParam("spawnDistanceAhead", 2.0f, "Distance the Wall Stays Ahead of the Caster"),
                ParamDef.floatParam("wallWidth", 3.0f, "Wall Width"),
                ParamDef.intParam("wallWidthPoints", 4, "Columns Across the Wall's Width (capped at 8)"),
                ParamDef.intParam("wallHeight", 2, "Wall Column Height"),
                ParamDef.floatParam("collisionThickness", 1.3f, "Wall Contact Sweep Thickness"),
                ParamDef.intParam("tickInterval", 3, "Ticks Between Each Damage Check"),
                ParamDef.floatParam("damagePerTick", 4.0f, "Damage Per Check"),
                ParamDef.floatParam("knockbackStrength", 0.6f, "Knockback Strength")
        ));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Horizontal facing direction; falls back to +Z when looking straight up or down.
        Vec3 look = caster.m_20154_();
        Vec3 flatForward = new Vec3(look.f_82479_, 0, look.f_82481_);
        // A look close to straight up or down leaves a horizontal part with squared length under
        // 1e-4, which is replaced by +Z. Otherwise the vector is scaled to length 1, so
        // advanceSpeed is in blocks per tick.
        flatForward = flatForward.m_82556_() < 1.0e-4 ? new Vec3(0, 0, 1) : flatForward.m_82541_();

        // Set the caster's horizontal velocity before the first tick.
        float advanceSpeed = values.getFloat("advanceSpeed", 0.4f);
        // Only the horizontal components are overwritten; the current vertical velocity is kept,
        // so a fall or jump is not cancelled.
        caster.m_20334_(flatForward.f_82479_ * advanceSpeed, caster.m_20184_().f_82480_, flatForward.f_82481_ * advanceSpeed);

        // Duration is clamped to at least 1. The forward vector computed above is reused for the
        // whole advance, so turning mid-advance does not steer.
        int advanceDuration = Math.max(1, values.getInt("advanceDurationTicks", 40));
        advanceTick(level, caster, values, flatForward, 0, advanceDuration,
                new ArrayList<>(), new HashSet<>());
    }

    /**
     * Runs once per tick. age counts from 0, and activeProps holds the props spawned by the most
     * recent rebuild.
     */
    private void advanceTick(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 forward,
                             int age, int advanceDuration,
                             List<FallingBlockEntity> activeProps, Set<LivingEntity> everHit) {
        // The chain stops when the caster fails the m_6084_ check or the duration is reached. The
        // latest props are removed here, and no further tick is scheduled.
        if (!caster.m_6084_() || age >= advanceDuration) {
            activeProps.forEach(Entity::m_146870_);
            return;
        }

        // Re-assert horizontal velocity every tick, keeping Y untouched.
        float advanceSpeed = values.getFloat("advanceSpeed", 0.4f);
        caster.m_20334_(forward.f_82479_ * advanceSpeed, caster.m_20184_().f_82480_, forward.f_82481_ * advanceSpeed);
        caster.f_19864_ = true; // sync the new velocity to the client, so a player caster is driven too

        float spawnDistanceAhead = values.getFloat("spawnDistanceAhead", 2.0f);
        // The centre is recomputed from the caster's position each tick, so the wall moves with
        // the caster, spawnDistanceAhead blocks along forward.
        Vec3 wallCenter = caster.m_20182_().m_82549_(forward.m_82490_(spawnDistanceAhead));
        // Horizontal axis perpendicular to forward, along the wall's width.
        Vec3 wallDir = new Vec3(-forward.f_82481_, 0, forward.f_82479_);

        float wallWidth = values.getFloat("wallWidth", 3.0f);
        // wallDir has unit length because forward does, so each end lies wallWidth/2 from the
        // centre. With the default 3.0, that is 1.5 blocks to either side.
        Vec3 wallStart = wallCenter.m_82546_(wallDir.m_82490_(wallWidth / 2.0));
        Vec3 wallEnd = wallCenter.m_82549_(wallDir.m_82490_(wallWidth / 2.0));

        // Clamped to 2..8. The loop below places wallWidthPoints + 1 columns, so the default of 4
        // gives 5 columns and the cap of 8 gives 9.
        int wallWidthPoints = Math.min(MAX_WALL_POINTS, Math.max(2, values.getInt("wallWidthPoints", 4)));
        int wallHeight = Math.max(1, values.getInt("wallHeight", 2));

        // Rebuild the prop columns every other tick rather than every tick.
        boolean refreshVisual = age % 2 == 0;
        List<FallingBlockEntity> newProps = new ArrayList<>();
        if (refreshVisual) {
            BlockState state = resolveState(values);
            // For 4 points, t steps 0, 0.25, 0.5, 0.75, 1, so the first and last columns land
            // exactly on wallStart and wallEnd.
            for (int i = 0; i <= wallWidthPoints; i++) {
                double t = (double) i / wallWidthPoints;
                Vec3 point = wallStart.m_82549_(wallEnd.m_82546_(wallStart).m_82490_(t));
                // Snap each column onto the ground below it.
                point = groundSnap(level, caster, point);
                // Each column is stacked wallHeight blocks upward from its snapped base. With the
                // defaults (4 points, height 2), one rebuild spawns 10 props.
                BlockPos basePos = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
                for (int h = 0; h < wallHeight; h++) {
                    newProps.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, basePos.m_6630_(h), state));
                }
            }
        }

        // Lateral sweep collision + damage + knockback, sampled every
        // {@code tickInterval} ticks.
        int tickInterval = Math.max(1, values.getInt("tickInterval", 3));
        // With the default interval of 3, sweeps happen at ages 0, 3, 6 and so on. Age 0 always
        // sweeps, so the first tick can already hit.
        if (age % tickInterval == 0) {
            // Thickness is floored at 0.1.
            float thickness = Math.max(0.1f, values.getFloat("collisionThickness", 1.3f));
            float damage = values.getFloat("damagePerTick", 4.0f);
            float knockback = values.getFloat("knockbackStrength", 0.6f);
            String school = values.getString("school", "irons_spellbooks:evocation");

            // The sweep line joins the unsnapped wall ends raised by half the wall height, for
            // example 1 block up for height 2. It therefore follows the caster's height, not the
            // ground under each column.
            for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level,
                    wallStart.m_82520_(0, wallHeight * 0.5, 0), wallEnd.m_82520_(0, wallHeight * 0.5, 0),
                    caster, thickness)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                Vec3 push = forward.m_82490_(knockback);
                // Knockback is added to the target's existing velocity along forward, with a fixed
                // 0.1 upward lift, rather than replacing that velocity.
                target.m_20256_(target.m_20184_().m_82520_(push.f_82479_, 0.1, push.f_82481_));
                everHit.add(target);
            }
        }

        // On odd ages nothing was rebuilt, so the current props carry over. On even ages the old
        // props are removed only after the new ones exist, so the wall never vanishes between
        // rebuilds.
        List<FallingBlockEntity> nextProps = refreshVisual ? newProps : activeProps;
        if (refreshVisual) {
            activeProps.forEach(Entity::m_146870_);
        }

        // The next tick receives the same values, forward vector and hit set; only the check at
        // the top ends the chain.
        DelayedTaskScheduler.schedule(() -> advanceTick(level, caster, values, forward,
                age + 1, advanceDuration, nextProps, everHit), 1);
    }

    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        // Casts a collider ray from 2 blocks above the point to 8 blocks below it, ignoring
        // fluids.
        HitResult hr = level.m_45547_(new ClipContext(
                point.m_82520_(0, 2, 0), point.m_82520_(0, -8, 0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        // On a hit the column base moves to the hit location. On a miss, for example over a drop
        // deeper than 8 blocks, the point keeps its unsnapped height.
        return hr.m_6662_() != HitResult.Type.MISS ? hr.m_82450_() : point;
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(
                values.getResourceLocation("wallBlockVisual", "minecraft:iron_block"));
        // An item that has no block maps to Blocks.f_50016_, which is swapped for Blocks.f_50075_
        // as a fixed fallback before taking the default state.
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50075_;
        return block.m_49966_();
    }
}
