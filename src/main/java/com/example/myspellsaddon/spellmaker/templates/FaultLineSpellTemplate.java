/*
 * Raises a line of temporary block columns that advances one block per segment, horizontally along
 * the caster's look direction. cast picks the flattened direction and a ground-snapped start 1.5
 * blocks ahead. crackStep then handles one segment and reschedules itself with index + 1 through
 * DelayedTaskScheduler until length segments are done. Each segment snaps to the ground, spawns
 * burstHeight frozen falling-block props, shows a particle burst, damages entities near the
 * column's middle, and queues its own props for removal holdTicks later.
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

/** Fault Line — cracks forward from in front of the caster, each segment bursting up for
 *  {@code holdTicks} before it retracts. */
public class FaultLineSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound on segments per cast; length is clamped to the range 1 to 20.
     */
    private static final int MAX_LENGTH = 20;

    @Override public String id() { return "fault_line"; }
    @Override public TemplateCategory category() { return TemplateCategory.SUMMON; }
    @Override public String displayName() { return "Fault Line"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.itemParam("blockVisual", "minecraft:cobbled_deepslate", "Crack Block Visual"),
            ParamDef.particleParam("particle", "minecraft:crit", "Burst Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
            ParamDef.intParam("length", 12, "Crack Length (capped at 20)"),
            ParamDef.intParam("segmentDelayTicks", 3, "Ticks Between Segments as the Crack Races Forward"),
            ParamDef.intParam("burstHeight", 2, "Segment Burst Height"),
            ParamDef.intParam("holdTicks", 10, "How Long a Segment Stays Up Before Retracting"),
            ParamDef.floatParam("collisionThickness", 1.1f, "Segment Contact Radius"),
            ParamDef.floatParam("burstDamage", 5f, "Damage Per Segment Burst"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 look = caster.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0D, look.f_82481_);
        // The vertical component is dropped so the crack stays level. When the caster looks almost
        // straight up or down (squared horizontal length below 1e-4), the near-zero vector is not
        // normalized and +Z is used instead.
        Vec3 along = flat.m_82556_() < 1.0e-4 ? new Vec3(0D, 0D, 1D) : flat.m_82541_();
        Vec3 start = groundSnap(level, caster,
            caster.m_20182_().m_82549_(along.m_82490_(1.5D)));

        BlockState state = resolveState(values);
        // For example, a length of 0 becomes 1 and a length of 30 becomes 20.
        int length = Math.min(MAX_LENGTH, Math.max(1, values.getInt("length", 12)));
        crackStep(level, caster, values, start, along, state, 0, length);
    }

    private void crackStep(ServerLevel level, LivingEntity caster, ParamValues values,
                           Vec3 start, Vec3 along, BlockState state, int index, int length) {
        // Ends the chain once the caster check fails or all segments are done; props already
        // spawned still have their removal tasks queued.
        if (!caster.m_6084_() || index >= length) return;
        // Each segment sits index blocks past start along the unit direction and is re-snapped, so
        // the columns follow uneven ground rather than start's height.
        Vec3 pos = groundSnap(level, caster, start.m_82549_(along.m_82490_(index)));
        // Read per segment and floored at 1, so every segment spawns at least one prop.
        int height = Math.max(1, values.getInt("burstHeight", 2));
        List<FallingBlockEntity> props = new ArrayList<>();
        for (int h = 0; h < height; h++) {
            props.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level,
                BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ + h, pos.f_82481_), state));
        }
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
            values.getResourceLocation("particle", "minecraft:crit"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(
                level, pos.f_82479_, pos.f_82480_ + height * 0.5D, pos.f_82481_, values, particle);
        }
        float radius = values.getFloat("collisionThickness", 1.1f);
        float damage = values.getFloat("burstDamage", 5f);
        String school = values.getString("school", "irons_spellbooks:nature");
        // The hit centre is the column's midpoint: with burstHeight 2, that is 1 block above the
        // snapped point.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(
                level, pos.m_82520_(0D, height * 0.5D, 0D), radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
        int hold = Math.max(1, values.getInt("holdTicks", 10));
        // Removal is queued per segment, so each column disappears hold ticks after it rose,
        // independently of later segments.
        DelayedTaskScheduler.schedule(() -> props.forEach(Entity::m_146870_), hold);
        int delay = Math.max(1, values.getInt("segmentDelayTicks", 3));
        // Timeline with defaults: segment i rises 3·i ticks after cast, so the twelfth (index 11)
        // rises at tick 33 and is removed at tick 43.
        DelayedTaskScheduler.schedule(
            () -> crackStep(level, caster, values, start, along, state, index + 1, length), delay);
    }

    /** Snap a horizontal probe point down to the surface below it so the column spawns on the
     *  ground even when the caster was standing on something uneven. */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        // Casts a block-collider ray from 2 blocks above the probe to 8 blocks below it, ignoring
        // fluids, with the caster as the context entity.
        HitResult hr = level.m_45547_(new ClipContext(
            point.m_82520_(0D, 2D, 0D), point.m_82520_(0D, -8D, 0D),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // If nothing is hit in that 10-block span, the unsnapped probe point is returned
        // unchanged.
        return hr.m_6662_() != HitResult.Type.MISS
            ? hr.m_82450_() : point;
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(
            values.getResourceLocation("blockVisual", "minecraft:cobbled_deepslate"));
        Block block = Block.m_49814_(item);
        // When the item maps to Blocks.f_50016_, Blocks.f_152551_ is used instead; the chosen
        // block's default state serves every prop.
        if (block == Blocks.f_50016_) block = Blocks.f_152551_;
        return block.m_49966_();
    }
}
