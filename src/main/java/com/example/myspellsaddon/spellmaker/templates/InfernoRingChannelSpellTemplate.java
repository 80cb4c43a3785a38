/*
 * Channels a pulsing ring of damage around the caster. cast clamps the channel length to 1..200
 * and starts channelTick. channelTick reschedules itself every tick with age + 1 until the caster
 * check fails or age reaches that limit. Every tickInterval ticks it calls pulseRing with the
 * pulse count so far, age / tickInterval. pulseRing derives the ring radius from that count and
 * places ringSteps ground-snapped prop blocks around the caster's current position. It then sends
 * a particle burst, schedules removal of that pulse's own props list, and hits entities in a band
 * around the radius. Those hits deal damage, apply slowness and fire, and add an optional extra
 * effect.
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
 * Inferno Ring Channel. While the caster stays alive (up to 200 ticks), each pulse spawns a
 * short-lived ring of frozen falling-block props around the caster and damages, slows,
 * ignites and optionally afflicts everything in the ring's band. The ring radius grows by a
 * fixed step each pulse and wraps back to the base radius once it reaches the max radius.
 */
public class InfernoRingChannelSpellTemplate implements SpellMakerTemplate {

    /**
     * Cap for the clamped channelTicks.
     */
    private static final int MAX_CHANNEL_TICKS = 200;
    /**
     * Upper bound on props per ring; the lower bound of 4 is applied where ringSteps is read.
     */
    private static final int MAX_RING_STEPS = 32;

    @Override
    public String id() {
        return "inferno_ring_channel";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.CHANNELING;
    }

