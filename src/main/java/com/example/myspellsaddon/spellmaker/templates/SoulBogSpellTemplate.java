/*
 * Turns the point aimed at within aimRange into a temporary ground patch. cast clamps the size and
 * timing parameters, resolves a block state and hands them to GroundTransformUtil.growHoldRevert,
 * passing pulse as the callback. Each pulse emits a particle burst above the center it receives
 * and passes every entity that gatherInRadius returns for the received radius to applyDamage.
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
 * A ground patch planted at the aimed point that grows outward over
 * {@code growSteps} steps, holds for {@code durationTicks}, then reverts,
 * damaging entities inside it on every pulse.
 */
public class SoulBogSpellTemplate implements SpellMakerTemplate {

    /**
     * Block budget passed to growHoldRevert on every cast; growSteps and durationTicks are clamped
     * to the two caps that follow.
     */
    private static final int MAX_BLOCKS = 60;
    private static final int MAX_GROW_STEPS = 10;
    private static final int MAX_DURATION_TICKS = 200;

    @Override
    public String id() {
        return "soul_bog";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.GROUND_EFFECTS;
    }

    @Override
    public String displayName() {
        return "Soul Bog";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:soul_sand", "Ground Block Visual"),
                ParamDef.particleParam("particle", "minecraft:soul", "Floor Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.floatParam("aimRange", 16f, "Aim Range"),
                ParamDef.floatParam("radius", 3.5f, "Patch Radius Once Fully Grown"),
                ParamDef.intParam("growSteps", 5, "Growth Steps From Seed to Full Patch (capped at " + MAX_GROW_STEPS + ")"),
                ParamDef.intParam("growIntervalTicks", 4, "Ticks Between Growth Steps"),
                ParamDef.intParam("durationTicks", 120, "Hold Duration After Fully Grown (capped at " + MAX_DURATION_TICKS + ")"),
                ParamDef.intParam("tickIntervalTicks", 25, "Ticks Between Damage Pulses"),
                ParamDef.floatParam("damage", 2f, "Damage Per Pulse"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        // One extra particle slot defaulting to soul particles goes before the shared spell-only
        // parameters.
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:soul"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A true result means the override handled the cast, so no patch is planted.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("aimRange", 16f));
        BlockState state = resolveState(values);
        float radius = values.getFloat("radius", 3.5f);
        // growSteps is clamped to 1..10 and durationTicks to 1..200, so 0 becomes 1 and 500
        // becomes 10 or 200. The two intervals only get a floor of 1 tick, which keeps every gap
        // positive.
        int growSteps = Math.min(MAX_GROW_STEPS, Math.max(1, values.getInt("growSteps", 5)));
        int growIntervalTicks = Math.max(1, values.getInt("growIntervalTicks", 4));
        int durationTicks = Math.min(MAX_DURATION_TICKS, Math.max(1, values.getInt("durationTicks", 120)));
        int tickIntervalTicks = Math.max(1, values.getInt("tickIntervalTicks", 25));

        // The callback ignores the age argument and uses the center and radius growHoldRevert
        // supplies, not the configured radius.
        GroundTransformUtil.growHoldRevert(level, caster, center, radius, MAX_BLOCKS, state,
                growSteps, growIntervalTicks, durationTicks, tickIntervalTicks,
                (lvl, c, cen, r, age) -> pulse(lvl, c, values, cen, r));
    }

    private void pulse(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, float radius) {
        // The particle is resolved on every pulse; a null result skips only the burst, and damage
        // still applies.
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:soul"));
        if (particle != null) {
            // Adding 0.4 lifts the burst slightly above the center point.
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.4, center.f_82481_,
                    values, particle);
        }

        // The caster is passed as both source arguments, and the full ParamValues go along so its
        // damage-over-time settings reach applyDamage.
        float damage = values.getFloat("damage", 2f);
        String school = values.getString("school", "irons_spellbooks:ender");
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(
                values.getResourceLocation("blockVisual", "minecraft:soul_sand"));
        Block block = Block.m_49814_(item);
        // Falls back to Blocks.f_50135_ whenever the item resolves to Blocks.f_50016_, then takes
        // that block's m_49966_ state.
        return (block == Blocks.f_50016_ ? Blocks.f_50135_ : block).m_49966_();
    }
}
