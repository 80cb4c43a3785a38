/*
 * Builds a wall of block props ahead of the caster, slides it sideways a little each tick, and
 * damages living entities along it. cast works out the level facing direction, the direction at
 * right angles to it and the starting center, then calls sweepTick with age 0. sweepTick schedules
 * itself through DelayedTaskScheduler with age + 1 until the caster dies or age reaches the
 * duration. Each call finds the current center from the starting center plus sweepSpeed times age,
 * so no position is carried from one tick to the next. On even ages it lays ground-snapped columns
 * that are removed 4 ticks later, on every age it draws particles, and on multiples of
 * tickInterval it runs a damage check.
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Sweeping Flame Wall: spawns a wide "wall" of block columns a few blocks in front of the
 * caster, then slowly sweeps it sideways over several seconds while damaging anything it touches.
 */
public class SweepingFlameWallSpellTemplate implements SpellMakerTemplate {

    /** Hard cap on how many block columns the wall is made of, regardless of the wallPointCount param. */
    private static final int MAX_WALL_POINTS = 12;
    /** Hard cap on how many blocks tall each column is, regardless of the wallHeight param. */
    private static final int MAX_WALL_HEIGHT = 5;

    @Override public String id() { return "sweeping_flame_wall"; }
    @Override public TemplateCategory category() { return TemplateCategory.GROUND_EFFECTS; }
    @Override public String displayName() { return "Sweeping Flame Wall"; }

