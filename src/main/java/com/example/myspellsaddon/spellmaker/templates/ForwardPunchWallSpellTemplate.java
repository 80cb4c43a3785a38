/*
 * Drives a wall of frozen falling-block props forward from the cast position along the caster's
 * horizontal facing, advancing every tick for travelDurationTicks. cast flattens the facing into
 * the horizontal plane, normalizes it, and starts travelTick with the cast position as a fixed
 * origin. On each tick, travelTick puts the wall centre at origin + forward × speed × age. It
 * rebuilds the props and a particle line on even ticks, damages entities along the wall every
 * tickInterval ticks, and reschedules itself with the current prop list. The wall's path is fixed
 * at cast time, and it ends when the duration expires or the m_6084_ check on the caster fails.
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
 * Starting at the caster's position, a wall line perpendicular to the caster's
 * horizontal facing moves forward along that facing for a set duration. While
 * traveling, it periodically re-raises its segment at the current position
 * (replacing the previous segment's props) so the wall visibly keeps up with its
 * travel path until it expires. Anything the travelling wall passes through takes
 * damage as it sweeps onward.
 * <p>
 * Each of the wall's columns is an individually-conjured frozen
 * {@link FallingBlockEntity} prop (see {@link SpellMakerUtil#spawnFrozenFallingBlockProp})
 * — every block-exposed parameter (width, height, block visual) is about how
 * many of those individual props exist and how finely the line is divided.
 */
public class ForwardPunchWallSpellTemplate implements SpellMakerTemplate {

    /** Max (wallWidthPoints) columns placed per refresh. */
    private static final int MAX_WALL_WIDTH_POINTS = 8;

    /** Max (wallHeight) props stacked per column. */
    private static final int MAX_WALL_HEIGHT = 5;

    @Override
    public String id() {
        return "forward_punch_wall";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.GROUND_EFFECTS;
    }

