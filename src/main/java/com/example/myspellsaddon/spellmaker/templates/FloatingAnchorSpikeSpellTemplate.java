/*
 * Raises a column of frozen falling-block props where a sightline from the caster ends, then runs
 * a one-tick loop that pulses particles and area damage at the column's midpoint. cast traces a
 * ray out to range and uses the hit location, or the ray's far end on a miss, as the anchor. It
 * stacks 1 to MAX_HEIGHT props upward from that anchor and hands the prop list to pulse. pulse
 * reschedules itself every tick through DelayedTaskScheduler with age plus one, and reads its
 * settings from the same ParamValues each time. Once age reaches hold or the m_6084_ check on the
 * caster fails, it calls m_146870_ on every prop.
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

/**
 * Anchors a sightline to a spot in the world (the first block the caster is looking at
 * within range, or the far end of the range), then places a column of frozen
 * {@link FallingBlockEntity} props stacked upward at that anchor point and holds them
 * for a configurable duration. On every pulse interval, anything within the contact
 * radius of the column's middle takes damage.
 * <p>
 * This is built as a STACK of individually-conjured
 * {@link FallingBlockEntity} props — the block visual and height parameters
 * drive which block is shown and how many of those props are placed.
 */
public class FloatingAnchorSpikeSpellTemplate implements SpellMakerTemplate {

    /** Upper cap for the spike height parameter. */
    private static final int MAX_HEIGHT = 6;

    @Override
    public String id() {
        return "floating_anchor_spike";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.SUMMON;
    }

    @Override
    public String displayName() {
        return "Floating Anchor Spike";
    }

    @Override
    public List<ParamDef> params() {
        // Built as a mutable ArrayList because the shared particle-slot and spell-only definitions
        // are appended after the template's own entries.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:prismarine_bricks", "Spike Block Visual"),
                ParamDef.particleParam("particle", "minecraft:electric_spark", "Spike Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 24.0f, "Max Range if Sightline Never Hits a Block"),
                ParamDef.intParam("spikeHeight", 2, "Spike Height (capped at " + MAX_HEIGHT + ")"),
                ParamDef.intParam("holdTicks", 60, "How Long the Spike Lingers"),
                ParamDef.intParam("tickIntervalTicks", 15, "Ticks Between Damage Pulses"),
                ParamDef.floatParam("collisionThickness", 1.3f, "Spike Contact Radius"),
                ParamDef.floatParam("damage", 5.0f, "Damage Per Pulse"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:electric_spark"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override reports that it handled the cast, no anchor, props or
        // pulse loop are created.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Vec3 from = caster.m_146892_();
        Vec3 dir = caster.m_20154_();
        float range = values.getFloat("range", 24.0f);
        // The far point is the start vector plus dir scaled by range, so both the ray's length and
        // the miss fallback depend on range.
        Vec3 farPoint = from.m_82549_(dir.m_82490_(range));

        // Fluid.NONE lets the ray pass through fluids, so only collider blocks can stop the
        // sightline short of range.
        HitResult blockHit = level.m_45547_(new ClipContext(
                from, farPoint, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // On a miss the far point is used, so a spike is placed even when the caster aims at open
        // air.
        Vec3 anchor = blockHit.m_6662_() != HitResult.Type.MISS ? blockHit.m_82450_() : farPoint;

        BlockState state = resolveState(values);
        // Clamped to 1..MAX_HEIGHT; for example, 0 becomes 1 and 10 becomes 6.
        int height = Math.min(MAX_HEIGHT, Math.max(1, values.getInt("spikeHeight", 2)));
        List<FallingBlockEntity> props = new ArrayList<>();
        for (int h = 0; h < height; h++) {
            // Each prop sits one block above the previous one, starting at the anchor's own
            // height.
            BlockPos p = BlockPos.m_274561_(anchor.f_82479_, anchor.f_82480_ + h, anchor.f_82481_);
            props.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, p, state));
        }

        // The minimum of 1 guarantees that pulse runs once before the props are removed.
        int hold = Math.max(1, values.getInt("holdTicks", 60));
        // Age starts at 0, and 0 % interval is always 0, so the first pulse fires on the cast tick
        // itself.
        pulse(level, caster, values, props, anchor, height, 0, hold);
    }

    private void pulse(ServerLevel level, LivingEntity caster, ParamValues values,
                       List<FallingBlockEntity> props, Vec3 anchor, int height, int age, int hold) {
        // This is the loop's only exit, and it is also where the props list is consumed.
        if (!caster.m_6084_() || age >= hold) {
            props.forEach(Entity::m_146870_);
            return;
        }
        // The interval is re-read on every tick and clamped to at least 1 so the modulo below
        // never divides by zero.
        int interval = Math.max(1, values.getInt("tickIntervalTicks", 15));
        // With hold 60 and interval 15, pulses land at ages 0, 15, 30 and 45, which is four pulses
        // in total.
        if (age % interval == 0) {
            ParticleOptions particle = SpellMakerUtil.resolveParticle(
                    values.getResourceLocation("particle", "minecraft:electric_spark"));
            if (particle != null) {
                // The burst is centred half the column height above the anchor; with height 2 that
                // is 1 block up.
                SpellMakerUtil.sendParticleBurst(level, anchor.f_82479_, anchor.f_82480_ + height * 0.5,
                        anchor.f_82481_, values, particle);
            }
            float radius = values.getFloat("collisionThickness", 1.3f);
            float damage = values.getFloat("damage", 5.0f);
            String school = values.getString("school", "irons_spellbooks:evocation");
            // The gather point is the same midpoint as the particle burst, and radius is taken as
            // given with no clamp.
            for (LivingEntity target : SpellMakerUtil.gatherInRadius(level,
                    anchor.m_82520_(0.0, height * 0.5, 0.0), radius, caster)) {
                // Nothing is remembered between pulses, so a target that stays in range is damaged
                // again on every pulse.
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            }
        }
        // The same props list and anchor are carried forward, so every tick works on the column
        // placed at cast time.
        DelayedTaskScheduler.schedule(
                () -> pulse(level, caster, values, props, anchor, height, age + 1, hold), 1);
    }

    /**
     * Turns the chosen item into a block with Block.m_49814_, substitutes Blocks.f_50378_ when the
     * result is Blocks.f_50016_, and returns that block's default state.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(
                values.getResourceLocation("blockVisual", "minecraft:prismarine_bricks"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50378_;
        return block.m_49966_();
    }
}