    @Override
    public List<ParamDef> params() {
        // Each default here matches the fallback passed to the matching values.get call in cast or
        // sweepTick, so change both together.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("wallBlockVisual", "minecraft:magma_block", "Wall Block Visual"),
                ParamDef.particleParam("particle", "minecraft:flame", "Wall Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("spawnDistance", 6.0f, "How Far Ahead of the Caster the Wall Starts"),
                ParamDef.floatParam("wallLength", 10.0f, "Total Wall Length"),
                ParamDef.intParam("wallPointCount", 6, "Block Columns Along the Wall (capped at " + MAX_WALL_POINTS + ")"),
                ParamDef.intParam("wallHeight", 2, "Blocks Tall Each Column Is (capped at " + MAX_WALL_HEIGHT + ")"),
                ParamDef.floatParam("wallThickness", 1.5f, "Wall Contact Thickness"),
                ParamDef.floatParam("sweepSpeed", 0.15f, "Sideways Sweep Speed (blocks/tick)"),
                ParamDef.intParam("sweepDurationTicks", 80, "Total Sweep Duration (ticks)"),
                ParamDef.intParam("tickInterval", 2, "Ticks Between Each Damage Check"),
                ParamDef.floatParam("damagePerTick", 3.0f, "Damage Per Check to Anything the Wall Touches"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override takes the cast, no wall is built at all.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Keeps only the x and z of the caster's direction vector, so the wall stays level even
        // when the caster looks up or down.
        Vec3 flatForward = new Vec3(caster.m_20154_().f_82479_, 0, caster.m_20154_().f_82481_);
        // If the caster looks almost straight up or down, x and z are near zero and cannot be
        // normalized, so +z is used instead; otherwise the vector becomes unit length.
        flatForward = flatForward.m_82556_() < 0.0001 ? new Vec3(0, 0, 1) : flatForward.m_82541_();
        // (-z, 0, x) turns the forward vector 90 degrees in the horizontal plane; for example
        // forward (0,0,1) gives sideways (-1,0,0).
        Vec3 sideways = new Vec3(-flatForward.f_82481_, 0, flatForward.f_82479_);

        float spawnDistance = values.getFloat("spawnDistance", 6f);
        // Example: a caster at (0,64,0) facing +z with the default 6 gives a starting center of
        // (0,64,6).
        Vec3 wallCenter = caster.m_20182_().m_82549_(flatForward.m_82490_(spawnDistance));

        // The duration floor of 1 guarantees at least one tick runs.
        int sweepDuration = Math.max(1, values.getInt("sweepDurationTicks", 80));
        // The interval floor of 1 keeps the age % tickInterval check from dividing by zero.
        int tickInterval = Math.max(1, values.getInt("tickInterval", 2));

        // Each tick reschedules the next one until the sweep ends or the caster dies
        sweepTick(level, caster, values, wallCenter, flatForward, sideways, 0, tickInterval, sweepDuration);
    }

    private void sweepTick(ServerLevel level, LivingEntity caster, ParamValues values,
                           Vec3 wallCenter, Vec3 flatForward, Vec3 sideways, int age, int tickInterval, int sweepDuration) {
        // Ends the chain without scheduling again; ages 0 through sweepDuration - 1 run, so the
        // default 80 gives 80 ticks.
        if (!caster.m_6084_() || age >= sweepDuration) return;

        float sweepSpeed = values.getFloat("sweepSpeed", 0.15f);
        // The offset grows linearly: with the defaults, the last tick (age 79) is 0.15 * 79 =
        // 11.85 blocks to the side of the start.
        Vec3 currentCenter = wallCenter.m_82549_(sideways.m_82490_(sweepSpeed * age));

        float wallLength = values.getFloat("wallLength", 10f);
        // Clamped to 2..12, so the divisions by wallPointCount below never divide by zero.
        int wallPointCount = Math.min(MAX_WALL_POINTS, Math.max(2, values.getInt("wallPointCount", 6)));
        int wallHeight = Math.min(MAX_WALL_HEIGHT, Math.max(1, values.getInt("wallHeight", 2)));

        Vec3 wallDir = flatForward; // along forward, across the sideways sweep, used to span the wall's length
        // Start and end each lie half the length from the current center; the default 10 puts them
        // 5 blocks either way.
        Vec3 wallStart = currentCenter.m_82546_(wallDir.m_82490_(wallLength / 2.0));
        Vec3 wallEnd = currentCenter.m_82549_(wallDir.m_82490_(wallLength / 2.0));

        // Re-lay the visual wall every 2 ticks across the whole sweep
        if (age % 2 == 0) {
            BlockState state = resolveState(values);
            List<FallingBlockEntity> props = new ArrayList<>();
            // i runs 0..wallPointCount inclusive, giving wallPointCount + 1 columns; the default 6
            // gives 7 columns at t = 0, 1/6 … 1, about 1.67 blocks apart.
            for (int i = 0; i <= wallPointCount; i++) {
                double t = (double) i / wallPointCount;
                Vec3 point = wallStart.m_82549_(wallEnd.m_82546_(wallStart).m_82490_(t));
                Vec3 snapped = groundSnap(level, caster, point);
                // The base block is the one that contains the snapped point, so each column sits
                // where the downward ray hit.
                BlockPos basePos = BlockPos.m_274561_(snapped.f_82479_, snapped.f_82480_, snapped.f_82481_);
                for (int h = 0; h < wallHeight; h++) {
                    props.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, basePos.m_6630_(h), state));
                }
            }
            // Remove this batch after 4 ticks, shortly after the next batch has been laid,
            // so the wall looks continuous instead of accumulating blocks.
            DelayedTaskScheduler.schedule(() -> props.forEach(Entity::m_146870_), 4);
        }

        // Particles along the wall line
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:flame"));
        if (particle != null) {
            // The line is raised to half the wall height and gets twice the column count in points
            // (12 by default).
            SpellMakerUtil.spawnParticleLine(level, particle, wallStart.m_82520_(0, wallHeight * 0.5, 0), wallEnd.m_82520_(0, wallHeight * 0.5, 0), wallPointCount * 2);
        }

        // Damage check
        if (age % tickInterval == 0) {
            // Thickness is floored at 0.3 so the contact width around the line never shrinks to
            // nothing.
            float wallThickness = Math.max(0.3f, values.getFloat("wallThickness", 1.5f));
            float damage = values.getFloat("damagePerTick", 3f);
            String school = values.getString("school", "irons_spellbooks:fire");
            // The set covers every segment of one check, so a target near a shared segment end is
            // damaged once per check; a new set each check lets it be hit again later.
            Set<LivingEntity> hit = new HashSet<>();
            // The line runs through the snapped columns, so it follows the visible wall on uneven
            // ground.
            Vec3 prev = groundSnap(level, caster, wallStart);
            // Runs wallPointCount segments and reuses each snapped end as the next start, so each
            // point is snapped once per check.
            for (int i = 1; i <= wallPointCount; i++) {
                Vec3 next = groundSnap(level, caster,
                        wallStart.m_82549_(wallEnd.m_82546_(wallStart).m_82490_((double) i / wallPointCount)));
                for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, prev, next, caster, wallThickness)) {
                    if (hit.add(target)) {
                        SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                    }
                }
                prev = next;
            }
        }

        // The captured wallCenter is always the original center, so the sideways offset is
        // measured from where the wall first appeared.
        DelayedTaskScheduler.schedule(() -> sweepTick(level, caster, values, wallCenter, flatForward, sideways, age + 1, tickInterval, sweepDuration), 1);
    }

    /**
     * Casts a block-collider ray from 2 above to 8 below the point, ignoring fluids; with no hit,
     * such as over a drop deeper than 8, the point is returned unchanged.
     */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        HitResult hit = level.m_45547_(new ClipContext(point.m_82520_(0, 2, 0), point.m_82520_(0, -8, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hit.m_6662_() != HitResult.Type.MISS ? hit.m_82450_() : point;
    }

    /**
     * When the chosen item maps to Blocks.f_50016_, Blocks.f_50450_ is used instead; the result is
     * that block's default state.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("wallBlockVisual", "minecraft:magma_block"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50450_;
        return block.m_49966_();
    }
}
