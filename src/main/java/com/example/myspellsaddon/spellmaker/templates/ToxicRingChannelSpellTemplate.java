/*
 * Runs a channeled spell that, on a fixed tick interval, places a ring of ground-snapped block
 * props around the caster and hits each living entity near the ring's points with damage, a
 * stagger effect and an optional secondary effect. cast clamps the channel length and starts
 * channelTick, which reschedules itself one tick at a time through DelayedTaskScheduler until the
 * caster dies or the length runs out. Each pulse's ring is rotated by a fixed angle times its
 * pulse index, so the points shift around the circle from pulse to pulse. Props from a pulse are
 * removed after a configurable linger delay.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

public class ToxicRingChannelSpellTemplate implements SpellMakerTemplate {

    /**
     * Caps channelTicks in cast, so any configured duration above 200 ticks is cut to 200.
     */
    private static final int MAX_CHANNEL_TICKS = 200;
    /**
     * Caps ringSteps in pulseRing, where the lower bound is 2.
     */
    private static final int MAX_RING_STEPS = 32;

    @Override public String id() { return "toxic_ring_channel"; }
    @Override public TemplateCategory category() { return TemplateCategory.CHANNELING; }
    @Override public String displayName() { return "Toxic Ring Channel (Spiral)"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:mud", "Ring Block Visual"),
                ParamDef.particleParam("particle", "minecraft:witch", "Ring Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.intParam("channelTicks", 100, "Total Channel Duration (ticks, capped at " + MAX_CHANNEL_TICKS + ")"),
                ParamDef.intParam("tickInterval", 20, "Ticks Between Each Ring Pulse"),
                ParamDef.floatParam("ringRadius", 5.0F, "Spiral Radius Around the Caster"),
                ParamDef.intParam("ringSteps", 8, "Points Placed Per Pulse (capped at " + MAX_RING_STEPS + ")"),
                ParamDef.floatParam("rotationDegreesPerPulse", 25.0F, "Degrees the Spiral Rotates Each Pulse"),
                ParamDef.floatParam("pointHitRadius", 1.3F, "Hit Radius Around Each of This Pulse's Points"),
                ParamDef.intParam("propLingerTicks", 6, "How Long Each Pulse's Props Stay Visible"),
                ParamDef.floatParam("damagePerPulse", 3.0F, "Damage Per Pulse"),
                ParamDef.intParam("staggerTicks", 40, "Slowness Duration on Contact (Landslide's own stagger)"),
                ParamDef.mobEffectParam("secondaryEffect", "minecraft:poison", "Secondary Effect (optional)"),
                ParamDef.intParam("secondaryDurationTicks", 60, "Secondary Effect Duration (ticks)"),
                ParamDef.intParam("secondaryAmplifier", 0, "Secondary Effect Amplifier")
        ));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:witch"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Clamped into [1, 200]: a configured 0 or negative value still runs one tick, and that
        // tick pulses once because age 0 always satisfies age % tickInterval == 0.
        int channelTicks = Math.min(MAX_CHANNEL_TICKS, Math.max(1, values.getInt("channelTicks", 100)));
        channelTick(level, caster, values, 0, channelTicks);
    }

    /**
     * age counts ticks since the cast. The liveness and duration check comes before any work, so a
     * caster dying mid-channel stops further pulses, while props already scheduled for removal are
     * still removed.
     */
    private void channelTick(ServerLevel level, LivingEntity caster, ParamValues values,
                              int age, int channelTicks) {
        if (!caster.m_6084_() || age >= channelTicks) {
            return;
        }

        int tickInterval = Math.max(1, values.getInt("tickInterval", 20));
        // Pulses fire at ages 0, tickInterval, 2 * tickInterval and so on, where age /
        // tickInterval is exact. With defaults of 100 ticks and interval 20, pulses run at ages 0,
        // 20, 40, 60 and 80, giving indices 0 to 4.
        if (age % tickInterval == 0) {
            pulseRing(level, caster, values, age / tickInterval);
        }

        DelayedTaskScheduler.schedule(
                () -> channelTick(level, caster, values, age + 1, channelTicks), 1);
    }

    private void pulseRing(ServerLevel level, LivingEntity caster, ParamValues values, int pulseIndex) {
        float radius = values.getFloat("ringRadius", 5.0F);
        int ringSteps = Math.min(MAX_RING_STEPS, Math.max(2, values.getInt("ringSteps", 8)));
        float rotationDeg = values.getFloat("rotationDegreesPerPulse", 25.0F);
        // With 25 degrees per pulse, pulse 3 starts at 75 degrees, and its points then sit 360 /
        // ringSteps degrees apart from there, which is 45 degrees for 8 steps.
        double startAngle = Math.toRadians(rotationDeg * pulseIndex);
        float pointHitRadius = Math.max(0.3F, values.getFloat("pointHitRadius", 1.3F));

        BlockState state = resolveState(values);

        // Read fresh on every pulse, so the ring follows the caster as they move.
        Vec3 center = caster.m_20182_();
        float damage = values.getFloat("damagePerPulse", 3.0F);
        int staggerTicks = Math.max(1, values.getInt("staggerTicks", 40));
        String school = values.getString("school", "irons_spellbooks:nature");
        MobEffect secondary = SpellMakerUtil.resolveMobEffect(
                values.getResourceLocation("secondaryEffect", "minecraft:poison"));
        int secondaryDuration = Math.max(1, values.getInt("secondaryDurationTicks", 60));
        int secondaryAmplifier = Math.max(0, values.getInt("secondaryAmplifier", 0));
        ParticleOptions particle =
                SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:witch"));

        List<FallingBlockEntity> props = new ArrayList<>();
        // Shared by all points of this pulse, so an entity inside the hit radius of two
        // neighbouring points is hit only once per pulse. A new set each pulse lets the same
        // entity be hit again on the next one.
        Set<LivingEntity> hit = new HashSet<>();

        for (int i = 0; i < ringSteps; i++) {
            double angle = startAngle + (2.0 * Math.PI * i) / ringSteps;
            // The y offset of 0 places the points on a horizontal circle at the caster's position
            // height; groundSnap then adjusts each height.
            Vec3 point = center.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);

            Vec3 snapped = groundSnap(level, caster, point);

            props.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level,
                    BlockPos.m_274561_(snapped.f_82479_, snapped.f_82480_, snapped.f_82481_), state));

            if (particle != null) {
                SpellMakerUtil.sendParticleBurst(level, snapped.f_82479_, snapped.f_82480_ + 0.3, snapped.f_82481_,
                        values, particle);
            }

            for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, snapped, pointHitRadius, caster)) {
                // add returns false for an entity already hit by an earlier point of this pulse.
                if (!hit.add(target)) {
                    continue;
                }
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                target.m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_,
                        staggerTicks, 1, false, true));
                // secondary is null when the configured effect does not resolve; in that case only
                // damage and the stagger effect apply.
                if (secondary != null) {
                    target.m_7292_(new MobEffectInstance(
                            secondary, secondaryDuration, secondaryAmplifier, false, true));
                }
            }
        }

        // Clamped to at least 1 tick. With the defaults of linger 6 and interval 20, each pulse's
        // props are gone well before the next pulse places new ones.
        int linger = Math.max(1, values.getInt("propLingerTicks", 6));
        DelayedTaskScheduler.schedule(() -> props.forEach(Entity::m_146870_), linger);
    }

    /**
     * Casts a block-collision ray, ignoring fluids, from 2 blocks above the point to 8 blocks
     * below it. On a hit it returns the hit location, otherwise the unsnapped point. The ring
     * therefore settles onto ground up to 2 blocks higher or 8 blocks lower than the caster.
     */
    private static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        HitResult hr = level.m_45547_(new ClipContext(
                point.m_82520_(0, 2.0, 0), point.m_82520_(0, -8.0, 0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        return hr.m_6662_() != HitResult.Type.MISS ? hr.m_82450_() : point;
    }

    /**
     * Turns the configured item into its block's default state. If Block.byItem yields air, as it
     * does for items with no block form, a fixed fallback block is used instead, so the prop is
     * never air.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(
                values.getResourceLocation("blockVisual", "minecraft:mud"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) {
            block = Blocks.f_220864_;
        }
        return block.m_49966_();
    }
}
