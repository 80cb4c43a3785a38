/*
 * Keeps a square of frozen falling-block wall props around the caster for a set duration, with one
 * side left open that moves to the next side every gapCycleIntervalTicks. cast only clamps the
 * duration and starts ringTick. ringTick rebuilds the square from the caster's current position
 * each tick, respawns props on even ticks, and checks for damage along the three closed sides
 * every tickInterval ticks. It then reschedules itself one tick later and passes along the current
 * prop list. When the caster check fails or the duration runs out, m_146870_ is called on the
 * props from the last refresh.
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
 * Raises a square of block-visual wall segments around the caster that follow
 * them. One side is always left open (a gap), and that gap rotates around the
 * square on a fixed tick interval. Any living entity against a wall during a
 * damage check takes damage.
 * <p>
 * Each wall segment is an individually-conjured frozen
 * {@link FallingBlockEntity} prop (see {@link SpellMakerUtil#spawnFrozenFallingBlockProp})
 * — the block-exposed parameters (visual, wall height) configure those
 * individual props.
 */
public class FortressRingSpellTemplate implements SpellMakerTemplate {

    /** Upper cap for the wall height parameter. */
    private static final int MAX_HEIGHT = 6;

    @Override
    public String id() {
        return "fortress_ring";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UTILITY;
    }

