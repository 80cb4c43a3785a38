/*
 * Grows a patch of a chosen block at the aimed point and pulses damage plus a stacking effect on
 * the living entities found in its radius. cast clamps the timing and size inputs and hands the
 * animation and pulse timing to GroundTransformUtil.growHoldRevert, along with a callback into
 * pulse that shares the same values. pulse re-reads damage, school and effect settings on each
 * call. It then raises each target's effect one amplifier step above what it already carries.
 * resolveState supplies the block state that the patch is drawn with.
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
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Ground Effects / <em>Mossy Root Floor</em> — periodic nature damage in the aimed zone plus a
 * repeatable root effect (slowness by default) that re-applies and stacks up to a configurable
 * amplifier cap, so the longer a target stays on the patch the stronger the root gets.
 *
 * <p><strong>Aiming / animation</strong> — <code>SpellMakerUtil.getTargetedPoint</code> +
 * <code>GroundTransformUtil.growHoldRevert</code>: a set number of growth steps spread over a set
 * number of ticks, a hold, then a revert.</p>
 *
 * <p><strong>Per-pulse effect</strong> — every <code>tickIntervalTicks</code> ticks while the
 * patch is alive: {@code damage} nature damage + a {@code rootEffect} re-applied at an amplifier
 * stepped up by one (capped at <code>maxAmplifier</code>) from whatever stack the target already
 * has — a fresh target starts at amplifier 0, repeated exposure climbs toward the cap.</p>
 */
public class MossyRootFloorSpellTemplate implements SpellMakerTemplate {

    /**
     * Block cap passed to growHoldRevert, whatever the radius.
     */
    private static final int MAX_BLOCKS = 60;
    /**
     * Upper bound for durationTicks.
     */
    private static final int MAX_DURATION_TICKS = 200;
    /**
     * Upper bound for growSteps.
     */
    private static final int MAX_GROW_STEPS = 10;
    /**
     * Upper bound for the user's maxAmplifier.
     */
    private static final int MAX_AMPLIFIER_CAP = 5;

    @Override public String id() { return "mossy_root_floor"; }
    @Override public TemplateCategory category() { return TemplateCategory.GROUND_EFFECTS; }
    @Override public String displayName() { return "Mossy Root Floor"; }

    @Override
    public List<ParamDef> params() {
        // List.of is wrapped in an ArrayList because List.of is immutable, and the shared
        // particle-slot and spell-only params are appended afterwards.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:moss_block", "Ground Block Visual"),
                ParamDef.particleParam("particle", "minecraft:happy_villager", "Floor Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.mobEffectParam("rootEffect", "minecraft:slowness", "Root Effect"),
                ParamDef.floatParam("aimRange", 16.0F, "Aim Range"),
                ParamDef.floatParam("radius", 3.5F, "Patch Radius Once Fully Grown"),
                ParamDef.intParam("growSteps", 5, "Growth Steps From Seed to Full Patch (capped at 10)"),
                ParamDef.intParam("growIntervalTicks", 4, "Ticks Between Growth Steps"),
                ParamDef.intParam("durationTicks", 140, "Hold Duration After Fully Grown (capped at 200)"),
                ParamDef.intParam("tickIntervalTicks", 20, "Ticks Between Root Pulses"),
                ParamDef.floatParam("damage", 1.0F, "Damage Per Pulse"),
                ParamDef.intParam("rootDurationTicks", 40, "Root Effect Duration Per Pulse"),
                ParamDef.intParam("maxAmplifier", 3, "Max Amplifier a Lingering Target Can Stack To (capped at 5)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:happy_villager"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A bound spell override replaces the whole cast, so no patch is grown.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("aimRange", 16.0F));
        BlockState state = resolveState(values);
        float radius = values.getFloat("radius", 3.5F);
        // Clamped to 1..10, so for example 0 becomes 1 and 25 becomes 10.
        int growSteps = Math.min(MAX_GROW_STEPS, Math.max(1, values.getInt("growSteps", 5)));
        int growInterval = Math.max(1, values.getInt("growIntervalTicks", 4));
        // Clamped to 1..200, so a request of 500 holds for 200 ticks.
        int duration = Math.min(MAX_DURATION_TICKS, Math.max(1, values.getInt("durationTicks", 140)));
        int tickInterval = Math.max(1, values.getInt("tickIntervalTicks", 20));

        // The callback ignores age; pulse only uses the center and radius that the utility passes
        // back on each pulse.
        GroundTransformUtil.growHoldRevert(level, caster, center, radius, MAX_BLOCKS, state,
                growSteps, growInterval, duration, tickInterval,
                (lvl, cst, ctr, rad, age) -> pulse(lvl, cst, values, ctr, rad));
    }

    private void pulse(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, float radius) {
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:happy_villager"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.4, center.f_82481_, values, particle);
        }
        float damage = values.getFloat("damage", 1.0F);
        String school = values.getString("school", "irons_spellbooks:nature");
        MobEffect rootEffect = SpellMakerUtil.resolveMobEffect(values.getResourceLocation("rootEffect", "minecraft:slowness"));
        // At least 1 tick, so each applied instance has a positive duration.
        int rootDurationTicks = Math.max(1, values.getInt("rootDurationTicks", 40));
        // Clamped to 0..5, so 8 becomes 5 and -2 becomes 0.
        int maxAmplifier = Math.min(MAX_AMPLIFIER_CAP, Math.max(0, values.getInt("maxAmplifier", 3)));

        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            if (rootEffect != null) {
                // -1 marks "no current effect", so the step below gives a fresh target amplifier
                // 0.
                int currentAmplifier = -1;
                MobEffectInstance existing = target.m_21124_(rootEffect);
                if (existing != null) currentAmplifier = existing.m_19564_();
                // Example with maxAmplifier 3: pulses give 0, 1, 2, 3, 3 and so on. The climb
                // depends on the earlier instance still being on the target. With the defaults,
                // the 40-tick root outlasts the 20-tick pulse gap; if rootDurationTicks were
                // shorter than that gap, each pulse would restart at 0. An amplifier above the cap
                // from another source, say 4 with a cap of 3, is pulled down to 3.
                int nextAmplifier = Math.min(maxAmplifier, currentAmplifier + 1);
                // The instance is built non-ambient and visible, and each pulse reapplies it at
                // the new amplifier with a fresh rootDurationTicks.
                target.m_7292_(new MobEffectInstance(rootEffect, rootDurationTicks, nextAmplifier, false, true));
            }
        }
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("blockVisual", "minecraft:moss_block"));
        // Block.m_49814_ maps the resolved item to its block; the check below treats
        // Blocks.f_50016_ as "no block for this item".
        Block block = Block.m_49814_(item);
        // Items without a block fall back to moss
        if (block == Blocks.f_50016_) {
            block = Blocks.f_152544_;
        }
        // The block's default state is used, so no block properties can be configured.
        return block.m_49966_();
    }
}
