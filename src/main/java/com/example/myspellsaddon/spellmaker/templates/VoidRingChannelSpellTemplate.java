/*
 * Runs a channelled spell that, at a fixed interval, raises two concentric rings of short-lived
 * block props around the caster and hurts living entities near either ring. cast clamps the
 * duration and starts channelTick, which reschedules itself one tick later through
 * DelayedTaskScheduler and calls pulseDoubleRing whenever the age is a multiple of the interval.
 * Each pulse reads every parameter again from the shared ParamValues and centres on the caster's
 * position at that moment, so the rings follow a moving caster. groundSnap puts each prop on the
 * surface below its ring point, and resolveState chooses the prop's block.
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

public class VoidRingChannelSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound on the channel length in ticks; cast clamps the requested duration into 1..200,
     * so a request of 500 runs for 200 ticks.
     */
    private static final int MAX_CHANNEL_TICKS = 200;
    /**
     * Upper bound on props per ring; with two rings, one pulse spawns at most 64 props.
     */
    private static final int MAX_RING_STEPS = 32;

    @Override
    public String id() { return "void_ring_channel"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.CHANNELING; }

    @Override
    public String displayName() { return "Void Ring Channel (Double Ring)"; }

    @Override
    public List<ParamDef> params() {
        // Mutable copy, so the shared particle-slot and spell-only parameter lists can be appended
        // after this template's own entries.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:obsidian", "Ring Block Visual"),
                ParamDef.particleParam("particle", "minecraft:portal", "Ring Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.intParam("channelTicks", 100, "Total Channel Duration (ticks, capped at " + MAX_CHANNEL_TICKS + ")"),
                ParamDef.intParam("tickInterval", 20, "Ticks Between Each Pulse"),
                ParamDef.floatParam("innerRadius", 2.5f, "Inner Ring Radius"),
                ParamDef.floatParam("outerRadius", 6.5f, "Outer Ring Radius"),
                ParamDef.floatParam("bandThickness", 1.0f, "How Thick Each Ring's Damaging Band Is"),
                ParamDef.intParam("ringSteps", 14, "Prop Density Per Ring (capped at " + MAX_RING_STEPS + ")"),
                ParamDef.intParam("propLingerTicks", 6, "How Long Each Pulse's Props Stay Visible"),
                ParamDef.floatParam("damagePerPulse", 4.0f, "Damage Per Pulse"),
                ParamDef.intParam("staggerTicks", 40, "Slowness Duration on Contact (Landslide's own stagger)"),
                ParamDef.mobEffectParam("secondaryEffect", "minecraft:nausea", "Secondary Effect (optional)"),
                ParamDef.intParam("secondaryDurationTicks", 60, "Secondary Effect Duration (ticks)"),
                ParamDef.intParam("secondaryAmplifier", 0, "Secondary Effect Amplifier")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:portal"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A bound spell override takes over the whole cast; when it returns true, nothing below
        // runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // A missing or non-positive value becomes 1, which gives a single pulse at age 0.
        int channelTicks = Math.min(MAX_CHANNEL_TICKS, Math.max(1, values.getInt("channelTicks", 100)));
        channelTick(level, caster, values, 0, channelTicks);
    }

    /**
     * Tick loop: each call handles one tick of age and schedules the next, so the chain ends only
     * through the early return.
     */
    private void channelTick(ServerLevel level, LivingEntity caster, ParamValues values, int age, int channelTicks) {
        // Ends the chain once the caster check fails or age reaches channelTicks; with
        // channelTicks 100, the last age handled is 99.
        if (!caster.m_6084_() || age >= channelTicks) {
            return;
        }

        // Read on every tick, so the interval reflects values as they are now; the floor of 1
        // prevents a modulo by zero.
        int tickInterval = Math.max(1, values.getInt("tickInterval", 20));
        // Pulses land on ages divisible by the interval. With 100 ticks and an interval of 20,
        // that is ages 0, 20, 40, 60 and 80, five pulses, and the first comes at once.
        if (age % tickInterval == 0) {
            pulseDoubleRing(level, caster, values);
        }

        DelayedTaskScheduler.schedule(() -> channelTick(level, caster, values, age + 1, channelTicks), 1);
    }

    private void pulseDoubleRing(ServerLevel level, LivingEntity caster, ParamValues values) {
        float innerRadius = values.getFloat("innerRadius", 2.5f);
        // The outer ring stays at least one block beyond the inner one: an inner radius of 2.5 and
        // an outer of 3.0 give an outer radius of 3.5.
        float outerRadius = Math.max(innerRadius + 1.0f, values.getFloat("outerRadius", 6.5f));
        float bandThickness = Math.max(0.2f, values.getFloat("bandThickness", 1.0f));
        // Clamped into 4..32, so 2 becomes 4 and 50 becomes 32.
        int ringSteps = Math.min(MAX_RING_STEPS, Math.max(4, values.getInt("ringSteps", 14)));
        BlockState state = resolveState(values);
        // Sampled once per pulse, so both the props and the damage centre on where the caster
        // stands for this pulse.
        Vec3 center = caster.m_20182_();
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:portal"));

        // Holds this pulse's props so the delayed cleanup removes exactly this batch; each pulse
        // captures its own list, so overlapping pulses never remove each other's props.
        List<FallingBlockEntity> props = new ArrayList<>();
        for (float radius : new float[]{innerRadius, outerRadius}) {
            for (int i = 0; i < ringSteps; i++) {
                // Evenly spaced angles; with 14 steps, each prop sits 2π/14 radians, about 25.7
                // degrees, from the next.
                double angle = (2 * Math.PI * i) / ringSteps;
                Vec3 point = center.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
                // Ring points share the centre's height, so each is dropped to the surface below
                // before it is turned into a block position.
                Vec3 snapped = groundSnap(level, caster, point);
                props.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level,
                        BlockPos.m_274561_(snapped.f_82479_, snapped.f_82480_, snapped.f_82481_), state));
            }
            // Runs once per radius, so a pulse sends two bursts, both at the ring centre rather
            // than on the rings.
            if (particle != null) {
                SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, values, particle);
            }
        }

        int linger = Math.max(1, values.getInt("propLingerTicks", 6));
        // Removes the props after the linger delay; with the defaults of 6 ticks and 14 steps,
        // that is 28 props per pulse.
        DelayedTaskScheduler.schedule(() -> props.forEach(Entity::m_146870_), linger);

        float damage = values.getFloat("damagePerPulse", 4.0f);
        int staggerTicks = Math.max(1, values.getInt("staggerTicks", 40));
        String school = values.getString("school", "irons_spellbooks:ender");
        MobEffect secondary = SpellMakerUtil.resolveMobEffect(
                values.getResourceLocation("secondaryEffect", "minecraft:nausea"));
        int secondaryDuration = Math.max(1, values.getInt("secondaryDurationTicks", 60));
        int secondaryAmplifier = Math.max(0, values.getInt("secondaryAmplifier", 0));

        // The gather radius reaches the outer edge of the outer band, 6.5 + 1.0 = 7.5 by default,
        // so anyone in either band is included.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, outerRadius + bandThickness, caster)) {
            double dist = target.m_20182_().m_82554_(center);
            // Bands are measured by distance from the centre. The defaults give 1.5..3.5 for the
            // inner ring and 5.5..7.5 for the outer, so an entity at 4.5 is skipped. An entity
            // inside both bands, possible when they overlap, is still hit only once per pulse.
            boolean inInnerBand = Math.abs(dist - innerRadius) <= bandThickness;
            boolean inOuterBand = Math.abs(dist - outerRadius) <= bandThickness;
            if (!inInnerBand && !inOuterBand) continue;

            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            // The stagger uses a fixed amplifier of 1; only its duration comes from staggerTicks.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, staggerTicks, 1, false, true));
            // An effect id that does not resolve gives null, and the secondary effect is then
            // skipped.
            if (secondary != null) {
                target.m_7292_(new MobEffectInstance(secondary, secondaryDuration, secondaryAmplifier, false, true));
            }
        }
    }

    /**
     * Casts a collider ray from 2 blocks above the point to 8 below, ignoring fluids. A hit
     * returns the hit location; a miss leaves the point unchanged, so a prop can float over a drop
     * deeper than 8 blocks.
     */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        HitResult hr = level.m_45547_(new ClipContext(
                point.m_82520_(0, 2, 0), point.m_82520_(0, -8, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hr.m_6662_() == HitResult.Type.MISS ? point : hr.m_82450_();
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(
                values.getResourceLocation("blockVisual", "minecraft:obsidian"));
        // When the item maps to Blocks.f_50016_, Blocks.f_50080_ is used in its place before
        // taking the default state.
        Block block = Block.m_49814_(item);
        return (block == Blocks.f_50016_
                ? Blocks.f_50080_ : block).m_49966_();
    }
}
