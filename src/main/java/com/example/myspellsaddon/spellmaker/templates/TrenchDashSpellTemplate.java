/*
 * Moves the caster forward in a fixed horizontal direction over several steps, each scheduled
 * stepInterval ticks after the previous one, stopping short of solid blocks it would run into.
 * Each step damages living entities along the segment just travelled, and one set shared across
 * the dash limits that to one hit per entity. Each step also raises two temporary columns of
 * frozen falling-block props beside the new position. The chain ends after dashSteps steps or when
 * the caster check fails, and wall segments are removed by their own delayed tasks.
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

public class TrenchDashSpellTemplate implements SpellMakerTemplate {

    /**
     * Caps dashSteps, which also caps one dash at 20 steps and 40 wall columns.
     */
    private static final int MAX_DASH_STEPS = 20;

    @Override
    public String id() { return "trench_dash"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.MOVEMENT; }

    @Override
    public String displayName() { return "Trench Dash"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("wallBlockVisual", "minecraft:andesite", "Corridor Wall Block Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Dash Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("dashDistance", 8.0f, "Total Dash Distance"),
                ParamDef.intParam("dashSteps", 8, "Steps the Dash Is Broken Into (capped at " + MAX_DASH_STEPS + ")"),
                ParamDef.intParam("stepIntervalTicks", 2, "Ticks Between Each Dash Step"),
                ParamDef.floatParam("collisionThickness", 1.0f, "Dash Hit Width / Corridor Wall Offset"),
                ParamDef.intParam("wallHeight", 2, "Corridor Wall Height"),
                ParamDef.intParam("wallLingerTicks", 20, "How Long Each Trailing Wall Segment Lasts"),
                ParamDef.floatParam("damagePerStep", 4.0f, "Damage to Anything the Dash Passes Through")
        ));
        // Appended to an ArrayList copy because List.of cannot be added to.
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Only the horizontal look components are kept so the dash stays level; if they are almost
        // zero, the direction falls back to +Z, otherwise it is normalised.
        Vec3 flatForward = new Vec3(caster.m_20154_().f_82479_, 0, caster.m_20154_().f_82481_);
        flatForward = flatForward.m_82556_() < 1e-4 ? new Vec3(0, 0, 1) : flatForward.m_82541_();

        // Clamped to 1..20; the floor of 1 also keeps the stepLength division in dashStep from
        // dividing by zero.
        int dashSteps = Math.min(MAX_DASH_STEPS, Math.max(1, values.getInt("dashSteps", 8)));
        int stepInterval = Math.max(1, values.getInt("stepIntervalTicks", 2));
        // Shared by every step of this dash, so a target is damaged once even when several steps
        // pass through it.
        Set<LivingEntity> hit = new HashSet<>();

        dashStep(level, caster, values, flatForward, 0, dashSteps, stepInterval, hit);
    }

    private void dashStep(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 flatForward,
                          int step, int dashSteps, int stepInterval, Set<LivingEntity> hit) {
        if (!caster.m_6084_() || step >= dashSteps) return;

        float dashDistance = values.getFloat("dashDistance", 8.0f);
        // Each step covers an equal share: 8 blocks over 8 steps is 1 block per step, and with a
        // 2-tick interval the steps land at ticks 0, 2, …, 14. dashDistance is reread on each
        // step.
        float stepLength = dashDistance / dashSteps;
        Vec3 prevPos = caster.m_20182_();
        Vec3 nextPos = prevPos.m_82549_(flatForward.m_82490_(stepLength));

        // Stop at walls — don't dash into/through solid blocks.
        HitResult blockHit = level.m_45547_(new ClipContext(
                prevPos.m_82520_(0, 1, 0), nextPos.m_82520_(0, 1, 0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        // The ray ran 1 block above the feet, so on a hit the point is lowered by 1 and pulled
        // back 0.3 along the direction to stop just before the block. Later steps still run and
        // test again from there.
        Vec3 actualNext = blockHit.m_6662_() != HitResult.Type.MISS
                ? blockHit.m_82450_().m_82492_(0, 1, 0).m_82546_(flatForward.m_82490_(0.3))
                : nextPos;

        caster.m_6021_(actualNext.f_82479_, actualNext.f_82480_, actualNext.f_82481_);

        float thickness = Math.max(0.1f, values.getFloat("collisionThickness", 1.0f));
        float damage = values.getFloat("damagePerStep", 4.0f);
        String school = values.getString("school", "irons_spellbooks:evocation");

        // Targets are gathered along the segment actually travelled, prevPos to actualNext, with
        // the thickness floored at 0.1.
        for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, prevPos, actualNext, caster, thickness)) {
            // Set.add returns false for an entity already hit earlier in this dash, which skips
            // its damage.
            if (hit.add(target)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            }
        }

        // Ground-snapped corridor walls on both sides of this step's path.
        Vec3 sideways = new Vec3(-flatForward.f_82481_, 0, flatForward.f_82479_);
        int wallHeight = Math.max(1, values.getInt("wallHeight", 2));
        int wallLinger = Math.max(1, values.getInt("wallLingerTicks", 20));
        BlockState state = resolveState(values);
        List<FallingBlockEntity> corridorProps = new ArrayList<>();
        // sideways is the forward vector turned 90 degrees in the horizontal plane, so sides -1
        // and +1 place one column thickness blocks to either side of actualNext. Each column is
        // ground-snapped and stacked wallHeight props high.
        for (int side = -1; side <= 1; side += 2) {
            Vec3 sidePoint = actualNext.m_82549_(sideways.m_82490_(side * thickness));
            Vec3 snapped = groundSnap(level, caster, sidePoint);
            BlockPos basePos = BlockPos.m_274561_(snapped.f_82479_, snapped.f_82480_, snapped.f_82481_);
            for (int h = 0; h < wallHeight; h++) {
                corridorProps.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, basePos.m_6630_(h), state));
            }
        }
        // Each step's walls are removed wallLinger ticks after that step ran, so segments vanish
        // in the order they were built.
        DelayedTaskScheduler.schedule(() -> corridorProps.forEach(Entity::m_146870_), wallLinger);

        // The next step is scheduled at the end of this one. flatForward and hit are passed on
        // unchanged, so the direction fixed at cast time holds for the whole dash.
        DelayedTaskScheduler.schedule(
                () -> dashStep(level, caster, values, flatForward, step + 1, dashSteps, stepInterval, hit),
                stepInterval);
    }

    /**
     * Block-collider ray that ignores fluids, from 2 above to 8 below the point; returns the hit
     * location, or the unchanged point on a miss.
     */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        HitResult hitResult = level.m_45547_(new ClipContext(
                point.m_82520_(0, 2, 0), point.m_82520_(0, -8, 0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        return hitResult.m_6662_() != HitResult.Type.MISS ? hitResult.m_82450_() : point;
    }

    /**
     * Default state of the wallBlockVisual item's block, with a fixed replacement when the item
     * maps to the block constant compared below.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("wallBlockVisual", "minecraft:andesite"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50334_;
        return block.m_49966_();
    }
}
