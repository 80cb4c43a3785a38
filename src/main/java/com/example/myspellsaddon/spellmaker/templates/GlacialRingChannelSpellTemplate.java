/*
 * Runs a channel as a chain of one-tick scheduled calls. cast clamps the duration and starts
 * channelTick, which calls pulseRing with a pulse index every tickInterval ticks. channelTick then
 * reschedules itself until the duration ends or caster.m_6084_() is false. Each pulse derives a
 * ring radius from its index and places ringSteps frozen falling-block props around the caster,
 * using groundSnap for positions and resolveState for the block. The pulse removes its own props
 * after propLingerTicks and hits targets whose distance lies within bandThickness of the radius.
 * All settings are reread from the values object on every call.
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
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
 * Channeled ring template: each pulse spawns a ring of temporary block
 * props at the current radius and damages anything standing in the
 * ring's band; the radius contracts from {@code maxRadius} toward
 * {@code minRadius} each pulse and then wraps back outward.
 */
public class GlacialRingChannelSpellTemplate implements SpellMakerTemplate {

    /**
     * This is the hard cap on channel length; cast clamps channelTicks into the range 1 to 200.
     */
    private static final int MAX_CHANNEL_TICKS = 200;

    // Upper bound on the number of props spawned per ring pulse.
    private static final int MAX_RING_STEPS = 32;

    @Override
    public String id() {
        return "glacial_ring_channel";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.CHANNELING;
    }

    @Override
    public String displayName() {
        return "Glacial Ring Channel (Contracting)";
    }