    @Override
    public String displayName() {
        return "Forward Punch Wall";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("wallBlockVisual", "minecraft:deepslate", "Wall Block Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Wall Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("travelSpeed", 0.6f, "Forward Travel Speed (blocks/tick)"),
                ParamDef.intParam("travelDurationTicks", 40, "Total Travel Duration (ticks)"),
                ParamDef.intParam("wallWidthPoints", 4, "Columns Across the Wall's Width (capped at " + MAX_WALL_WIDTH_POINTS + ")"),
                ParamDef.floatParam("wallWidth", 4.0f, "Total Wall Width"),
                ParamDef.intParam("wallHeight", 2, "Wall Column Height (capped at " + MAX_WALL_HEIGHT + ")"),
                ParamDef.floatParam("collisionThickness", 1.2f, "Contact Sweep Thickness Along the Wall's Width"),
                ParamDef.intParam("tickInterval", 2, "Ticks Between Each Damage Check"),
                ParamDef.floatParam("damagePerTick", 4.0f, "Damage Per Check")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // The vertical component is dropped so the wall travels level even when the caster looks
        // up or down.
        Vec3 flatForward = new Vec3(caster.m_20154_().f_82479_, 0.0, caster.m_20154_().f_82481_);
        // When the flattened vector's length measure is below 0.0001 (facing almost straight up or
        // down), +z is used instead of normalizing a near-zero vector.
        flatForward = flatForward.m_82556_() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : flatForward.m_82541_();

        int travelDuration = Math.max(1, values.getInt("travelDurationTicks", 40));
        // The origin and direction are captured once here and never updated, so later caster
        // movement does not steer the wall.
        travelTick(level, caster, values, caster.m_20182_(), flatForward, 0, travelDuration,
                new ArrayList<>(), new HashSet<>());
    }

    private void travelTick(ServerLevel level, LivingEntity caster, ParamValues values,
                            Vec3 origin, Vec3 forward, int age, int travelDuration,
                            List<FallingBlockEntity> activeProps, Set<LivingEntity> everHit) {
        if (!caster.m_6084_() || age >= travelDuration) {
            activeProps.forEach(Entity::m_146870_);
            return;
        }

        // The wall is centered on the cast position and travels straight along the facing it was cast with.
        float travelSpeed = values.getFloat("travelSpeed", 0.6f);
        // The position comes straight from age rather than by adding steps; with speed 0.6 the
        // centre is 6 blocks out at age 10 and 23.4 blocks out at age 39, the last tick of the
        // default 40.
        Vec3 currentCenter = origin.m_82549_(forward.m_82490_(travelSpeed * age));
        // Swapping the x and z components and negating one gives a horizontal vector at a right
        // angle with the same unit length.
        Vec3 wallDir = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_); // right-hand perpendicular of forward
        float wallWidth = values.getFloat("wallWidth", 4.0f);
        // With width 4, the start and end lie 2 blocks to either side of the centre.
        Vec3 wallStart = currentCenter.m_82546_(wallDir.m_82490_(wallWidth / 2.0));
        Vec3 wallEnd = currentCenter.m_82549_(wallDir.m_82490_(wallWidth / 2.0));

        // Clamped to 2..MAX_WALL_WIDTH_POINTS; the loop below places wallWidthPoints + 1 columns,
        // so the default 4 gives 5 columns 1 block apart, or 10 props at height 2.
        int wallWidthPoints = Math.min(MAX_WALL_WIDTH_POINTS, Math.max(2, values.getInt("wallWidthPoints", 4)));
        int wallHeight = Math.min(MAX_WALL_HEIGHT, Math.max(1, values.getInt("wallHeight", 2)));

        boolean refreshVisual = age % 2 == 0;
        List<FallingBlockEntity> newProps = new ArrayList<>();
        if (refreshVisual) {
            BlockState state = resolveState(values);
            for (int i = 0; i <= wallWidthPoints; i++) {
                double t = (double) i / wallWidthPoints;
                Vec3 point = wallStart.m_82549_(wallEnd.m_82546_(wallStart).m_82490_(t));
                point = groundSnap(level, caster, point);
                BlockPos basePos = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
                for (int h = 0; h < wallHeight; h++) {
                    newProps.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, basePos.m_6630_(h), state));
                }
            }
            ParticleOptions particle = SpellMakerUtil.resolveParticle(
                    values.getResourceLocation("particle", "minecraft:crit"));
            if (particle != null) {
                // The particle count scales with the column setting, so the default 4 gives 8
                // particles along the line.
                SpellMakerUtil.spawnParticleLine(level, particle,
                        wallStart.m_82520_(0.0, wallHeight * 0.5, 0.0), wallEnd.m_82520_(0.0, wallHeight * 0.5, 0.0),
                        wallWidthPoints * 2);
            }
        }

        int tickInterval = Math.max(1, values.getInt("tickInterval", 2));
        // The check runs on its own schedule; with the default interval of 2, damage ticks fall on
        // the same even ticks as the visual refresh.
        if (age % tickInterval == 0) {
            float thickness = Math.max(0.1f, values.getFloat("collisionThickness", 1.2f));
            float damage = values.getFloat("damagePerTick", 4.0f);
            String school = values.getString("school", "irons_spellbooks:evocation");
            for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level,
                    wallStart.m_82520_(0.0, wallHeight * 0.5, 0.0), wallEnd.m_82520_(0.0, wallHeight * 0.5, 0.0),
                    caster, thickness)) {
                // Nothing deduplicates across checks, so a target that stays inside the sweep is
                // damaged on every check.
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                everHit.add(target);
            }
        }

        // The previous segment's props are removed only after the new segment exists, so the wall
        // is swapped within a single tick.
        if (refreshVisual) {
            activeProps.forEach(Entity::m_146870_);
            activeProps = newProps;
        }

        // This local is needed because activeProps is reassigned above, and the lambda can only
        // capture an effectively final variable.
        List<FallingBlockEntity> nextProps = activeProps;
        DelayedTaskScheduler.schedule(
                () -> travelTick(level, caster, values, origin, forward, age + 1, travelDuration,
                        nextProps, everHit), 1);
    }

    /**
     * Same ground search as the ring: from 2 above to 8 below, keeping the point unchanged on a
     * miss.
     */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        HitResult hr = level.m_45547_(new ClipContext(
                point.m_82520_(0.0, 2.0, 0.0), point.m_82520_(0.0, -8.0, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hr.m_6662_() != HitResult.Type.MISS ? hr.m_82450_() : point;
    }

    /**
     * Falls back to Blocks.f_152550_ when the chosen item converts to Blocks.f_50016_, then
     * returns the default state.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(
                values.getResourceLocation("wallBlockVisual", "minecraft:deepslate"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_152550_;
        return block.m_49966_();
    }
}
