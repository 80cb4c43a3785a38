/*
 * Raises a 3x3 column of block props under the caster one layer at a time, lifts the caster onto
 * each new layer and damages living entities that overlap the column. It then fires a ring of
 * homing missiles from the top and later removes the props. Every phase runs as a
 * DelayedTaskScheduler callback that reschedules itself: riseTick chains until the height is
 * reached and hands off to beginSpiral. beginSpiral starts the fireSpiralShot chain and the prop
 * removal timer, and each shot that finds a target starts its own per-tick steerMissile chain. The
 * props list is shared by all of these callbacks: riseTick appends to it, and both the
 * caster-death path and the collapse timer discard what it holds.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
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
 * Rising Bastion - a pillar rises under the caster (capped at 12 blocks),
 * playing a particle lift and checking collision as it goes (any
 * overlapping living entity is damaged). Holds at full height for a beat,
 * then fires a 360-degree homing spiral of small block-bolt missiles, each
 * chasing the nearest living entity in range. Finally the pillar props are
 * removed.
 */
public class RisingBastionSpellTemplate implements SpellMakerTemplate {

    /**
     * Hard caps applied after each parameter is read, so larger user values are clamped down to
     * these.
     */
    private static final int MAX_HEIGHT = 12;
    private static final int MAX_SPIRAL_COUNT = 16;
    private static final int MAX_FLIGHT_TICKS = 100;

    @Override public String id() { return "rising_bastion"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Rising Bastion"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("pillarBlockVisual", "minecraft:stone_bricks", "Pillar Block Visual"),
                ParamDef.itemParam("missileBlockVisual", "minecraft:iron_block", "Homing Missile Block Visual"),
                ParamDef.particleParam("riseParticle", "minecraft:cloud", "Rise Particle"),
                ParamDef.particleParam("impactParticle", "minecraft:crit", "Missile Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("pillarHeight", 6, "How Many Blocks Tall the Bastion Rises (capped at " + MAX_HEIGHT + ")"),
                ParamDef.intParam("riseIntervalTicks", 3, "Ticks Between Each Stage of the Rise"),
                ParamDef.floatParam("collisionThickness", 1.2f, "Rising Column's Side Contact Thickness"),
                ParamDef.floatParam("pushDamage", 3f, "Damage to Anything Caught Overlapping the Rising Column"),
                ParamDef.intParam("holdTicks", 30, "Ticks the Bastion Holds at Full Height Before Firing"),
                ParamDef.intParam("spiralCount", 8, "Homing Missiles Fired in the 360-Degree Sweep (capped at " + MAX_SPIRAL_COUNT + ")"),
                ParamDef.intParam("spiralFireIntervalTicks", 3, "Ticks Between Each Missile Launching"),
                ParamDef.floatParam("missileSpeed", 1.0f, "Missile Homing Speed (blocks/tick)"),
                ParamDef.floatParam("seekRadius", 20f, "Missile Target Search Radius"),
                ParamDef.intParam("maxFlightTicks", 60, "Max Ticks a Missile Chases Before Giving Up (capped at " + MAX_FLIGHT_TICKS + ")"),
                ParamDef.floatParam("burstRadius", 2f, "Missile Detonation AoE Radius"),
                ParamDef.floatParam("burstDamage", 5f, "Missile Detonation Damage"),
                ParamDef.intParam("collapseDelayTicks", 40, "Ticks After Firing Before the Bastion Sinks Away")));
        // The shared spell-only parameters are appended after the template's own entries.
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell override handles the cast, no pillar is built.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Vec3 feet = caster.m_20182_();
        // If the ray finds no ground, the pillar starts at the caster's feet.
        Vec3 snapped = groundSnap(level, caster, feet);
        BlockPos basePos = BlockPos.m_274561_(snapped.f_82479_, snapped.f_82480_, snapped.f_82481_);
        // Clamped to 1..12: a value of 20 becomes 12, and 0 becomes 1.
        int pillarHeight = Math.min(MAX_HEIGHT, Math.max(1, values.getInt("pillarHeight", 6)));
        int riseInterval = Math.max(1, values.getInt("riseIntervalTicks", 3));

