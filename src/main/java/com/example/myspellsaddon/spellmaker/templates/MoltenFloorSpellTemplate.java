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
 * Ground Effects / <em>Molten Floor</em> — a fire patch with a configurable block visual.
 *
 * <p><strong>Aiming</strong> — the patch is placed at the point the caster is aiming at
 * (<code>SpellMakerUtil.getTargetedPoint</code>, up to <code>aimRange</code> blocks away).</p>
 *
 * <p><strong>Animation</strong> — handled by <code>GroundTransformUtil.growHoldRevert</code>: a set number
 * of growth steps spread over a set number of ticks, a hold on the full patch, then a revert.
 * Growth steps, hold duration and the block cap are clamped.</p>
 *
 * <p><strong>Per-pulse damage</strong> — every <code>tickIntervalTicks</code> ticks while the patch
 * exists: a particle burst at the center and {@code damage} of the <code>school</code> to every living
 * entity in the radius except the caster.</p>
 */
public class MoltenFloorSpellTemplate implements SpellMakerTemplate {

    /**
     * MAX_BLOCKS is the block budget handed to growHoldRevert on every cast, whatever the radius.
     * The other two caps clamp durationTicks and growSteps, and the parameter labels quote them
     * ("capped at 200", "capped at 10"), so keep the labels in step.
     */
    private static final int MAX_BLOCKS = 60;
    private static final int MAX_DURATION_TICKS = 200;
    private static final int MAX_GROW_STEPS = 10;

    @Override public String id() { return "molten_floor"; }
    @Override public TemplateCategory category() { return TemplateCategory.GROUND_EFFECTS; }
    @Override public String displayName() { return "Molten Floor"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:magma_block", "Ground Block Visual"),
                ParamDef.particleParam("particle", "minecraft:flame", "Floor Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("aimRange", 16.0F, "Aim Range"),
                ParamDef.floatParam("radius", 4.0F, "Patch Radius Once Fully Grown"),
                ParamDef.intParam("growSteps", 5, "Growth Steps From Seed to Full Patch (capped at 10)"),
                ParamDef.intParam("growIntervalTicks", 4, "Ticks Between Growth Steps"),
                ParamDef.intParam("durationTicks", 100, "Hold Duration After Fully Grown (capped at 200)"),
                ParamDef.intParam("tickIntervalTicks", 20, "Ticks Between Damage Pulses"),
                ParamDef.floatParam("damage", 2.0F, "Damage Per Pulse (on top of magma's own burn)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:flame"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell override takes the cast, nothing of this template runs: no patch, no
        // pulses.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("aimRange", 16.0F));
        BlockState state = resolveState(values);
        float radius = values.getFloat("radius", 4.0F);
        // Clamped to 1..10. Zero or negative becomes 1, and 25 becomes 10.
        int growSteps = Math.min(MAX_GROW_STEPS, Math.max(1, values.getInt("growSteps", 5)));
        // Intervals have a floor of 1 tick and no ceiling. Duration is clamped to 1..200, so 500
        // becomes 200. Radius is not clamped here; only MAX_BLOCKS bounds the patch size.
        int growInterval = Math.max(1, values.getInt("growIntervalTicks", 4));
        int duration = Math.min(MAX_DURATION_TICKS, Math.max(1, values.getInt("durationTicks", 100)));
        int tickInterval = Math.max(1, values.getInt("tickIntervalTicks", 20));

        // The callback ignores age. Each pulse reads particle, damage and school from values
        // again.
        GroundTransformUtil.growHoldRevert(level, caster, center, radius, MAX_BLOCKS, state,
                growSteps, growInterval, duration, tickInterval,
                (lvl, cst, ctr, rad, age) -> pulse(lvl, cst, values, ctr, rad));
    }

    /**
     * A particle that resolves to null only drops the burst, and damage is still applied. The
     * caster is passed as the exclusion for gatherInRadius and also as both attacker arguments of
     * applyDamage.
     */
    private void pulse(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, float radius) {
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:flame"));
        if (particle != null) {
            // Lifted 0.2 above the center so the burst sits over the patch surface.
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, values, particle);
        }
        float damage = values.getFloat("damage", 2.0F);
        String school = values.getString("school", "irons_spellbooks:fire");
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("blockVisual", "minecraft:magma_block"));
        Block block = Block.m_49814_(item);
        // Items without a block fall back to magma
        if (block == Blocks.f_50016_) {
            block = Blocks.f_50450_;
        }
        return block.m_49966_();
    }
}