    @Override
    public List<ParamDef> params() {
        // The ringSteps label embeds MAX_RING_STEPS, so the cap shown to the user follows the
        // constant. The keys here must match the ones read in pulseRing.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:packed_ice", "Ring Block Visual"),
                ParamDef.particleParam("particle", "minecraft:snowflake", "Ring Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.intParam("channelTicks", 100, "Total Channel Duration (ticks, capped at 200)"),
                ParamDef.intParam("tickInterval", 20, "Ticks Between Each Ring Pulse"),
                ParamDef.floatParam("minRadius", 1.5F, "Radius the Ring Closes Down To Before Resetting Outward"),
                ParamDef.floatParam("maxRadius", 9.0F, "Starting (Outermost) Radius"),
                ParamDef.floatParam("radiusShrinkPerPulse", 1.2F, "Radius Shrink Each Pulse"),
                ParamDef.floatParam("bandThickness", 1.2F, "How Thick the Damaging Band of the Ring Is"),
                ParamDef.intParam("ringSteps", 16, "Ring Prop Density (capped at " + MAX_RING_STEPS + ")"),
                ParamDef.intParam("propLingerTicks", 6, "How Long Each Ring's Props Stay Visible"),
                ParamDef.floatParam("damagePerPulse", 3.5F, "Damage Per Pulse"),
                ParamDef.intParam("staggerTicks", 40, "Slowness Duration on Contact (Landslide's own stagger)"),
                ParamDef.mobEffectParam("secondaryEffect", "minecraft:slowness", "Secondary Effect (optional)"),
                ParamDef.intParam("secondaryDurationTicks", 60, "Secondary Effect Duration (ticks)"),
                ParamDef.intParam("secondaryAmplifier", 2, "Secondary Effect Amplifier")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:snowflake"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        // For example, 100 stays 100, 500 becomes 200, and 0 or a negative value becomes 1. A
        // value of 1 still pulses once, at age 0.
        int channelTicks = Math.min(MAX_CHANNEL_TICKS, Math.max(1, values.getInt("channelTicks", 100)));
        channelTick(level, caster, values, 0, channelTicks);
    }

    private void channelTick(ServerLevel level, LivingEntity caster, ParamValues values, int age, int channelTicks) {
        // The check runs before pulsing. With 100 ticks and an interval of 20, pulses fire at ages
        // 0, 20, 40, 60 and 80, which is five pulses, and age 100 ends the chain.
        if (!caster.m_6084_() || age >= channelTicks) {
            return;
        }

        // The floor of 1 prevents a modulo by zero. Because this is reread every tick, changing it
        // mid-channel shifts which ages pulse and what index they get.
        int tickInterval = Math.max(1, values.getInt("tickInterval", 20));
        if (age % tickInterval == 0) {
            // Integer division turns each pulsing age into a consecutive index 0, 1, 2 and so on,
            // which pulseRing uses to place the radius.
            pulseRing(level, caster, values, age / tickInterval);
        }

        DelayedTaskScheduler.schedule(() -> channelTick(level, caster, values, age + 1, channelTicks), 1);
    }

    private void pulseRing(ServerLevel level, LivingEntity caster, ParamValues values, int pulseIndex) {
        float minRadius = values.getFloat("minRadius", 1.5F);
        // maxRadius is kept at least 1 above minRadius, so span is at least 1 and the modulo below
        // never divides by zero. For example, min 5 and max 4 become max 6.
        float maxRadius = Math.max(minRadius + 1.0F, values.getFloat("maxRadius", 9.0F));
        // The floor of 0.1 makes sure the ring moves between pulses.
        float shrink = Math.max(0.1F, values.getFloat("radiusShrinkPerPulse", 1.2F));

        // Contract from maxRadius down toward minRadius each pulse, then reset.
        float span = maxRadius - minRadius;
        // The float modulo wraps the shrink. With the defaults, span is 7.5, and pulses 0 to 6
        // give radii 9.0, 7.8, 6.6, 5.4, 4.2, 3.0 and 1.8. Pulse 7 gives 8.4 % 7.5 = 0.9, so its
        // radius is 8.1. The radius stays above minRadius and at or below maxRadius.
        float radius = maxRadius - (shrink * pulseIndex) % span;

        // The value is clamped into 4 to 32. The default of 16 places props 22.5 degrees apart.
        int ringSteps = Math.min(MAX_RING_STEPS, Math.max(4, values.getInt("ringSteps", 16)));
        BlockState state = resolveState(values);
        Vec3 center = caster.m_20182_();

        // Spawn the ring of props, snapped to the ground.
        List<FallingBlockEntity> props = new ArrayList<>();
        for (int i = 0; i < ringSteps; i++) {
            // Angles spread evenly over a full turn starting at 0. The strict bound stops i =
            // ringSteps, which would repeat the angle of i = 0.
            double angle = (2 * Math.PI * i) / ringSteps;
            Vec3 point = center.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            // Each point is moved to the hit found by groundSnap's vertical probe, or left at the
            // caster's height if nothing is hit.
            Vec3 snapped = groundSnap(level, caster, point);
            // Each spawned prop is kept in the list so this pulse's props, and only these, can be
            // removed later.
            props.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, BlockPos.m_274561_(snapped.f_82479_, snapped.f_82480_, snapped.f_82481_), state));
        }

        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:snowflake"));
        if (particle != null) {
            // The burst goes at the caster's position, not along the ring.
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, values, particle);
        }

        int linger = Math.max(1, values.getInt("propLingerTicks", 6));
        // Removal is scheduled over this pulse's own list, so each ring vanishes linger ticks
        // after it appears, whatever later pulses do. With the defaults of 6 against an interval
        // of 20, rings do not overlap.
        DelayedTaskScheduler.schedule(() -> props.forEach(Entity::m_146870_), linger);

        // Damage anything standing in this pulse's ring band.
        float damage = values.getFloat("damagePerPulse", 3.5F);
        int staggerTicks = Math.max(1, values.getInt("staggerTicks", 40));
        String school = values.getString("school", "irons_spellbooks:ice");
        // If the secondary effect cannot be resolved, targets get only the fixed stagger effect.
        MobEffect secondary = SpellMakerUtil.resolveMobEffect(values.getResourceLocation("secondaryEffect", "minecraft:slowness"));
        int secondaryDuration = Math.max(1, values.getInt("secondaryDurationTicks", 60));
        int secondaryAmplifier = Math.max(0, values.getInt("secondaryAmplifier", 2));

        // The floor of 0.2 keeps the band open. The search reaches radius + band, and targets
        // closer than radius - band are skipped. At the default radius of 9.0 with a band of 1.2,
        // hits lie from 7.8 out to the 10.2 search radius.
        float bandThickness = Math.max(0.2F, values.getFloat("bandThickness", 1.2F));
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius + bandThickness, caster)) {
            double dist = target.m_20182_().m_82554_(center);
            // When radius - bandThickness is negative, nothing is skipped and the whole disk
            // inside the search radius is hit.
            if (dist < radius - bandThickness) {
                continue;
            }
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            // Every hit target gets the fixed stagger effect at amplifier 1 for staggerTicks,
            // before the optional secondary one.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, staggerTicks, 1, false, true));
            if (secondary != null) {
                target.m_7292_(new MobEffectInstance(secondary, secondaryDuration, secondaryAmplifier, false, true));
            }
        }
    }

    /**
     * This probes blocks from 2 above the point down to 8 below it, using colliders and ignoring
     * fluids. It returns the hit location, or the untouched point when the probe misses, which
     * leaves that prop at the caster's height.
     */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        HitResult hr = level.m_45547_(new ClipContext(
                point.m_82520_(0, 2, 0),
                point.m_82520_(0, -8, 0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                caster));
        return hr.m_6662_() != HitResult.Type.MISS ? hr.m_82450_() : point;
    }

    /**
     * This maps the blockVisual item to a block. If the result is Blocks.f_50016_, it substitutes
     * Blocks.f_50354_ and then returns that block's m_49966_() state.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("blockVisual", "minecraft:packed_ice"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) {
            block = Blocks.f_50354_;
        }
        return block.m_49966_();
    }
}
