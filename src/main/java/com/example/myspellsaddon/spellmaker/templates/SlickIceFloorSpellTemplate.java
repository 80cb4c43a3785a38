/*
 * Casts a ground patch that grows, holds and reverts around an aimed point. cast resolves the
 * center, a block state and clamped timing values, then hands them all to
 * GroundTransformUtil.growHoldRevert. The damage step goes in as a lambda that takes the level,
 * caster, center, radius and an age, and it drops the age when calling pulse. pulse rereads
 * particle, damage and school from the same ParamValues on each call, so it sees the values the
 * cast was made with. The three constants bound how much work one cast can set up.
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
 * Slick ice floor: a ground patch that grows out in steps, holds for a while and then reverts,
 * pulsing damage on everything standing inside it.
 */
public class SlickIceFloorSpellTemplate implements SpellMakerTemplate {

    /**
     * Block cap passed straight to growHoldRevert; unlike the other limits it is not an editable
     * parameter.
     */
    private static final int MAX_BLOCKS = 60;
    private static final int MAX_DURATION_TICKS = 200;
    private static final int MAX_GROW_STEPS = 10;

    @Override
    public String id() { return "slick_ice_floor"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.GROUND_EFFECTS; }

    @Override
    public String displayName() { return "Slick Ice Floor"; }

    /**
     * params only declares the editable fields and their defaults, while cast and pulse read the
     * same keys with their own literal defaults, so a renamed key or a changed default must be
     * changed in both places.
     */
    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:blue_ice", "Ground Block Visual"),
                ParamDef.particleParam("particle", "minecraft:snowflake", "Floor Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.floatParam("aimRange", 16.0f, "Aim Range"),
                ParamDef.floatParam("radius", 4.0f, "Patch Radius Once Fully Grown"),
                ParamDef.intParam("growSteps", 5, "Growth Steps From Seed to Full Patch (capped at " + MAX_GROW_STEPS + ")"),
                ParamDef.intParam("growIntervalTicks", 4, "Ticks Between Growth Steps"),
                ParamDef.intParam("durationTicks", 100, "Hold Duration After Fully Grown (capped at " + MAX_DURATION_TICKS + ")"),
                ParamDef.intParam("tickIntervalTicks", 30, "Ticks Between Damage Pulses"),
                ParamDef.floatParam("damage", 1.5f, "Damage Per Pulse"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        // The extra particle slot and the shared spell-only fields are appended after the
        // template's own entries, and the list is returned in that order.
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:snowflake"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell override handles the cast, the method returns at once and no patch is
        // created.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // The aimed point is taken once, at cast time, and becomes the fixed patch center.
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("aimRange", 16.0f));
        BlockState state = resolveState(values);
        // Radius has no clamp here, unlike the step count and duration below.
        float radius = values.getFloat("radius", 4.0f);
        // Clamped to 1..10, so 0 becomes 1 and 25 becomes 10.
        int growSteps = Math.min(MAX_GROW_STEPS, Math.max(1, values.getInt("growSteps", 5)));
        // Floor of 1 keeps the growth interval positive; there is no upper cap.
        int growInterval = Math.max(1, values.getInt("growIntervalTicks", 4));
        // Clamped to 1..200 ticks, so 500 becomes 200.
        int duration = Math.min(MAX_DURATION_TICKS, Math.max(1, values.getInt("durationTicks", 100)));
        // The pulse interval is floored at 1 but not capped.
        int tickInterval = Math.max(1, values.getInt("tickIntervalTicks", 30));

        GroundTransformUtil.growHoldRevert(
                level, caster, center, radius, MAX_BLOCKS, state,
                growSteps, growInterval, duration, tickInterval,
                (l, c, ctr, r, age) -> pulse(l, c, values, ctr, r));
    }

    /**
     * Sends particles first, then damages each entity returned by gatherInRadius for the supplied
     * center and radius. Every target gets the same amount and school.
     */
    private void pulse(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, float radius) {
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:snowflake"));
        // The burst is raised 0.2 above the center so it shows above the floor. A particle id that
        // does not resolve skips only the burst, not the damage.
        if (particle != null) SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, values, particle);
        float damage = values.getFloat("damage", 1.5f);
        String school = values.getString("school", "irons_spellbooks:ice");
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            // The caster fills both damage-source arguments.
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
    }

    /**
     * Maps the chosen item to its block and returns that block's default state. When the lookup
     * gives Blocks.f_50016_, a fixed fallback block is used instead.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("blockVisual", "minecraft:blue_ice"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50568_;
        return block.m_49966_();
    }
}