    @Override
    public String displayName() {
        return "Inferno Ring Channel (Expanding)";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:magma_block", "Ring Block Visual"),
                ParamDef.particleParam("particle", "minecraft:flame", "Ring Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.intParam("channelTicks", 100, "Total Channel Duration (ticks, capped at 200)"),
                ParamDef.intParam("tickInterval", 20, "Ticks Between Each Ring Pulse"),
                ParamDef.floatParam("baseRadius", 2.0f, "Starting Radius"),
                ParamDef.floatParam("maxRadius", 10.0f, "Radius the Wave Resets at Before Rippling Out Again"),
                ParamDef.floatParam("radiusGrowthPerPulse", 1.5f, "Radius Growth Each Pulse"),
                ParamDef.floatParam("bandThickness", 1.2f, "How Thick the Damaging Band of the Wave Is"),
                ParamDef.intParam("ringSteps", 16, "Ring Prop Density (capped at 32)"),
                ParamDef.intParam("propLingerTicks", 6, "How Long Each Ring's Props Stay Visible"),
                ParamDef.floatParam("damagePerPulse", 4.0f, "Damage Per Pulse"),
                ParamDef.intParam("staggerTicks", 40, "Slowness Duration on Contact (Landslide's own stagger)"),
                ParamDef.intParam("igniteSeconds", 4, "Seconds Set on Fire Per Pulse"),
                ParamDef.mobEffectParam("secondaryEffect", "minecraft:weakness", "Secondary Effect (optional)"),
                ParamDef.intParam("secondaryDurationTicks", 60, "Secondary Effect Duration (ticks)"),
                ParamDef.intParam("secondaryAmplifier", 0, "Secondary Effect Amplifier")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:flame"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        // Clamps to 1..200: 0 becomes 1 and 300 becomes 200.
        int channelTicks = Math.min(MAX_CHANNEL_TICKS, Math.max(1, values.getInt("channelTicks", 100)));
        channelTick(level, caster, values, 0, channelTicks);
    }

    private void channelTick(ServerLevel level, LivingEntity caster, ParamValues values, int age, int channelTicks) {
        if (!caster.m_6084_() || age >= channelTicks) {
            return;
        }
        // The floor of 1 avoids a modulo by zero. With interval 20 over 100 ticks, pulses fire at
        // ages 0, 20, 40, 60 and 80, with pulseIndex 0 to 4.
        int tickInterval = Math.max(1, values.getInt("tickInterval", 20));
        if (age % tickInterval == 0) {
            pulseRing(level, caster, values, age / tickInterval);
        }
        DelayedTaskScheduler.schedule(() -> channelTick(level, caster, values, age + 1, channelTicks), 1);
    }

    private void pulseRing(ServerLevel level, LivingEntity caster, ParamValues values, int pulseIndex) {
        float baseRadius = values.getFloat("baseRadius", 2.0f);
        // Forces maxRadius to be at least baseRadius + 1, so span is never below 1 and the modulo
        // below never divides by zero or a negative value.
        float maxRadius = Math.max(baseRadius + 1.0f, values.getFloat("maxRadius", 10.0f));
        // The 0.1 floor keeps the radius changing from pulse to pulse even when growth is set to
        // 0.
        float growth = Math.max(0.1f, values.getFloat("radiusGrowthPerPulse", 1.5f));
        float span = (maxRadius - baseRadius);
        // The radius stays in [base, max). Worked example with base 2, max 10 and growth 1.5,
        // giving span 8. Pulses 0 to 4 give 2, 3.5, 5, 6.5 and 8. Pulse 5 gives 7.5 % 8 = 7.5, so
        // 9.5. Pulse 6 gives 9 % 8 = 1, so the radius wraps back to 3.
        float radius = baseRadius + ((growth * pulseIndex) % span);

        // Clamps to 4..32. The angles step evenly around the circle, so 16 props sit 22.5 degrees
        // apart.
        int ringSteps = Math.min(MAX_RING_STEPS, Math.max(4, values.getInt("ringSteps", 16)));
        BlockState state = resolveState(values);
        // The centre is the caster's position at pulse time; props already spawned stay put if the
        // caster moves.
        Vec3 center = caster.m_20182_();
        List<FallingBlockEntity> props = new ArrayList<>();
        for (int i = 0; i < ringSteps; i++) {
            double angle = (2.0 * Math.PI * i) / ringSteps;
            Vec3 point = center.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            Vec3 snapped = groundSnap(level, caster, point);
            // The snapped point is floored to a block position before the prop is spawned.
            BlockPos startPos = BlockPos.m_274561_(snapped.f_82479_, snapped.f_82480_, snapped.f_82481_);
            props.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, startPos, state));
        }

        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:flame"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, values, particle);
        }

        // Floored at 1. The removal task captures only this pulse's props list, so overlapping
        // pulses clear their own rings independently.
        int linger = Math.max(1, values.getInt("propLingerTicks", 6));
        DelayedTaskScheduler.schedule(() -> props.forEach(Entity::m_146870_), linger);

        float damage = values.getFloat("damagePerPulse", 4.0f);
        int staggerTicks = Math.max(1, values.getInt("staggerTicks", 40));
        // Negative values clamp to 0, and 0 turns ignition off.
        int igniteSeconds = Math.max(0, values.getInt("igniteSeconds", 4));
        String school = values.getString("school", "irons_spellbooks:fire");
        // A null effect skips the secondary effect without affecting the other hits.
        MobEffect secondary = SpellMakerUtil.resolveMobEffect(values.getResourceLocation("secondaryEffect", "minecraft:weakness"));
        int secondaryDuration = Math.max(1, values.getInt("secondaryDurationTicks", 60));
        int secondaryAmplifier = Math.max(0, values.getInt("secondaryAmplifier", 0));
        // Half-width of the hit band, floored at 0.2.
        float bandThickness = Math.max(0.2f, values.getFloat("bandThickness", 1.2f));
        // Ripple band: only entities within [radius - bandThickness, radius + bandThickness]
        // of the wave's center get hit, so the hazard is a moving ring, not a static filled
        // circle under it.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius + bandThickness, caster)) {
            double dist = target.m_20182_().m_82554_(center);
            if (dist < radius - bandThickness) {
                continue;
            }
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            // Slowness always uses amplifier 1; only its duration is configurable, floored at 1
            // tick.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, staggerTicks, 1, false, true));
            if (secondary != null) {
                target.m_7292_(new MobEffectInstance(secondary, secondaryDuration, secondaryAmplifier, false, true));
            }
            if (igniteSeconds > 0) {
                target.m_20254_(igniteSeconds);
            }
        }
    }

    /** Ray-casts straight down from just above a ring point to find the floor beneath it. */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        // The ray runs from 2 blocks above to 8 blocks below the ring point. It collides with
        // block shapes, ignores fluids and passes the caster as the context entity.
        HitResult hr = level.m_45547_(
                new ClipContext(
                        point.m_82520_(0, 2.0, 0),
                        point.m_82520_(0, -8.0, 0),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        caster));
        // A miss returns the unsnapped point, which stays at the caster's height.
        return hr.m_6662_() != HitResult.Type.MISS ? hr.m_82450_() : point;
    }

    /**
     * Same fallback as the other templates: an item mapping to Blocks.f_50016_ is replaced by a
     * fixed block, and its default state is returned.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("blockVisual", "minecraft:magma_block"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) {
            block = Blocks.f_50450_;
        }
        return block.m_49966_();
    }
}
