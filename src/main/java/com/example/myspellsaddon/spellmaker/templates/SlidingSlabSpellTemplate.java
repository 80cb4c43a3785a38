/*
 * Builds a wall of frozen falling-block props in front of the caster and moves it back and forth
 * along the caster's horizontal facing. cast works out the axes, the ground-snapped start and the
 * clamped sizes, spawns the props column by column, and then starts slide. slide reschedules
 * itself every tick through DelayedTaskScheduler and moves the props by interpolating from the
 * start point to the end point. When a one-way slide completes, it damages everything along each
 * column's path, swaps the endpoints and waits out a pause. All scheduled calls share the props
 * list, whose index order must match the column/height loop used at spawn time.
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
 * Sliding Slab: a wall of blocks that slides back and forth between two points for a number
 * of round trips, crushing anything along its path at the end of each slide. The slab blocks
 * are removed once the last pass finishes or the caster dies.
 */
public class SlidingSlabSpellTemplate implements SpellMakerTemplate {

    /**
     * A pass is one forward and one backward slide, so there are at most 6 one-way slides.
     */
    private static final int MAX_PASSES = 3;
    private static final int MAX_DISTANCE = 15;
    /**
     * Caps the half-width, so a wall is at most 11 columns wide.
     */
    private static final int MAX_WIDTH = 5;

    @Override public String id() { return "sliding_slab"; }
    @Override public TemplateCategory category() { return TemplateCategory.SUMMON; }
    @Override public String displayName() { return "Sliding Slab"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:iron_block", "Slab Block Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Slide Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("startDistance", 3.0f, "Distance Ahead the Slab Starts"),
                ParamDef.intParam("slideDistance", 8, "Slide Distance (capped at " + MAX_DISTANCE + ")"),
                ParamDef.intParam("slabWidthHalf", 1, "Slab Half-Width (capped at " + MAX_WIDTH + ")"),
                ParamDef.intParam("slabHeight", 2, "Slab Height"),
                ParamDef.intParam("slideTicks", 10, "Ticks Per One-Way Slide"),
                ParamDef.intParam("passes", 2, "Round Trips (capped at " + MAX_PASSES + ")"),
                ParamDef.intParam("pauseTicksBetweenPasses", 8, "Pause Between Passes"),
                ParamDef.floatParam("collisionThickness", 1.2f, "Slab Contact Thickness"),
                ParamDef.floatParam("crushDamage", 9.0f, "Crush Damage Per Pass"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Vec3 look = caster.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // A near-zero horizontal look vector, as when looking straight up or down, cannot be
        // normalised, so +Z is used instead.
        Vec3 along = flat.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.m_82541_();
        // Mapping (x, z) to (-z, x) gives a horizontal perpendicular; for example, along (0,0,1)
        // gives right (-1,0,0).
        Vec3 right = new Vec3(-along.f_82481_, 0.0, along.f_82479_);

        // The start sits startDistance ahead of the caster along the flat direction, then is
        // dropped onto the ground beneath.
        Vec3 start = groundSnap(level, caster, caster.m_20182_().m_82549_(
                along.m_82490_(values.getFloat("startDistance", 3.0f))));
        BlockState state = resolveState(values);
        // Clamped to 0..5; a value of 0 gives a single column.
        int halfWidth = Math.min(MAX_WIDTH, Math.max(0, values.getInt("slabWidthHalf", 1)));
        // Height has a floor of 1 but no cap, so the prop count grows with it.
        int height = Math.max(1, values.getInt("slabHeight", 2));

        List<FallingBlockEntity> props = new ArrayList<>();
        // Props are added column by column, bottom to top. With halfWidth 1 and height 2 the order
        // is (-1,0),(-1,1),(0,0),(0,1),(1,0),(1,1), six props in all. slide walks index i in
        // exactly this order.
        for (int c = -halfWidth; c <= halfWidth; c++) {
            Vec3 base = start.m_82549_(right.m_82490_(c));
            for (int h = 0; h < height; h++) {
                props.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level,
                        BlockPos.m_274561_(base.f_82479_, base.f_82480_ + h, base.f_82481_), state));
            }
        }

        // The end lies distance blocks further along the same line; 20 is clamped to 15.
        int distance = Math.min(MAX_DISTANCE, Math.max(1, values.getInt("slideDistance", 8)));
        Vec3 end = start.m_82549_(along.m_82490_(distance));
        int maxPasses = Math.min(MAX_PASSES, Math.max(1, values.getInt("passes", 2)));

