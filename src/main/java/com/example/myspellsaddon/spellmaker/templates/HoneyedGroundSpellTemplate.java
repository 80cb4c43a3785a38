/*
 * Turns an aimed-at spot into a temporary block patch that damages what stands on it. cast
 * resolves the aim point, the block state and the clamped timing values. It passes them to
 * GroundTransformUtil.growHoldRevert together with MAX_BLOCKS and a callback that runs pulse.
 * Placing, growing, holding and reverting the blocks all happen inside growHoldRevert. This class
 * supplies the settings and the per-pulse effect: a particle burst just above the centre and
 * school damage to each entity gatherInRadius returns.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.GroundTransformUtil;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Honeyed Ground. Grows a patch of blocks at the targeted point via
 * GroundTransformUtil.growHoldRevert, holds it for the configured duration while pulsing
 * particles and damage over everything inside the patch, then lets it revert.
 */
public class HoneyedGroundSpellTemplate implements SpellMakerTemplate {

    /**
     * Fixed block budget passed to growHoldRevert; it is not exposed as a parameter.
     */
    private static final int MAX_BLOCKS = 60;
    private static final int MAX_DURATION_TICKS = 200;
    private static final int MAX_GROW_STEPS = 10;

    @Override
    public String id() {
        return "honeyed_ground";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.GROUND_EFFECTS;
    }

    @Override
    public String displayName() {
        return "Honeyed Ground";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:honey_block", "Ground Block Visual"),
                ParamDef.particleParam("particle", "minecraft:falling_honey", "Floor Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("aimRange", 16.0f, "Aim Range"),
                ParamDef.floatParam("radius", 3.5f, "Patch Radius Once Fully Grown"),
                ParamDef.intParam("growSteps", 5, "Growth Steps From Seed to Full Patch (capped at 10)"),
                ParamDef.intParam("growIntervalTicks", 4, "Ticks Between Growth Steps"),
                ParamDef.intParam("durationTicks", 120, "Hold Duration After Fully Grown (capped at 200)"),
                ParamDef.intParam("tickIntervalTicks", 30, "Ticks Between Damage Pulses"),
                ParamDef.floatParam("damage", 1.0f, "Damage Per Pulse"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:falling_honey"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        // The patch centre is resolved once at cast time; aimRange limits how far away it can be.
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("aimRange", 16.0f));
        BlockState state = resolveState(values);
        float radius = values.getFloat("radius", 3.5f);
        // Clamps to 1..10: 0 becomes 1 and 15 becomes 10.
        int growSteps = Math.min(MAX_GROW_STEPS, Math.max(1, values.getInt("growSteps", 5)));
        int growInterval = Math.max(1, values.getInt("growIntervalTicks", 4));
        // Clamps to 1..200, so a setting of 500 holds for 200 ticks.
        int duration = Math.min(MAX_DURATION_TICKS, Math.max(1, values.getInt("durationTicks", 120)));
        // Floored at 1 only; unlike duration, it has no upper cap.
        int tickInterval = Math.max(1, values.getInt("tickIntervalTicks", 30));

        // The callback drops the age argument and forwards whatever centre and radius
        // growHoldRevert gives it. It also uses the values captured from this cast.
        GroundTransformUtil.growHoldRevert(level, caster, center, radius, MAX_BLOCKS, state,
                growSteps, growInterval, duration, tickInterval,
                (lvl, cst, ctr, rad, age) -> pulse(lvl, cst, values, ctr, rad));
    }

    private void pulse(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, float radius) {
        // A null particle skips the burst but the damage still runs.
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:falling_honey"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.5, center.f_82481_, values, particle);
        }
        float damage = values.getFloat("damage", 1.0f);
        String school = values.getString("school", "irons_spellbooks:nature");
        // Every entity gatherInRadius returns for this centre and radius takes the same damage on
        // each pulse.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
    }

    /**
     * The blockVisual item is mapped to its block. If that gives Blocks.f_50016_, a fixed fallback
     * block is used instead, and its default state is returned.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("blockVisual", "minecraft:honey_block"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) {
            block = Blocks.f_50719_;
        }
        return block.m_49966_();
    }
}