    @Override
    public String displayName() {
        return "Fortress Ring";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("wallBlockVisual", "minecraft:stone_bricks", "Wall Block Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Wall Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("wallDistance", 3.0f, "Half-Width of the Square Formation"),
                ParamDef.intParam("wallHeight", 3, "Wall Height (capped at " + MAX_HEIGHT + ")"),
                ParamDef.intParam("gapCycleIntervalTicks", 30, "Ticks Before the Open Side Rotates"),
                ParamDef.floatParam("collisionThickness", 1.0f, "Wall Contact Thickness"),
                ParamDef.intParam("tickInterval", 5, "Ticks Between Each Damage Check"),
                ParamDef.floatParam("damagePerTick", 3.0f, "Damage Per Check to Anything Against a Wall"),
                ParamDef.intParam("durationTicks", 120, "Total Formation Duration (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Clamped to at least 1 so ringTick runs at least once.
        int duration = Math.max(1, values.getInt("durationTicks", 120));
        // Starts with an empty list, so the first refresh has nothing old to remove.
        ringTick(level, caster, values, 0, duration, new ArrayList<>());
    }

    private void ringTick(ServerLevel level, LivingEntity caster, ParamValues values,
                          int age, int duration, List<FallingBlockEntity> activeWalls) {
        if (!caster.m_6084_() || age >= duration) {
            activeWalls.forEach(Entity::m_146870_);
            return;
        }

        float wallDistance = values.getFloat("wallDistance", 3.0f);
        int wallHeight = Math.min(MAX_HEIGHT, Math.max(1, values.getInt("wallHeight", 3)));
        int gapCycle = Math.max(1, values.getInt("gapCycleIntervalTicks", 30));
        // With gapCycle 30 and age 75, 75 / 30 = 2, so side 2 (the +z side) is open; after side 3
        // the gap wraps back to side 0.
        int gapSide = (age / gapCycle) % 4;

        // The square's corners are recomputed from the caster's position each tick, so the walls
        // follow a moving caster at the next refresh.
        Vec3 center = caster.m_20182_();
        // 4 sides, going: -z side, +x side, +z side, -x side.
        Vec3[][] sides = {
                {center.m_82520_(-wallDistance, 0.0, -wallDistance), center.m_82520_(wallDistance, 0.0, -wallDistance)},
                {center.m_82520_(wallDistance, 0.0, -wallDistance), center.m_82520_(wallDistance, 0.0, wallDistance)},
                {center.m_82520_(wallDistance, 0.0, wallDistance), center.m_82520_(-wallDistance, 0.0, wallDistance)},
                {center.m_82520_(-wallDistance, 0.0, wallDistance), center.m_82520_(-wallDistance, 0.0, -wallDistance)},
        };

        // Wall props are only re-placed every other tick.
        boolean refreshVisual = age % 2 == 0;
        // This list only receives props on refresh ticks; on other ticks it stays empty and is
        // discarded.
        List<FallingBlockEntity> newWalls = new ArrayList<>();

        // The block state is resolved on every tick, including ticks that spawn no props.
        BlockState state = resolveState(values);
        int tickInterval = Math.max(1, values.getInt("tickInterval", 5));
        boolean checkDamage = age % tickInterval == 0;
        // Floored at 0.1 so a zero or negative setting still gives a usable contact width.
        float thickness = Math.max(0.1f, values.getFloat("collisionThickness", 1.0f));
        float damage = values.getFloat("damagePerTick", 3.0f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        // A new set each tick stops an entity near a corner, touching two sides, from being
        // damaged twice in one check, while still allowing damage again at the next check.
        Set<LivingEntity> hit = new HashSet<>();

        for (int side = 0; side < 4; side++) {
            if (side == gapSide) continue; // the open side of the fortress this cycle
            Vec3 from = sides[side][0];
            Vec3 to = sides[side][1];
            if (refreshVisual) {
                // A side is 2 * wallDistance long; at the default 3 that is 6, so points = 7 and
                // the loop places 8 columns. At the default height of 3, that gives 24 props per
                // side and 72 for the three closed sides.
                int points = 1 + (int) Math.round(from.m_82554_(to));
                for (int i = 0; i <= points; i++) {
                    double t = (double) i / points;
                    Vec3 point = from.m_82549_(to.m_82546_(from).m_82490_(t));
                    // Each column is dropped onto ground found near the computed point, so walls
                    // follow uneven terrain.
                    point = groundSnap(level, caster, point);
                    BlockPos basePos = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
                    for (int h = 0; h < wallHeight; h++) {
                        FallingBlockEntity prop = SpellMakerUtil.spawnFrozenFallingBlockProp(
                                level, basePos.m_6630_(h), state);
                        newWalls.add(prop);
                    }
                }
            }
            if (checkDamage) {
                // The contact line runs at half wall height between the side's corners at the
                // caster's height, without the ground snapping used for the visuals.
                for (LivingEntity target : SpellMakerUtil.gatherAlongLine(
                        level, from.m_82520_(0.0, wallHeight * 0.5, 0.0), to.m_82520_(0.0, wallHeight * 0.5, 0.0),
                        caster, thickness)) {
                    if (hit.add(target)) {
                        SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                    }
                }
            }
        }

        // The old props are removed in the same tick that the new ones are spawned, so the walls
        // are swapped within a single tick.
        if (refreshVisual) {
            activeWalls.forEach(Entity::m_146870_);
            activeWalls = newWalls;
        }

        // A separate local is needed because activeWalls is reassigned above, and the lambda can
        // only capture an effectively final variable.
        List<FallingBlockEntity> nextWalls = activeWalls;
        DelayedTaskScheduler.schedule(() -> ringTick(level, caster, values, age + 1, duration, nextWalls), 1);
    }

    /**
     * Casts a ray from 2 blocks above the point to 8 blocks below it; if no collider lies in that
     * 10-block span, the point is returned unchanged.
     */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        HitResult hr = level.m_45547_(new ClipContext(
                point.m_82520_(0.0, 2.0, 0.0), point.m_82520_(0.0, -8.0, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hr.m_6662_() != HitResult.Type.MISS ? hr.m_82450_() : point;
    }

    /**
     * Uses the same item-to-block conversion as the other templates, falling back to
     * Blocks.f_50222_ when the conversion gives Blocks.f_50016_.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(
                values.getResourceLocation("wallBlockVisual", "minecraft:stone_bricks"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50222_;
        return block.m_49966_();
    }
}