        // The first call starts at tick 0 and pass 0, moving forward from start to end.
        slide(level, caster, values, props, right, halfWidth, height, start, end, 0, 0, maxPasses, true);
    }

    /**
     * Slides the slab along one direction (forward or back), one tick at a time, repeating
     * until every pass has completed.
     */
    private void slide(ServerLevel level, LivingEntity caster, ParamValues values,
                       List<FallingBlockEntity> props, Vec3 right, int halfWidth, int height,
                       Vec3 from, Vec3 to, int tick, int pass, int maxPasses, boolean forward) {
        // Both exits remove every prop. This is checked before any movement, so the wall goes away
        // when the caster dies or the last pass ends.
        if (!caster.m_6084_()) { props.forEach(Entity::m_146870_); return; }
        if (pass >= maxPasses) {
            props.forEach(Entity::m_146870_);
            return;
        }

        // Reread on every call and floored at 1, so the division below never divides by zero.
        int slideTicks = Math.max(1, values.getInt("slideTicks", 10));
        // t grows by 1/slideTicks per tick and caps at 1; with 10 slideTicks, tick 4 puts the wall
        // 40% of the way along.
        double t = Math.min(1.0, tick / (double) slideTicks);
        Vec3 interp = from.m_165921_(to, t);
        int i = 0;
        for (int c = -halfWidth; c <= halfWidth; c++) {
            Vec3 base = interp.m_82549_(right.m_82490_(c));
            for (int h = 0; h < height; h++) {
                // Props that are gone are skipped, but i still advances so the remaining props
                // keep their own slots.
                if (i < props.size() && props.get(i).m_6084_()) {
                    props.get(i).m_6034_(base.f_82479_, base.f_82480_ + h, base.f_82481_);
                }
                i++;
            }
        }

        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:crit"));
        // Bursts fire only on even ticks, at half the wall's height above the moving base point.
        if (particle != null && tick % 2 == 0) {
            SpellMakerUtil.sendParticleBurst(level, interp.f_82479_, interp.f_82480_ + height * 0.5, interp.f_82481_, values, particle);
        }

        // Damage is dealt once per one-way slide, on arrival, not while the wall is moving.
        if (tick >= slideTicks) {
            // Arrived at the end of this pass: crush anyone along the swept path once. The path of
            // each column is swept, so the whole rectangle the slab crossed is covered.
            float thickness = Math.max(0.1f, values.getFloat("collisionThickness", 1.2f));
            float damage = values.getFloat("crushDamage", 9.0f);
            String school = values.getString("school", "irons_spellbooks:evocation");
            // The set lets each entity be damaged at most once per slide, even if it lies on the
            // paths of several columns.
            Set<LivingEntity> hit = new HashSet<>();
            for (int c = -halfWidth; c <= halfWidth; c++) {
                Vec3 sweepA = from.m_82549_(right.m_82490_(c));
                Vec3 sweepB = to.m_82549_(right.m_82490_(c));
                for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, sweepA, sweepB, caster, thickness)) {
                    if (hit.add(target)) {
                        SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                    }
                }
            }
            // The pause before the reverse slide is floored at 1 tick.
            int pauseTicks = Math.max(1, values.getInt("pauseTicksBetweenPasses", 8));
            boolean nextForward = !forward;
            // The pass count goes up only after a backward slide. With passes 2 the order is
            // forward(0), back(0), forward(1), back(1), and then the call with pass 2 removes the
            // props.
            int nextPass = forward ? pass : pass + 1;
            // The next slide restarts at tick 0 with from and to swapped.
            DelayedTaskScheduler.schedule(() -> slide(level, caster, values, props, right, halfWidth,
                    height, to, from, 0, nextPass, maxPasses, nextForward), pauseTicks);
            return;
        }

        // If the wall has not yet arrived, the same slide continues one tick later with the tick
        // advanced.
        DelayedTaskScheduler.schedule(() -> slide(level, caster, values, props, right, halfWidth,
                height, from, to, tick + 1, pass, maxPasses, forward), 1);
    }

    /**
     * Traces a block-collider ray from 2 above to 8 below the point, ignoring fluids. It returns
     * the hit location, or the point unchanged if nothing is hit in that span.
     */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        ClipContext ctx = new ClipContext(point.m_82520_(0, 2, 0), point.m_82520_(0, -8, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster);
        HitResult hr = level.m_45547_(ctx);
        return hr.m_6662_() != HitResult.Type.MISS ? hr.m_82450_() : point;
    }

    /**
     * Same item-to-block lookup as the other templates, with its own fallback block when the
     * lookup gives Blocks.f_50016_.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("blockVisual", "minecraft:iron_block"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50075_;
        return block.m_49966_();
    }
}