        List<FallingBlockEntity> props = new ArrayList<>();
        // Stage 0 is built in the current tick; later stages run through the scheduler.
        riseTick(level, caster, values, basePos, 0, pillarHeight, riseInterval, props);
    }

    /**
     * Builds one layer per call at the given stage above basePos. With pillarHeight 6 and
     * riseInterval 3, stages 0 to 5 run at ticks 0, 3, ..., 15 and spawn 54 props in total, and
     * the hold starts after stage 5.
     */
    private void riseTick(ServerLevel level, LivingEntity caster, ParamValues values, BlockPos basePos, int stage,
                          int pillarHeight, int riseInterval, List<FallingBlockEntity> props) {
        // If the caster has died, every prop spawned so far is discarded and the chain ends, so no
        // hold, spiral or collapse timer is ever scheduled.
        if (!caster.m_6084_()) {
            props.forEach(Entity::m_146870_);
            return;
        }

        BlockState state = resolveState(values);
        // The dx and dz offsets from -1 to 1 give nine props centred on the base column.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                props.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level,
                        basePos.m_6630_(stage).m_7918_(dx, 0, dz), state));
            }
        }
        // Puts the caster on the top face of the layer just placed, at stage + 1. Zeroing the
        // velocity keeps them from falling or drifting between stages.
        caster.m_6021_(basePos.m_123341_() + 0.5, basePos.m_123342_() + stage + 1, basePos.m_123343_() + 0.5);
        caster.m_20334_(0D, 0D, 0D);
        ParticleOptions riseParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("riseParticle", "minecraft:cloud"));
        Vec3 center = new Vec3(basePos.m_123341_() + 0.5, basePos.m_123342_() + stage, basePos.m_123343_() + 0.5);
        if (riseParticle != null) {
            level.m_8767_(riseParticle, center.f_82479_, center.f_82480_, center.f_82481_, 10, 1D, 0.2D, 1D, 0.02D);
        }

        float thickness = Math.max(0.1f, values.getFloat("collisionThickness", 1.2f));
        float pushDamage = values.getFloat("pushDamage", 3f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        Vec3 columnBase = new Vec3(basePos.m_123341_() + 0.5, basePos.m_123342_(), basePos.m_123343_() + 0.5);
        // The contact line runs from the base to the top of the current layer, so it grows by one
        // block per stage.
        Vec3 columnTop = columnBase.m_82520_(0D, stage + 1, 0D);
        // No hit set is kept, so an entity that stays against the column takes pushDamage on every
        // stage.
        for (LivingEntity caught : SpellMakerUtil.gatherAlongLine(level, columnBase, columnTop, caster, thickness)) {
            SpellMakerUtil.applyDamage(level, caster, caster, caught, pushDamage, school, values);
            // Adds 0.3 upward to the entity's current velocity instead of replacing it.
            caught.m_20256_(caught.m_20184_().m_82520_(0, 0.3D, 0));
        }

        int nextStage = stage + 1;
        // The layer just built was the last one, so the next step is the hold before firing.
        if (nextStage >= pillarHeight) {
            int holdTicks = Math.max(1, values.getInt("holdTicks", 30));
            DelayedTaskScheduler.schedule(() -> beginSpiral(level, caster, values, basePos, pillarHeight, props), holdTicks);
        } else {
            DelayedTaskScheduler.schedule(() -> riseTick(level, caster, values, basePos, nextStage, pillarHeight, riseInterval, props), riseInterval);
        }
    }

    /**
     * Fires the missile ring from just above the pillar top and schedules removal of the props
     * once firing has had time to finish.
     */
    private void beginSpiral(ServerLevel level, LivingEntity caster, ParamValues values, BlockPos basePos,
                             int pillarHeight, List<FallingBlockEntity> props) {
        int spiralCount = Math.min(MAX_SPIRAL_COUNT, Math.max(1, values.getInt("spiralCount", 8)));
        int spiralInterval = Math.max(1, values.getInt("spiralFireIntervalTicks", 3));
        // Layers fill y offsets 0 to pillarHeight - 1, so the top face is at pillarHeight and the
        // origin sits half a block above it.
        Vec3 origin = new Vec3(basePos.m_123341_() + 0.5, basePos.m_123342_() + pillarHeight + 0.5, basePos.m_123343_() + 0.5);

        fireSpiralShot(level, caster, values, origin, 0, spiralCount, spiralInterval);

        int collapseDelay = Math.max(1, values.getInt("collapseDelayTicks", 40));
        // The delay counts from the first shot: with the defaults, 40 + 8 * 3 = 64 ticks. This
        // timer is scheduled unconditionally, so the props are removed even if the caster dies
        // during the spiral.
        DelayedTaskScheduler.schedule(() -> props.forEach(Entity::m_146870_), collapseDelay + spiralCount * spiralInterval);
    }

    /**
     * Launches one missile per call and schedules the next one until spiralCount missiles have
     * been fired or the caster dies.
     */
    private void fireSpiralShot(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 origin,
                                int index, int spiralCount, int spiralInterval) {
        if (!caster.m_6084_() || index >= spiralCount) return;

        // Angles are evenly spaced around the circle. With 8 shots, index 2 gives PI / 2, a
        // quarter turn.
        double angle = (Math.PI * 2D) * index / spiralCount;
        // The 0.15 vertical component tilts each shot slightly upward before normalising.
        Vec3 dir = new Vec3(Math.cos(angle), 0.15D, Math.sin(angle)).m_82541_();
        CraftedBlockBoltProjectile missile = new CraftedBlockBoltProjectile(level, caster);
        missile.configure(values, "missileBlockVisual", "minecraft:iron_block");
        missile.setImpactStats(values.getFloat("burstDamage", 5f), values.getFloat("burstRadius", 2f),
                SpellMakerUtil.resolveParticle(values.getResourceLocation("impactParticle", "minecraft:crit")));
        // With gravity off, a missile keeps a straight line when it has no target.
        missile.m_20242_(true);
        missile.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        float speed = Math.max(0.05f, values.getFloat("missileSpeed", 1.0f));
        missile.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0f);
        level.m_7967_(missile);

        float seekRadius = values.getFloat("seekRadius", 20f);
        // The target is picked once, from the shared origin, so missiles fired close together tend
        // to chase the same nearest entity.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, origin, seekRadius, caster);
        int maxFlightTicks = Math.min(MAX_FLIGHT_TICKS, Math.max(1, values.getInt("maxFlightTicks", 60)));
        // Without a target the missile is never steered and never force-detonated here.
        if (target != null) {
            steerMissile(level, caster, values, missile, target, 0, maxFlightTicks);
        }

        // The next shot is scheduled whether or not this one found a target.
        DelayedTaskScheduler.schedule(() -> fireSpiralShot(level, caster, values, origin, index + 1, spiralCount, spiralInterval), spiralInterval);
    }

    /**
     * Re-aims the missile at the target once per tick and detonates it when the flight limit is
     * reached, the caster dies or the target dies.
     */
    private void steerMissile(ServerLevel level, LivingEntity caster, ParamValues values,
                              CraftedBlockBoltProjectile missile, LivingEntity target, int age, int maxFlightTicks) {
        // A missile already removed from the world ends the chain without detonating again.
        if (missile.m_213877_()) return;
        if (!caster.m_6084_() || age >= maxFlightTicks || !target.m_6084_()) {
            missile.detonateNow(level);
            return;
        }

        float speed = Math.max(0.05f, values.getFloat("missileSpeed", 1.0f));
        // Aims at the mid-height of the target's bounding box, not at its feet.
        Vec3 targetPos = target.m_20182_().m_82520_(0D, target.m_20206_() * 0.5D, 0D);
        Vec3 toTarget = targetPos.m_82546_(missile.m_20182_());
        // Skips re-aiming when the squared distance is below 1.0E-4 (under 0.01 blocks), where the
        // direction would be degenerate.
        if (toTarget.m_82556_() > 1.0E-4) {
            // Velocity is replaced outright each tick, so turning is instant and the speed stays
            // fixed.
            missile.m_20256_(toTarget.m_82541_().m_82490_(speed));
        }

        DelayedTaskScheduler.schedule(() -> steerMissile(level, caster, values, missile, target, age + 1, maxFlightTicks), 1);
    }

    /**
     * Casts a ray from 2 blocks above to 8 blocks below the point against block colliders,
     * ignoring fluids. If nothing is hit, for example over a drop deeper than 8 blocks, the point
     * is returned unchanged.
     */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        HitResult hr = level.m_45547_(new ClipContext(point.m_82520_(0, 2, 0), point.m_82520_(0, -8, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hr.m_6662_() == HitResult.Type.MISS ? point : hr.m_82450_();
    }

    /**
     * Falls back to a fixed block when the chosen item resolves to air, so an item without a block
     * form still gives a visible prop.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("pillarBlockVisual", "minecraft:stone_bricks"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50222_;
        return block.m_49966_();
    }
}
