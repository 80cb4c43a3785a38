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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Grows a mound in an X (four diagonal arms) at the point the caster is
 * targeting, adding rings outward and height over time, then repeatedly
 * damages anything standing against ANY arm for the mound's whole lifetime.
 * <p>
 * Growth reuses {@link DelayedTaskScheduler} to advance one tick at a time,
 * building the mound from frozen {@link FallingBlockEntity} props that are
 * removed once the mound expires or the caster dies.
 *
 * Params (each diagonal arm is its own line via
 * {@link SpellMakerUtil#gatherAlongLine} for the damage pulse):
 *   moundBlockVisual, particle, school, range,
 *   armWidth, maxRadiusSteps, maxMoundHeight, growthDurationTicks, growthStepTicks,
 *   collisionThickness, pulseIntervalTicks, damagePerPulse, moundLifetimeTicks,
 *   spell params.
 */
public class XMoundSpellTemplate implements SpellMakerTemplate {

    /** Hard cap on how many X rings the mound can reach (config max). */
    private static final int MAX_RADIUS_STEPS = 8;
    /** Hard cap on final mound height (config max). */
    private static final int MAX_HEIGHT = 6;

    @Override public String id() { return "x_mound"; }

    @Override public TemplateCategory category() { return TemplateCategory.GROUND_EFFECTS; }

    @Override public String displayName() { return "X Mound"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("moundBlockVisual", "minecraft:cobblestone", "Mound Block Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Mound Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 12.0f, "Max Placement Range"),
                ParamDef.intParam("armWidth", 2, "How Many Blocks Wide Each of the 4 Diagonal Arms Is"),
                ParamDef.intParam("maxRadiusSteps", 5, "How Many Rings Outward Each Arm Grows To (capped at 8)"),
                ParamDef.intParam("maxMoundHeight", 4, "Final Mound Height in Blocks (capped at 6)"),
                ParamDef.intParam("growthDurationTicks", 100, "Total Ticks for the Mound to Fully Form"),
                ParamDef.intParam("growthStepTicks", 8, "Ticks Between Each New Ring/Height Stage"),
                ParamDef.floatParam("collisionThickness", 1.4f, "Each Arm's Contact Sweep Thickness"),
                ParamDef.intParam("pulseIntervalTicks", 10, "Ticks Between Each Damage Pulse"),
                ParamDef.floatParam("damagePerPulse", 4.0f, "Damage Per Pulse to Anything Against an Arm"),
                ParamDef.intParam("moundLifetimeTicks", 200, "How Long the Finished Mound Lingers Before Sinking Away")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Point the caster is targeting, capped at the range param (default 12), used as the
        // centre of all four arms.
        Vec3 point = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("range", 12.0f));
        int growthDuration = Math.max(1, values.getInt("growthDurationTicks", 100));
        // Lifetime is never shorter than the growth time: growth 100 with lifetime 50 becomes 100,
        // so the mound always finishes forming.
        int lifetime = Math.max(growthDuration, values.getInt("moundLifetimeTicks", 200));

        List<FallingBlockEntity> props = new ArrayList<>();
        // Starting lastRing/lastHeight at -1 makes the first tick count as a tier change, because
        // currentHeight is always at least 1.
        growTick(level, caster, values, point, 0, growthDuration, lifetime, props, -1, -1);
    }

    /**
     * Signs (x, z) of the four diagonal arm directions; the same table drives both prop spawning
     * and the damage lines.
     */
    private static final int[][] DIAGONALS = {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    private void growTick(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center,
                           int age, int growthDuration, int lifetime, List<FallingBlockEntity> props,
                           int lastRing, int lastHeight) {
        // Ends the chain: once the caster check fails or age reaches lifetime, every prop goes to
        // Entity::m_146870_ and no further tick is scheduled.
        if (!caster.m_6084_() || age >= lifetime) {
            props.forEach(Entity::m_146870_);
            return;
        }

        // Params are re-read and clamped every tick: ring count stays in 1..8 and height in 1..6,
        // whatever was configured.
        int growthStep = Math.max(1, values.getInt("growthStepTicks", 8));
        int maxRadiusSteps = Math.min(MAX_RADIUS_STEPS, Math.max(1, values.getInt("maxRadiusSteps", 5)));
        int maxHeight = Math.min(MAX_HEIGHT, Math.max(1, values.getInt("maxMoundHeight", 4)));
        int armWidth = Math.max(1, values.getInt("armWidth", 2));

        // Growth tier this tick: how many rings + how tall, scaled linearly
        // across the configured growth duration.
        int stage = Math.min(age / growthStep, growthDuration / growthStep);
        // Stage stops growing at growthDuration / growthStep. With step 8 and duration 100, age 40
        // gives stage 5 and stage caps at 12; ring 0 at age 0 means no arms yet.
        int currentRing = Math.min(maxRadiusSteps, stage);
        // Integer division with maxHeight 4 and 5 rings: stage 1 gives 1 + 4/5 = 1, stage 2 gives
        // 1 + 8/5 = 2, stage 5 gives 5, clamped to 4.
        int currentHeight = Math.max(1, Math.min(maxHeight,
                1 + (stage * maxHeight / Math.max(1, maxRadiusSteps))));

        BlockState state = resolveState(values);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:crit"));

        // Only spawn prop columns when this tick actually moves the mound up to
        // a new ring/height tier — otherwise nothing changed.
        if (currentRing != lastRing || currentHeight != lastHeight) {
            for (int[] diag : DIAGONALS) {
                for (int r = 1; r <= currentRing; r++) {
                    // A small perpendicular "width" offset makes each arm read
                    // as a wide band rather than a single stretched-out line.
                    for (int w = 0; w < armWidth; w++) {
                        double offsetX = diag[0] * r + (-diag[1] * w * 0.6);
                        double offsetZ = diag[1] * r + (diag[0] * w * 0.6);
                        Vec3 point = center.m_82520_(offsetX, 0, offsetZ);
                        // Each column is snapped separately, so arms follow uneven ground instead
                        // of sitting at the centre's height.
                        Vec3 snapped = groundSnap(level, caster, point);
                        BlockPos basePos = BlockPos.m_274561_(snapped.f_82479_, snapped.f_82480_, snapped.f_82481_);
                        for (int h = 0; h < currentHeight; h++) {
                            props.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, basePos.m_6630_(h), state));
                        }
                    }
                }
            }
            if (particle != null) {
                SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + currentHeight, center.f_82481_, values, particle);
            }
        }

        // Damage pulse: once per pulseIntervalTicks, resolve anything standing
        // against ANY of the four arms and hit it.
        int pulseInterval = Math.max(1, values.getInt("pulseIntervalTicks", 10));
        // Pulses fall on ages that are multiples of the interval and keep going after growth until
        // lifetime. With step 8 and interval 10, ring 1 first exists at age 8, so the first hit
        // lands at age 10.
        if (age % pulseInterval == 0 && currentRing > 0) {
            float thickness = Math.max(0.1f, values.getFloat("collisionThickness", 1.4f));
            float damage = values.getFloat("damagePerPulse", 4.0f);
            String school = values.getString("school", "irons_spellbooks:evocation");
            // All four arms start at the centre, so a target near it touches several lines; the
            // set keeps that to one hit per pulse.
            Set<LivingEntity> hit = new HashSet<>();
            for (int[] diag : DIAGONALS) {
                Vec3 armStart = center;
                // Arm end is raised by half the height: ring 5 with height 4 gives an end at (±5,
                // +2, ±5) from the centre.
                Vec3 armEnd = center.m_82520_(diag[0] * currentRing, currentHeight * 0.5, diag[1] * currentRing);
                for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, armStart, armEnd, caster, thickness)) {
                    if (hit.add(target)) {
                        SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                    }
                }
            }
        }

        // Re-queues itself one tick later, passing this tick's ring and height as "last" so the
        // next tick can tell whether a tier changed. Age therefore counts these scheduled ticks.
        DelayedTaskScheduler.schedule(
                () -> growTick(level, caster, values, center, age + 1, growthDuration, lifetime, props, currentRing, currentHeight), 1);
    }

    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        // Ray from 2 blocks above to 8 below, hitting block colliders and ignoring fluids.
        HitResult hr = level.m_45547_(new ClipContext(
                point.m_82520_(0, 2, 0), point.m_82520_(0, -8, 0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster
        ));
        // On a miss the unsnapped point is kept, at the centre's height.
        return hr.m_6662_() == HitResult.Type.MISS ? point : hr.m_82450_();
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("moundBlockVisual", "minecraft:cobblestone"));
        Block block = Block.m_49814_(item);
        return (block == Blocks.f_50016_ ? Blocks.f_50652_ : block).m_49966_();
    }
}
